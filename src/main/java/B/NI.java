/*
 * Lays out and positions a data point's label and keeps the optional leader line from the point to
 * the label. It holds the point info in RI and the label in MI. Each layout method sizes the
 * label, records a default pixel position in m_iDefaultX/m_iDefaultY, and places it. It then calls
 * view2Model when the location is automatic, or model2View when it is not, and finally routes the
 * leader line. Model offsets are kept in tenths of a percent of the series bounds returned by
 * seriesInfo.F(). The selection methods hand the label and its format to editing code.
 */
package B;

import app.chart.layout.ChartArea;

public class NI extends KC {
	public RI m_dataPointInfo;
	public MI m_dataLabel;

	public int m_iDefaultX;
	public int m_iDefaultY;

	public P.BZ m_polyline;

	public NI	m_prev, m_next;

	/**
	 * The package-private constructor has no painter and parks the label at -1000,-1000 with zero
	 * size, which keeps it out of any visible area.
	 */
	NI() {
		super(null);

		setBounds(-1000, -1000, 0, 0);
	}

	public NI(ChartArea painter, RI pointInfo) {
		super(painter);

		m_dataPointInfo = pointInfo;
	}

	/**
	 * An existing polyline is kept when one is requested again, so its points survive. Clearing it
	 * makes isPolyline false, which turns layoutLine and addPolylineBounds into no-ops.
	 */
	void setLabelAndPolyline(MI dataLabel, boolean isPolyLine) {
		m_dataLabel = dataLabel;
		if (isPolyLine) {
			if (m_polyline == null)
				m_polyline = createPolyline();
		} else {
			m_polyline = null;
		}
	}

	
	void setPointInfoAndLabel(RI dataPointInfo, MI dataLabel) {
		m_dataPointInfo = dataPointInfo;
		m_dataLabel = dataLabel;
	}

	void addPolylineBounds(P.RZ bounds) {
		if (isPolyline()) {
			// The rectangle is borrowed from the painter and is released only after its copy has
			// been added into bounds. It is grown by the m_iX72/m_iY72 margins on every side.
			P.RZ polylineBounds = m_painter.getGlobalRectangle(m_polyline.getBounds());
			polylineBounds.grow(m_painter.m_iX72, m_painter.m_iY72);
			bounds.add(polylineBounds);
			m_painter.releaseGlobalRectangle();
		}
	}

	/**
	 * Turns the pixel shift from the default position into a model offset in tenths of a percent
	 * of the series bounds, rounding half away from zero. For example, deltaX 1 with width 400
	 * gives (1000+200)/400 = 3, and deltaX -1 gives -3. An automatic location, or no shift at all,
	 * stores 0,0.
	 */
	public void view2ModelXYOffset(HC location) {
		int currentX = 0, currentY = 0;
		if (!location.isAutoLocation()) {
			int deltaX = x - m_iDefaultX, deltaY = y - m_iDefaultY;
			if (deltaX != 0 || deltaY != 0) {
				RD seriesInfo = getSeriesInfo();
				P.RZ bounds = seriesInfo.F();
				int width = bounds.width, height = bounds.height;

				// remember, offsets are in 10ths of a percent
				currentX = (deltaX * 1000 + ((deltaX >= 0) ? width : -width) / 2) / width;
				currentY = (deltaY * 1000 + ((deltaY >= 0) ? height : -height) / 2) / height;
			}
		}

		location.setOffset(currentX, currentY);
	}

	/**
	 * Adds the stored offset onto the current x,y, so it must run after x,y hold the default
	 * position. For example, offset 3 with width 500 gives (1500+500)/1000 = 2, which is 1.5
	 * rounded up. Zero offsets leave x,y unchanged.
	 */
	public void model2ViewXYOffset(HC location) {
		P.ZZ offset = location.getOffset();
		int offsetX = offset.x;
		int offsetY = offset.y;
		if (offsetX != 0 || offsetY != 0) {
			RD seriesInfo = getSeriesInfo();
			P.RZ bounds = seriesInfo.F();

			// offsets are in 10ths of a percent; round half away from zero
			// when converting to pixels

			int width = bounds.width, height = bounds.height;

			x += ((offsetX * width) + ((offsetX >= 0) ? 1000 : -1000) / 2) / 1000;
			y += ((offsetY * height) + ((offsetY >= 0) ? 1000 : -1000) / 2) / 1000;
		}
	}

	public boolean isSelectionDraggable() {
		return true;
	}

	/**
	 * Revalidate the label.
	 */
	public void computeSize(P.L_2 dc) {
		computeSize(dc, true);
	}

	/**
	 * Compute the label size, optionally forcing a revalidation first.
	 */
	public void computeSize(P.L_2 dc, boolean forceValidation) {
		if (forceValidation)
			E();
		I(dc, 18, 50, Z, true, true);
	}

	/**
	 * Get the label.
	 */
	protected MZ getLabel() {
		return m_dataLabel.getLabel();
	}

	public P.BZ createPolyline() {
		return new P.BZ();
	}

	/**
	 * Draw the label onscreen.
	 */
	public void draw(P.L_2 dc) {
		if (isVisible())
			I(dc, Z);
	}

	protected P_2 getBackDrop() {
		return getLabel();
	}

	protected HC getModelLocation() {
		return getLabel().getLocation();
	}

	/**
	 * Get the series info.
	 */
	public RD getSeriesInfo() {
		return m_dataPointInfo.m_seriesInfo;
	}

	/**
	 * The default position is to the right of the point by m_iX72 plus gap, centred vertically.
	 * For automatic locations, position 3 centres the label on the point, 5 puts it above, 6 below
	 * and 7 to the left. Any other code keeps the right-hand default.
	 */
	void layoutBeside(P.L_2 dc, int x, int y, int gap) {
		if (isVisible()) {
			computeSize(dc);
			m_iDefaultX = this.x = x + m_painter.m_iX72 + gap;
			m_iDefaultY = this.y = y - halfHeight();
			if (isAutoLocation()) {
				// adjust the position based on the current position
				switch (getCurrentPosition()) {
					case 3:
						this.x = x - halfWidth();
						this.y = y - halfHeight();
						break;
					case 5:
						this.x = x - halfWidth();
						this.y = y - height - m_painter.m_iY72 - gap;
						break;
					case 6:
						this.x = x - halfWidth();
						this.y = y + m_painter.m_iY72 + gap;
						break;
					case 7:
						this.x = x - width - m_painter.m_iX72 - gap;
						this.y = y - halfHeight();
						break;
					default:
						break;
				}
				view2Model();
			} else {
				model2View();
			}

			// With a non-positive gap, the line is anchored 3 pixels above the point.
			layoutLine(x, ((gap <= 0) ? y - 3 : y));
		}
	}

	public void layoutCentered(P.L_2 dc, int x, int y) {
		if (isVisible()) {
			computeSize(dc);
			m_iDefaultX = this.x = x - halfWidth();
			m_iDefaultY = this.y = y - halfHeight();
			if (isAutoLocation()) {
				view2Model();
			} else {
				model2View();
			}

			layoutLine(x, y);
		}
	}

	/**
	 * Placement around centre cx,cy at angle alpha is delegated to ID.positionOutside, and its
	 * result becomes the default position.
	 */
	public void layoutOutside(P.L_2 dc, int cx, int cy, int x, int y, double alpha) {
		if (isVisible()) {
			computeSize(dc);
			ID.positionOutside(this, cx, cy, x, y, alpha);
			m_iDefaultX = this.x;
			m_iDefaultY = this.y;

			if (isAutoLocation()) {
				view2Model();
			} else {
				model2View();
			}

			layoutLine(x, y);
		}
	}

	public void layout4PieBestFit(P.RZ bounds, boolean includeWaves) {
	}

	public void reset(P.RZ containingRect) {
	}

	public double getAngle() {
		return 0;
	}

	public int getPointX() {
		return 0;
	}

	public int getPointY() {
		return 0;
	}

	public boolean isAutoLocation() {
		return getModelLocation().isAutoLocation();
	}

	void setAutoLocation(boolean auto) {
		m_dataLabel.createLabel();
		getModelLocation().setAutoLocation(auto);
	}

	void setAutoSize(boolean auto) {
		m_dataLabel.createLabel();
		getModelLocation().setAutoSize(auto);
	}

	/**
	 * Hidden when the label is hidden or when the data point's plot value is interpolated.
	 */
	public boolean isVisible() {
		return m_dataLabel.isVisible() && !m_dataPointInfo.m_dataPoint.isInterpolatedPlotValue();
	}

	public boolean isPolyline() {
		return m_polyline != null;
	}

	/**
	 * Ends the first segment on the label edge facing the point. Left and right are tested before
	 * above and below, so a diagonal point attaches to a side at midY. A point inside the label
	 * gives a zero-length segment.
	 */
	public void layoutLine(int pointX, int pointY) {
		if (isPolyline()) {
			int labelX = midX(), labelY = midY();
			if (pointX < x) {
				labelX = x;
			} else if (pointX > right()) {
				labelX = right();
			} else if (pointY < y) {
				labelY = y;
			} else if (pointY > bottom()) {
				labelY = bottom();
			} else {
				labelX = pointX;
				labelY = pointY;
			}
			
			m_polyline.setFirstSegment(pointX, pointY, labelX, labelY);
		}
	}

	public void layoutLine4BestFit(boolean includeWave) {
	}

	public void layoutLine4Stacked(boolean includeWave, int x, int y, P.BZ point) {
	}

	void layoutLineToFirstPoint() {
		if (isPolyline()) {
			// Assumes the polyline already holds at least one vertex.
			int firstX = m_polyline.xpoints[0];
			int firstY = m_polyline.ypoints[0];
			layoutLine(firstX, firstY);
		}
	}

	public short getCurrentPosition() {
		short position = m_dataLabel.getStyle().getPosition();
		// Zero means no explicit position, so the style's default position is used.
		if (position == 0) {
			position = getDefaultPosition();
		}
		return position;
	}

	public short getDefaultPosition() {
		return m_dataLabel.getStyle().getDefaultPosition();
	}

	CI.NZ getValueBuffer() {
		return m_dataLabel.valueToBuffer(m_painter.getGlobalBuffer());
	}

	P.BZ getVisiblePolyline() {
		// Null for hidden labels, so their leader lines are not returned.
		return (isVisible()) ? m_polyline : null;
	}

	public void delete() {
		m_dataLabel.delete();
	}

	/**
	* Editing support.
	*/
	public void getAPISelectionParams(int[] params) {
		m_dataPointInfo.getAPISelectionParams(params);
	}

	public HZ getSelectedFormat() {
		return m_dataLabel.getFormat();
	}

	public Object getSelectedItem() {
		return m_dataLabel;
	}

	public String getSelectedTip() {
		return m_painter.formatRscString(1073741829, m_dataPointInfo.I(false));
	}

	public short getSelectedType() {
		return 12;
	}

	public void setSelectedFormat(HZ format) throws app.core.ResourceException {
		m_dataLabel.setFormat(format);
	}
}
