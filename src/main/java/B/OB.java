/*
 * Holds four MB pivot-chart fields, created up front with the chart area, and draws, validates and
 * indexes them. validate reruns Z on each field only while chart.layoutDirty is set, then clears
 * that flag, so the layout is redone once per change. The selection-aware draw validates first,
 * but only when a device context is given.
 */
package B;

import app.chart.layout.ChartArea;

/**
 *
 *         Storage class for all pivot chart fields
 */
public class OB {
	public OB(final ChartArea chart) {
		this.chart = chart;
		fields = new CI.S_2(MB.class);
		fields.setSize(NUMFIELDS, true);
		for (int i = 0; i < NUMFIELDS; i++) {
			fields.setObject(i, new MB(chart));
		}
	}

	void draw(final P.L_2 dc) {
		final int n = getCount();
		for (int i = 0; i < n; i++) {
			getField(i).I(dc);
		}
	}

	public void validate(final P.L_2 dc) {
		if (chart.layoutDirty) {
			updateAll(dc);
			chart.layoutDirty = false;
		}
	}

	//----------------------------------------------
	// methods for editing support

	public void draw(final P.L_2 dc, final ND selection) {
		if (dc != null) {
			validate(dc);
		}
		final int n = getCount();
		for (int i = 0; i < n; i++) {
			getField(i).I(dc, selection);
		}
	}

	CI.OD getFields() {
		return fields;
	}

	int getCount() {
		return fields.getSize();
	}

	MB getField(final int index) {
		return (MB) fields.getObject(index);
	}

	MB getActiveField() {
		final OZ plot = chart.getPivotGraph();
		plot.validate();
		// The pivot graph is validated before its type is read. Type 1 selects field 0 and any
		// other type selects field 3.
		switch (plot.getType()) {
			case 1:
				return getField(0);
			default:
				return getField(3);
		}
	}

	private CI.OD fields;
	private ChartArea chart;

	private void updateAll(final P.L_2 dc) {
		final int n = getCount();
		for (int i = 0; i < n; i++) {
			getField(i).Z(dc);
		}
	}

	private static final int NUMFIELDS = 4;
}
