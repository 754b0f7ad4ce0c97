package N;

import app.core.LockableGroup;

/**
 * Base of the component adapters: holds the view (C) it shows.
 */
public abstract class Z_2 {
    public TI C;

    public TI getView() {
        return this.C;
    }

    public abstract LockableGroup getGroup();
}
