/*
 * Wraps one double as a pivot value and keeps a flag recording whether it is a whole number; the
 * constructor, setValue and copyFrom always update the value and the flag together.
 */
package app.pivot;

import W.WZ;
import CI.AS;
import CI.R_2;
import CI.SI;
import CI.X_2;
import app.core.LockableGroup;
import CI.KB;

import app.math.MathUtil;

public class NumberValue extends WZ {
    private double value;
    // 1 when the value has no fractional part, else 0
    private int integerFlag;

    public NumberValue(double value) {
        this.value = value;
        // IEEEremainder gives 0 for whole numbers: 3.0 sets the flag to 1, while 2.5 (remainder
        // 0.5), NaN or infinity (remainder NaN) set it to 0.
        this.integerFlag = Math.IEEEremainder(value, 1.0) != 0.0 ? 0 : 1;
    }

    public KB createInstance(SI ctx) {
        return new NumberValue(this.value);
    }

    public void copyFrom(X_2 cp, SI ctx) {
        NumberValue nv = (NumberValue) cp;

        this.value = nv.value;
        this.integerFlag = nv.integerFlag;

        // Local fields are copied before the base class copies its own state.
        super.copyFrom(cp, ctx);
    }

    public void setValue(double value) {
        this.value = value;
        this.integerFlag = Math.IEEEremainder(value, 1.0) != 0.0 ? 0 : 1;
    }

    protected Object getKey() {
        return new Double(this.value);
    }

    public int compare(X_2 cp) {
        if ((cp instanceof NumberValue)) {
            NumberValue nv = (NumberValue) cp;

            // Double.compare ranks NaN above every number and -0.0 below 0.0; an argument that is
            // not a NumberValue makes this value sort first.
            return Double.compare(this.value, nv.value);
        }
        return -1;
    }

    public boolean isNumeric() {
        return true;
    }

    public double asDouble() {
        return this.value;
    }

    protected R_2 getValueAsCharBuffer(LockableGroup group) {
        R_2 buffer = new R_2();
        formatNumber(group, buffer, this.value);
        return buffer;
    }

    protected void getValueInValue(AS value) {
        value.setValue(this.value);
    }

    protected int getSortingPriority() {
        return 1;
    }

    protected int compare(LockableGroup group, WZ cValue2, boolean ignoreCase, boolean cmpCase) {
        NumberValue nv = (NumberValue) cValue2;

        return MathUtil.compare(this.value, nv.value);
    }
}
