package N;

/**
 * Tracks the mouse over a view for a controller (A): where it is, which button is down, what
 * cursor shows. E is the tracking mode, 0 while selecting. Subclasses handle the presses; the
 * base keeps the cursor and carries out double clicks through the action the subclass makes.
 */
public abstract class V_2 {
    protected final SI A;
    protected short E;
    private final boolean autoScroll;
    private final short context;
    private short cursor = -1;

    protected V_2(SI controller, short mode, boolean autoScroll) {
        this(controller, mode, autoScroll, (short) 0);
    }

    protected V_2(SI controller, short mode, boolean autoScroll, short context) {
        this.A = controller;
        this.E = mode;
        this.autoScroll = autoScroll;
        this.context = context;
    }

    // Whether the mouse is over what this tracker handles.
    public abstract boolean hit();

    public TI getView() {
        return this.A.getView();
    }

    // The press asks for the context menu (the right button).
    public boolean isPopupTrigger() {
        return this.getButton() == 3;
    }

    public boolean isClick() {
        return this.A.getAdapter().isMouseClick();
    }

    public short getContext() {
        return this.context;
    }

    public int getX() {
        return this.A.getAdapter().getMouseX();
    }

    public int getY() {
        return this.A.getAdapter().getMouseY();
    }

    public int getButton() {
        return this.A.getAdapter().getMouseButton();
    }

    public boolean isControlDown() {
        return this.A.getAdapter().isControlDown();
    }

    public boolean isMouseDown() {
        return this.A.getAdapter().isMouseDown();
    }

    public short getCursor() {
        return this.cursor;
    }

    public void setCursor(short cursor) {
        this.cursor = cursor;
    }

    // The tip shown for the mouse position; none by default.
    public String getToolTipText() {
        return null;
    }

    public boolean wantDblClk() {
        return true;
    }

    public boolean wantMovesWithMouseUp() {
        return false;
    }

    public boolean wantViewAutoScrolling() {
        return this.autoScroll;
    }

    // A double click is handled when the tracker has an action for it.
    public boolean dblClk() {
        ZI.L_2 action = this.I(ZI.L_2.eDoubleClick);
        return action != null && action.perform();
    }

    public boolean down() {
        return true;
    }

    public boolean up() {
        return false;
    }

    public boolean move() {
        return false;
    }

    // The action this tracker carries out for the given kind of action, or null.
    protected ZI.L_2 I(ZI.L_2.EAction action) {
        return null;
    }
}
