/*
 * Holds a plot's 3D view settings. The public fields are set directly, by copy or by setDefaults.
 * The do methods combine a stored flag with what the owning plot's chart supports, so a stored
 * flag alone never switches a feature on.
 */
package app.chart.layout;

import B.II_2;
import B.LZ;
import B.TB;

public class View3DSettings {

  public int m_iRotation;
  public int m_iElevation;
  public int m_iDistance;
  public int m_iHeightRatio;
  public int m_iDepthRatio;
  public int m_iZGapRatio;
  public boolean m_bUsePerspective;
  public boolean m_bClustered;
  public boolean m_bAutoScaling;
  public boolean m_b2DWallsGridLines;
  private TB owner;

  public View3DSettings(TB chartplot) {
    owner = chartplot;
  }

  /**
   * Copies all ten settings but keeps this object's owner, so copied flags are still checked
   * against this plot's chart.
   */
  public void copy(View3DSettings view3dsettings) {
    m_iRotation = view3dsettings.m_iRotation;
    m_iElevation = view3dsettings.m_iElevation;
    m_iDistance = view3dsettings.m_iDistance;
    m_iHeightRatio = view3dsettings.m_iHeightRatio;
    m_iDepthRatio = view3dsettings.m_iDepthRatio;
    m_iZGapRatio = view3dsettings.m_iZGapRatio;
    m_bUsePerspective = view3dsettings.m_bUsePerspective;
    m_bClustered = view3dsettings.m_bClustered;
    m_bAutoScaling = view3dsettings.m_bAutoScaling;
    m_b2DWallsGridLines = view3dsettings.m_b2DWallsGridLines;
  }

  /**
   * This reads the stored perspective flag rather than doUsePerspective. With auto-scaling and
   * perspective both stored as true on a chart that lacks perspective, doUsePerspective is false,
   * and doAutoScaling is still false.
   */
  public boolean doAutoScaling() {
    return m_bAutoScaling && !m_bUsePerspective
        && getChart().uses3DAutoScaling();
  }

  public boolean doClustered() {
    return m_bClustered && getChart().uses3DClustering();
  }

  public boolean doUsePerspective() {
    return m_bUsePerspective && getChart().uses3DPerspective();
  }

  public boolean doWorldFillPlot() {
    return getChart().m_xFeatures.is3DWorldFillsPlot()
        && !doUsePerspective();
  }

  public int getDepthRatio() {
    return m_iDepthRatio;
  }

  public int getDistance() {
    return m_iDistance;
  }

  public int getElevation() {
    return m_iElevation;
  }

  public int getHeightRatio() {
    return m_iHeightRatio;
  }

  public int getRotation() {
    return m_iRotation;
  }

  public int getZGapRatio() {
    return m_iZGapRatio;
  }

  II_2 getChart() {
    return owner.chart;
  }

  /**
   * Perspective is off by default, so doAutoScaling holds whenever the chart supports 3D
   * auto-scaling.
   */
  public void setDefaults() {
    m_iRotation = 20;
    m_iElevation = 15;
    m_iDistance = 30;
    m_iHeightRatio = 100;
    m_iDepthRatio = 100;
    m_iZGapRatio = 100;
    m_bUsePerspective = false;
    m_bClustered = false;
    m_bAutoScaling = true;
    m_b2DWallsGridLines = false;
  }

  /**
   * Elevation is bounded by the type alone; rotation is bounded by the type and the stored
   * perspective flag.
   */
  public void clampAngles(short baseType, short type, boolean flag) {
    m_iElevation = LZ.checkElevationBounds(m_iElevation, type);
    m_iRotation = LZ.checkRotationBounds(m_iRotation, type, m_bUsePerspective);
  }

  public class API {
  }
}
