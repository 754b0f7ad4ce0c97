package ZI;

import app.core.ErrorTypeBase;

/**
 * An action a mouse tracker carries out, such as a double click, in the tracker's context.
 */
public abstract class L_2 {
    public static final class EAction extends ErrorTypeBase {
        EAction(short value) {
            super(value);
        }
    }

    // The part of a view a tracker's action happens in, such as the sheet tabs.
    public static final class EContext extends ErrorTypeBase {
        public EContext(short value) {
            super(value);
        }
    }

    public static final EAction eDoubleClick = new EAction((short) 1);

    protected final N.V_2 tracker;
    protected final EAction action;

    protected L_2(N.V_2 tracker, EAction action) {
        this.tracker = tracker;
        this.action = action;
    }

    // Carries the action out; returns whether it did something.
    public abstract boolean perform();
}
