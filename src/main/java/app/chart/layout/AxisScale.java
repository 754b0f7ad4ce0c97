package app.chart.layout;

import app.core.ResourceException;
import B.D_2;
import B.II_2;
import B.TB;
import B.UI;
import CI.AS;
import CI.FZ;
import CI.GS;
import CI.KB;
import CI.NZ;
import CI.S_2;
import CI.SI;
import CI.X_2;

/**
 * The scale of an axis: where it crosses the other axis, its direction and the values it labels.
 * The values are kept in levels; level 0 holds the main values, one per label.
 */
public abstract class AxisScale extends CI.JD {
  public D_2 I;
  public boolean m_bCrossMin;
  public boolean m_bCrossMax;
  public boolean m_bAutoIntersection;
  public double m_dIntersection;
  public boolean m_bReverseOrder;
  private S_2 levels;

  protected AxisScale(D_2 axis) {
    I = axis;
    levels = new S_2(S_2.class);
  }

  protected AxisScale(AxisScale source, SI si) {
    super(source, si);
    levels = new S_2(S_2.class);
  }

  public void copy(X_2 source, SI si) {
    AxisScale other = (AxisScale) source;
    m_bCrossMin = other.m_bCrossMin;
    m_bCrossMax = other.m_bCrossMax;
    m_bAutoIntersection = other.m_bAutoIntersection;
    m_dIntersection = other.m_dIntersection;
    m_bReverseOrder = other.m_bReverseOrder;
    I = (D_2) CI.JC.getDstCopy(other.I, si);
  }

  public abstract short getType();

  public abstract boolean doCrossBetween();

  public abstract double getIntersectionForLayout();

  public abstract double getPercentOfValue(double value, boolean clamp);

  public abstract int getMajorDivisionsForLayout();

  public abstract int getLabelCountForLayout();

  public abstract int getLabelIndexFromLayoutIndex(int index);

  public abstract int getTickCountForLayout(boolean major);

  public abstract int getTickIndexFromLayoutIndex(int index, boolean major);

  public abstract boolean isScaledForLayout();

  public abstract FZ getMinorValues();

  public abstract void updateData();

  public abstract void validate();

  public abstract NZ valueToBufferForLayout(int row, int column, NZ buffer);

  // The number format of the value at index.
  protected abstract GS C(int index);

  public int getDefaultIntersection() {
    return 0;
  }

  public boolean isReverseOrder() {
    return m_bReverseOrder;
  }

  public void setReverseOrder(boolean reverse) {
    if (m_bReverseOrder != reverse) {
      m_bReverseOrder = reverse;
      I(true);
    }
  }

  public boolean isCrossMax() {
    return m_bCrossMax;
  }

  // Where the other axis crosses, in this scale's values.
  public double getIntersection() {
    return m_dIntersection;
  }

  // The other axis crosses at the value, no longer automatically or at an end.
  public void setCrossesAt(double value) throws ResourceException {
    m_dIntersection = value;
    m_bAutoIntersection = m_bCrossMin = m_bCrossMax = false;
    I(true);
  }

  public short getAxisType() {
    return I.getType();
  }

  public int getValueCount() {
    return levels.getSize() > 0 ? getMainLevel().getSize() : 0;
  }

  public AS getValue(int level, int index) {
    return Z(level, index);
  }

  protected final PlotAxesGroup E() {
    return I.getAxes();
  }

  protected final II_2 D() {
    return I.getChart();
  }

  protected final TB G() {
    return D().m_plot;
  }

  protected final UI J() {
    return D().getDataSource();
  }

  // The index of the axes group, which selects the plot's values.
  protected final int C() {
    return I.getIndex();
  }

  protected final boolean do3Dimensional() {
    return G().do3Dimensional();
  }

  // Sets the number of value levels; each new level starts empty.
  protected final void F(int count) {
    int oldCount = levels.getSize();
    levels.setSize(count);
    for (int i = 0; i < count; i++) {
      S_2 level = i < oldCount ? (S_2) levels.getObject(i) : null;
      if (level == null) {
        levels.setObject(i, new S_2(AS.class));
      } else {
        level.clear();
      }
    }
  }

  protected final S_2 getMainLevel() {
    return (S_2) levels.getObject(0);
  }

  protected final void I(S_2 level, double value) {
    AS item = new AS();
    item.setNumber(value);
    level.add(item);
  }

  protected AS Z(int row, int column) {
    return (AS) ((S_2) levels.getObject(row)).getObject(column);
  }

  /**
   * Appends the label of the value to the buffer: numbers in the value's format, texts as they
   * are. An empty value appends nothing.
   */
  protected NZ Z(int row, int column, NZ buffer) {
    AS value = Z(row, column);
    if (value != null) {
      if (value.getType() == AS.eText) {
        buffer.append(value.getText());
      } else if (value.getType() != AS.eEmpty) {
        GS format = C(column);
        (format != null ? format : new GS()).format(value.getNumber(), buffer);
      }
    }
    return buffer;
  }

  // Defaults: automatic crossing at the default place, in the axis's default direction.
  public void Z() {
    m_bCrossMin = m_bCrossMax = false;
    m_bAutoIntersection = true;
    m_dIntersection = getDefaultIntersection();
    m_bReverseOrder = I.getDefaultScaleReverseOrder();
  }

  protected void init(AxisScale source) {
    m_bCrossMin = source.m_bCrossMin;
    m_bCrossMax = source.m_bCrossMax;
    m_bAutoIntersection = source.m_bAutoIntersection;
    m_dIntersection = source.m_dIntersection;
    m_bReverseOrder = source.m_bReverseOrder;
  }

  // The scale changed: the plot is laid out again, from the start when flag is set.
  protected void I(boolean flag) {
    D().C(flag ? 0xE00 : 0x600);
  }

  // The labels changed: the chart is laid out again, from the start when flag is set.
  protected void Z(boolean flag) {
    D().C(flag ? 0xE02 : 0x602);
  }
}
