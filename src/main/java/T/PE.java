package T;

import CI.SI;

/**
 * Base of a hook on a range (YE): it keeps the range it serves and a state computed from that
 * range by onValidate, which is worked out again after the range changed.
 */
public abstract class PE extends CI.FJ implements OE {
    private final YE range;
    private boolean valid;

    protected PE(YE range) {
        this.range = range;
    }

    public YE getSSRange() {
        return range;
    }

    // Whether the range's calls go to this hook alone.
    public boolean isControlling() {
        return range.getControllingHook() == this;
    }

    // The range's areas are worked out again from this hook before the range is next used.
    public void invalidateSSRange() {
        range.setNeedsHooked();
    }

    // Works out the hook's state from its range.
    public abstract void onValidate();

    public final void validate() {
        if (!valid) {
            valid = true;
            onValidate();
        }
    }

    public void invalidate() {
        valid = false;
    }

    public void clear() {
        valid = false;
    }

    // The hook no longer controls the range; its state is worked out again when next used.
    public void unhook() {
        valid = false;
    }

    protected void copyFrom(CI.X_2 source, SI copyContext) {
        valid = ((PE)source).valid;
    }
}
