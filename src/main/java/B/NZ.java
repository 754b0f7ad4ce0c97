/*
 * A label whose parent label is chosen by labelType: type 1 uses I.m_legend and every other type
 * uses I.m_plot.m_label. copyFrom copies the type as well.
 */
package B;

public class NZ extends MZ
{

	NZ(II_2 chart, short labelType) {
		super(chart);

		this.labelType = labelType;

	}

	protected NZ(NZ orig, CI.SI context) {
		super(orig, context);
	}

	public CI.KB createCopy(CI.SI context) {
		return new NZ(this, context);
	}

	public void copyFrom(CI.X_2 source, CI.SI context) {
		labelType = ((NZ) source).labelType;

		super.copyFrom(source, context);
	}

	protected MZ getParentLabel() {
		switch (labelType) {
			case 1:
				return I.m_legend;
			default:
				return I.m_plot.m_label;
		}
	}

	private short labelType;
}
