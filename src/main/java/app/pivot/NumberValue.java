package app.pivot;

import app.core.Cell;
import app.core.CharSegment;
import app.core.CopyContext;
import app.core.Copyable;
import app.core.LockableGroup;
import app.core.ObjectInstance;

import app.math.MathUtil;

/**
 * Pivot value holding a double, plus a flag for whole numbers.
 */
public class NumberValue extends PivotValue {
    private double value;
    // 1 when the value has no fractional part, else 0
    private int integerFlag;

    /**
     * IEEEremainder is 0 for whole values, so 3.0 gives flag 1, while 2.5 leaves 0.5 and gives
     * flag 0. NaN and infinities give NaN, so flag 0.
     */
    NumberValue(double value) {
        this.value = value;
        this.integerFlag = Math.IEEEremainder(value, 1.0) != 0.0 ? 0 : 1;
    }

    public ObjectInstance createInstance(CopyContext ctx) {
        return new NumberValue(this.value);
    }

    /**
     * The flag is copied with the value rather than recomputed.
     */
    public void copyFrom(Copyable cp, CopyContext ctx) {
        NumberValue nv = (NumberValue) cp;

        this.value = nv.value;
        this.integerFlag = nv.integerFlag;

        super.copyFrom(cp, ctx);
    }

    /**
     * Recomputes the flag so it stays in step with the value.
     */
    protected void setValue(double value) {
        this.value = value;
        this.integerFlag = Math.IEEEremainder(value, 1.0) != 0.0 ? 0 : 1;
    }

    /**
     * Boxed as Double, whose equals treats 0.0 and -0.0 as different and NaN as equal to NaN.
     */
    protected Object getKey() {
        return new Double(this.value);
    }

    /**
     * Double.compare puts -0.0 before 0.0 and NaN after every other value. Any other value type
     * compares higher than this one.
     */
    public int compare(Copyable cp) {
        if ((cp instanceof NumberValue)) {
            NumberValue nv = (NumberValue) cp;

            return Double.compare(this.value, nv.value);
        }
        return -1;
    }

    protected boolean isNumeric() {
        return true;
    }

    protected double asDouble() {
        return this.value;
    }

    protected CharSegment getValueAsCharBuffer(LockableGroup group) {
        CharSegment buffer = new CharSegment();
        formatNumber(group, buffer, this.value);
        return buffer;
    }

    protected void getValueInValue(Cell value) {
        value.setValue(this.value);
    }

    protected int getSortingPriority() {
        return 1;
    }

    /**
     * The other value must be a NumberValue, or the cast throws.
     */
    protected int compare(LockableGroup group, PivotValue cValue2, boolean ignoreCase, boolean cmpCase) {
        NumberValue nv = (NumberValue) cValue2;

        return MathUtil.compare(this.value, nv.value);
    }
}
