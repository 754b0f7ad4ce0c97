/*
 * Holds the hidden and locked flags of a cell format's protection, and each setter also marks its
 * property as defined. init resets hidden to false and locked to the default given at
 * construction, and a copy made by the copy constructor keeps that default. compare and
 * validateProperty only work with these two properties.
 */
package T;

import CI.LZ;
import CI.MZ;
import CI.SI;

/**
 * The protection group of a cell format.
 */
public class FE extends MZ implements DE {
    // the locked value a new or cleared format has
    private final boolean lockedByDefault;
    private boolean hidden;
    private boolean locked;

    public FE(LZ owner, boolean lockedByDefault) {
        super(owner);
        this.lockedByDefault = lockedByDefault;
        // Sets the starting values; without this call, locked would start false whatever the
        // default.
        init();
    }

    protected FE(FE that, SI copyContext) {
        super(that, copyContext);
        // Only the default is taken over here; this constructor does not set the hidden and locked
        // values.
        lockedByDefault = that.lockedByDefault;
    }

    public void init() {
        super.init();
        hidden = false;
        locked = lockedByDefault;
    }

    public CI.KB newInstance(SI copyContext) {
        return new FE(this, copyContext);
    }

    public void copy(CI.X_2 source, SI copyContext) {
        FE that = (FE)source;
        hidden = that.hidden;
        locked = that.locked;
        super.copy(source, copyContext);
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean value) {
        hidden = value;
        setDefineProp(eHidden, true);
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean value) {
        locked = value;
        setDefineProp(eLocked, true);
    }

    // Orders by the defined flags and then the defined values; 0 when they agree.
    public int compare(CI.X_2 other, SI copyContext) {
        FE that = (FE)other;
        int result = compare(eHidden, hidden, that, that.hidden);
        // Hidden decides first: if it is defined here but not in that, the result is 1 and locked
        // is never compared.
        return result != 0 ? result : compare(eLocked, locked, that, that.locked);
    }

    private int compare(LZ.EProperty property, boolean value, FE that, boolean otherValue) {
        boolean defined = isDefineProp(property);
        if (defined != that.isDefineProp(property)) {
            // A defined property sorts after an undefined one. When both are undefined they
            // compare equal, whatever values are stored.
            return defined ? 1 : -1;
        }
        return defined ? Boolean.compare(value, otherValue) : 0;
    }

    public void validateProperty(LZ.EProperty property) throws CI.MC {
        if (property != eHidden && property != eLocked) {
            throw new CI.MC();
        }
    }
}
