/*
 * Holds per-pivot-range display settings (blank lines, copy flags, title) and a layout strategy
 * chosen by a numeric style code. `setStyle` maps codes 1 to 21 to specific `S_2` implementations
 * and any other code to `I_2`, building each with this object. Indentation, top-subtotal and
 * blank-line questions go to the strategy, while field questions go to the pivot range. `copy`
 * reapplies the style so the copy gets its own strategy instance bound to itself.
 */
package W;

import CI.JD;

import X.B_2;
import X.C_2;
import X.D_2;
import X.F_2;
import X.G_2;
import X.H_2;
import X.I_2;
import X.J_2;
import X.K_2;
import X.N_2;
import X.T_2;
import X.U_2;
import X.W_2;
import X.Z_2;

public class Y_2
extends JD
{
	/**
	 * Final; `newInstance` passes the remapped copy of the range because it cannot be reassigned
	 * by `copy`.
	 */
	private final XF pivotRange;
	private boolean blankLines;
	private boolean dstCopy;
	private short style;
	/**
	 * Never null once constructed, because the constructor runs `resetStyle`.
	 */
	private S_2 layout;
	/**
	 * Derived in `setStyle` as true only for style 0, and returned by `isClassic`;
	 * `isTopSubtotals` instead asks the layout strategy.
	 */
	private boolean topSubtotals;
	private String title;
	private boolean copyFlag;

	Y_2(XF pivotRange)
	{
		this.pivotRange = pivotRange;
		copyFlag = false;
		blankLines = false;
		dstCopy = true;
		title = null;
		resetStyle();
	}

	public CI.KB newInstance(CI.SI remap) {return new Y_2((XF)pivotRange.getDstCopy(remap));}

	/**
	 * `setStyle` runs before `topSubtotals` is assigned, so the source's flag overwrites the one
	 * derived from the style. The layout becomes a fresh strategy bound to this object rather than
	 * the source's instance.
	 */
	public void copy(CI.X_2 src, CI.SI remap)
	{
		Y_2
			source = (Y_2)src;
		copyFlag = source.copyFlag;
		blankLines = source.blankLines;
		dstCopy = source.dstCopy;
		setStyle(source.style);
		topSubtotals = source.topSubtotals;
		title = source.title;
		super.copy(src, remap);
	}

	public XF getPivotRange() {return pivotRange;}
	public int getFieldCount() {return pivotRange.II();}
	public CB getField(int fieldIndex) {return pivotRange.S(fieldIndex);}
	public boolean wantAutoShowForField(int fieldIndex) {return pivotRange.S(fieldIndex).isAutoShowEnabled();}
	protected boolean isIndentedLayout() {return layout.isIndented();}
	protected boolean isTopSubtotals() {return layout.wantTopSubtotals();}
	protected S_2.EBlankLines getBlankLinesMode() {return layout.getBlankLines();}
	protected void setBlankLines(boolean b) {blankLines = b;}
	protected void setDstCopy(boolean b) {dstCopy = b;}
	protected boolean isBlankLines() {return blankLines;}
	protected boolean isDstCopy() {return dstCopy;}

	/**
	 * Replaces the layout on every call, even for an unchanged code. For example, 0 gives `I_2`
	 * with `topSubtotals` true, 21 gives `C_2` with it false, and 22 or a negative code gives
	 * `I_2` with it false.
	 */
	protected void setStyle(short style)
	{
		this.style = style;
		topSubtotals = this.style == 0;
		switch (this.style) {
        case 1:
            layout = createStrategy1();
            break;
        case 2:
            layout = createStrategy2();
            break;
        case 3:
            layout = createStrategy3();
            break;
        case 4:
            layout = createStrategy4();
            break;
        case 5:
            layout = createStrategy5();
            break;
        case 6:
            layout = createStrategy6();
            break;
        case 7:
            layout = createStrategy7();
            break;
        case 8:
            layout = createStrategy8();
            break;
        case 9:
            layout = createStrategy9();
            break;
        case 10:
            layout = createStrategy10();
            break;
        case 11:
            layout = createStrategy11();
            break;
        case 12:
            layout = createStrategy12();
            break;
        case 13:
            layout = createStrategy13();
            break;
        case 14:
            layout = createStrategy14();
            break;
        case 15:
            layout = createStrategy15();
            break;
        case 16:
            layout = createStrategy16();
            break;
        case 17:
            layout = createStrategy17();
            break;
        case 18:
            layout = createStrategy18();
            break;
        case 19:
            layout = createStrategy19();
            break;
        case 20:
            layout = createStrategy20();
            break;
        case 21:
            layout = createStrategy21();
            break;
        default:
            layout = createDefaultStrategy();
            break;
		}
	}

	protected short getStyle() {return style;}
	protected void resetStyle() {setStyle((short)0);}
	public boolean isClassic() {return topSubtotals;}
	/**
	 * These three range checks do not overlap, and style 0 matches none of them.
	 */
	protected boolean isStyle21() {return style == 21;}
	protected boolean isStyle11To20() {return style >= 11 && style <= 20;}
	protected boolean isStyle1To10() {return style >= 1 && style <= 10;}
	protected void setTitle(String title) {this.title = title;}
	protected String getTitle() {return title;}
	protected MS getLayout() {return layout;}
	/**
	 * Creates a new layout on each call, taking the range's `z()` and `NI()` at that moment.
	 */
	protected MS createColumnLayout() {return new Z_2(this, pivotRange.z(), pivotRange.NI());}
	protected MS createRowLayout() {return new W_2(this);}
	private S_2 createDefaultStrategy() {return new I_2(this);}
	private S_2 createStrategy21() {return new C_2(this);}
	private S_2 createStrategy1() {return new B_2(this);}
	private S_2 createStrategy2() {return new F_2(this);}
	private S_2 createStrategy3() {return new J_2(this);}
	private S_2 createStrategy4() {return new X.S_2(this);}
	private S_2 createStrategy5() {return new X.A_2(this);}
	private S_2 createStrategy6() {return new X.E_2(this);}
	private S_2 createStrategy7() {return new G_2(this);}
	private S_2 createStrategy8() {return new H_2(this);}
	private S_2 createStrategy9() {return new K_2(this);}
	private S_2 createStrategy10() {return new D_2(this);}
	private S_2 createStrategy11() {return new X.L_2(this);}
	private S_2 createStrategy12() {return new N_2(this);}
	private S_2 createStrategy13() {return new X.O_2(this);}
	private S_2 createStrategy14() {return new X.P_2(this);}
	private S_2 createStrategy15() {return new X.Q_2(this);}
	private S_2 createStrategy16() {return new X.R_2(this);}
	private S_2 createStrategy17() {return new T_2(this);}
	private S_2 createStrategy18() {return new U_2(this);}
	private S_2 createStrategy19() {return new X.V_2(this);}
	private S_2 createStrategy20() {return new X.M_2(this);}
}
