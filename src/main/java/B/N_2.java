/*
 * An axis title label tied to one D_2 axis. Z() fetches its text from E() using the axis type and
 * index, I() calls Z(false) on the axis, and copies remap the axis into the copy context.
 */
package B;

public class N_2 extends JF {
	N_2(D_2 axis) {
		super(axis.getChart());

		this.axis = axis;
	}

	protected N_2(N_2 orig, CI.SI context) {
		super(orig, context);
	}

	public CI.KB createCopy(CI.SI context) {
		return new N_2(this, context);
	}

	public void copyFrom(CI.X_2 source, CI.SI context) {
		N_2 other = (N_2) source;
		super.copyFrom(source, context);
		axis = (D_2) LZ.getDstCopy(other.axis, context);
	}

	protected MZ getParentLabel() {
		return C().m_label;
	}

	void I() {
		axis.Z(false);
	}

	void Z() {
		Z = E().getAxisTitleValue(axis.getType(), axis.getIndex());
	}

	private D_2 axis;
}
