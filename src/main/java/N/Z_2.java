package N;

import app.core.LockableGroup;

/**
 * Base of the component adapters: holds the view (C) it shows and the state of the mouse over
 * it. Components override the drawing and mouse methods; a bare adapter has no device, keeps the
 * last mouse state it was given and updates its view at once.
 */
public abstract class Z_2 {
    public TI C;
    /** The controller that takes the component's input. */
    public SI B;
    /** Set once the component is destroyed. */
    public boolean D;
    /** The size the view was last laid out for. */
    public int F;
    public int J;
    protected int mouseX;
    protected int mouseY;
    protected int mouseButton;
    protected boolean mouseDown;
    protected boolean controlDown;
    protected boolean altDown;
    protected boolean shiftDown;
    protected boolean scrollLock;
    protected boolean mouseClick;

    public TI getView() {
        return this.C;
    }

    public abstract LockableGroup getGroup();

    public void getLock() {
        this.getGroup().getLock();
    }

    // Only a lock this thread holds is given back.
    public void releaseLock() {
        LockableGroup group = this.getGroup();
        if (group != null && group.hasLock()) {
            group.releaseLock();
        }
    }

    public void rewindLock(int count) {
        this.getGroup().rewindLock(count);
    }

    // A component paints while it shows a view and is not destroyed.
    public boolean isRepaint() {
        return !this.D && this.C != null;
    }

    // The view is laid out again for the size F by J.
    public void invalidateLayout() {
        if (this.C != null) {
            this.C.setClientRect(0, 0, this.F, this.J);
        }
    }

    public void destroy() {
        this.D = true;
        if (this.C != null) {
            this.C.destroy();
        }
        this.C = null;
        this.B = null;
    }

    // The tip of the tracker under the mouse.
    public String getToolTipText() {
        return (this.B != null) ? this.B.getMouser().getToolTipText() : null;
    }

    // A print job on the print service given, or on the default one.
    public BI_2 createPrintJob(ZI_2 options, Object application) {
        return new BI_2(application);
    }

    /**
     * Shows a component over the view; a bare adapter has nowhere to show it and only sends its
     * input here when asked.
     */
    public void add(Object component, boolean listen, int offset) {
        if (listen) {
            this.addListeners(component);
        }
    }

    public void remove(Object component, boolean listen) {
        if (listen) {
            this.removeListeners(component);
        }
    }

    public int getMouseX() {
        return this.mouseX;
    }

    public int getMouseY() {
        return this.mouseY;
    }

    public int getMouseButton() {
        return this.mouseButton;
    }

    public boolean isMouseDown() {
        return this.mouseDown;
    }

    public boolean isControlDown() {
        return this.controlDown;
    }

    public boolean isAltDown() {
        return this.altDown;
    }

    public boolean isShiftDown() {
        return this.shiftDown;
    }

    public boolean isScrollLock() {
        return this.scrollLock;
    }

    // Whether the mouse stayed where it was pressed.
    public boolean isMouseClick() {
        return this.mouseClick;
    }

    public int getUILocale() {
        return this.getGroup().getUILocale();
    }

    /**
     * Whether the component has the keyboard focus; a bare adapter has no component to hold it.
     */
    public boolean isFocus() {
        return false;
    }

    /**
     * Whether drag feedback is drawn by inverting the device; without a device it is not.
     */
    public boolean isInvertOnDrag() {
        return false;
    }

    /**
     * Lets the user edit text in a dialog of the given rows and columns, with the given part
     * selected; returns null when the edit is cancelled. A bare adapter has no one to ask.
     */
    public String editText(String title, String text, int rows, int cols, int selStart, int selEnd) {
        return null;
    }

    /**
     * Shows a message and returns the button chosen; a bare adapter shows nothing and no button
     * is chosen (0).
     */
    public int messageBox(String text, String caption, short style) {
        return 0;
    }

    /**
     * Sends the input events of a component (a text field) to this adapter; a bare adapter gets
     * no events from components.
     */
    public void addListeners(Object component) {
    }

    public void removeListeners(Object component) {
    }

    /**
     * A text area over the view in the parent component, on the given background colour index;
     * a bare adapter has no component to put one in and gives none.
     */
    public ZI.D_2 createTextArea(Object parent, int backgroundIndex) {
        return null;
    }

    /**
     * Shows the cursor and returns the one shown before; without a component nothing shows.
     */
    public short setCursor(short cursor) {
        return -1;
    }

    /**
     * A drawing context on the component, or null without one.
     */
    public P.L_2 getDC() {
        return null;
    }

    public void release(P.L_2 dc) {
        dc.dispose();
    }

    /**
     * Asks for the area to be painted again; without a component there is nothing to paint.
     */
    public void repaint(int x, int y, int width, int height) {
    }

    public void updateGUILater() {
        if (this.C != null) {
            this.C.updateGUI();
        }
    }

    /**
     * The user started to move the shown object with the mouse; hosts that place the object
     * take it from here.
     */
    public void userMove() {
    }

    /**
     * The user clicked for the context menu; a host that shows one takes it from here. Tells
     * whether it did.
     */
    public boolean userClick() {
        return false;
    }
}
