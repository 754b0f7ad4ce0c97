package N;

import app.core.LockableGroup;

/**
 * Base of the component adapters: holds the view (C) it shows and the state of the mouse over
 * it. Components override the drawing and mouse methods; a bare adapter has no device, keeps the
 * last mouse state it was given and updates its view at once.
 */
public abstract class Z_2 {
    public TI C;
    protected int mouseX;
    protected int mouseY;
    protected int mouseButton;
    protected boolean mouseDown;
    protected boolean controlDown;

    public TI getView() {
        return this.C;
    }

    public abstract LockableGroup getGroup();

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
}
