package N;

/**
 * Base of the controllers that turn a view's input into changes: it reaches the component
 * through the adapter and hands undoable edits to the listeners that want them. A press over the
 * view goes to the mouse tracker the hit test finds, until Escape cancels it.
 */
public abstract class SI extends CI.FJ implements NI {
    private final TI view;
    private Z_2 adapter;
    private V_2 tracker;
    private final V_2 idle = new Idle();
    private final V_2 tabs = new Tabs();
    private Object dragSource;
    private java.util.ArrayList undoListeners = new java.util.ArrayList();
    // the edits fired since the last clearUndoableEdits
    private final java.util.ArrayList firedEdits = new java.util.ArrayList();

    protected SI() {
        this(null);
    }

    protected SI(TI view) {
        this.view = view;
    }

    public TI getView() {
        return this.view;
    }

    // Without an adapter of its own the controller uses its view's.
    public Z_2 getAdapter() {
        return (this.adapter == null && this.view != null) ? this.view.getAdapter() : this.adapter;
    }

    public void setAdapter(Z_2 adapter) {
        this.adapter = adapter;
    }

    public void addUndoableEditListener(javax.swing.event.UndoableEditListener listener) {
        this.undoListeners.add(listener);
    }

    // The listeners that take this controller's edits; controllers of one view share them.
    public Object getUndoAdapter() {
        return this.undoListeners;
    }

    public void setUndoAdapter(Object adapter) {
        this.undoListeners = (java.util.ArrayList) adapter;
    }

    // The edits fired since the last call can no longer be undone.
    public void clearUndoableEdits() {
        for (int i = 0; i < this.firedEdits.size(); i++) {
            ((javax.swing.undo.UndoableEdit) this.firedEdits.get(i)).die();
        }
        this.firedEdits.clear();
    }

    public boolean wantsUndoableEdit() {
        return !this.undoListeners.isEmpty();
    }

    public void fireUndoableEdit(PI edit) {
        if (edit == null) {
            return;
        }
        this.firedEdits.add(edit);
        javax.swing.event.UndoableEditEvent event = new javax.swing.event.UndoableEditEvent(this, edit);
        for (int i = 0; i < this.undoListeners.size(); i++) {
            ((javax.swing.event.UndoableEditListener) this.undoListeners.get(i)).undoableEditHappened(event);
        }
    }

    public boolean isAltDown() {
        return this.getAdapter().isAltDown();
    }

    public boolean isControlDown() {
        return this.getAdapter().isControlDown();
    }

    public boolean isShiftDown() {
        return this.getAdapter().isShiftDown();
    }

    public boolean isScrollLock() {
        return this.getAdapter().isScrollLock();
    }

    // Whether two sheet selections are the same.
    protected static boolean equals(boolean[] a, boolean[] b) {
        return java.util.Arrays.equals(a, b);
    }

    // ------------------------------------------------------------------------
    // Input. Each returns whether the event was handled. The component hands a press, a move and
    // a release to the tracker the mouse is over (getMouser) before it tells the controller.
    // ------------------------------------------------------------------------

    /**
     * While the button is held the tracker of the press keeps the mouse; otherwise the tracker
     * under the mouse takes it, or none.
     */
    public void checkMouser(boolean mouseWasDown) {
        if (!mouseWasDown) {
            V_2[] hit = new V_2[1];
            this.tracker = this.I(hit) ? hit[0] : null;
        }
    }

    public V_2 getMouser() {
        return (this.tracker != null) ? this.tracker : this.idle;
    }

    public Object getDragSource() {
        return this.dragSource;
    }

    public void setDragSource(Object source) {
        this.dragSource = source;
    }

    public boolean focusGained(ZI.B_2 component) {
        return false;
    }

    public boolean focusLost(ZI.B_2 component) {
        return false;
    }

    // Escape ends the mouse tracking in progress.
    public boolean keyPressed(ZI.B_2 component, int key) {
        if (key == 27 && this.tracker != null && this.getAdapter().isMouseDown()) {
            this.tracker = null;
            return true;
        }
        return false;
    }

    public boolean keyReleased(ZI.B_2 component, int key) {
        return false;
    }

    public boolean keyTyped(ZI.B_2 component, char c) {
        return false;
    }

    public void textValueChanged(ZI.E_2 source) {
    }

    public boolean mouseDown(ZI.B_2 component, int x, int y) {
        return false;
    }

    public boolean mouseUp(ZI.B_2 component, int x, int y) {
        return false;
    }

    public boolean mouseMove(ZI.B_2 component, int x, int y) {
        return false;
    }

    public boolean mouseDblClk(ZI.B_2 component, int x, int y) {
        return false;
    }

    public boolean mouseEntered(ZI.B_2 component, int x, int y) {
        return false;
    }

    public boolean mouseExited(ZI.B_2 component, int x, int y) {
        return false;
    }

    /**
     * Finds the tracker under the mouse and puts it in slot 0: the base lays the view out and asks
     * the controllers of its overlays, the top one first, then the tabs; controllers test their
     * own after.
     */
    protected boolean I(V_2[] hit) {
        TI view = this.getView();
        if (view != null && view.getOverlayCount() > 0) {
            // the layout may drop overlays (the views of shapes gone); none is tested after
            view.layoutView();
        }
        for (int i = (view != null) ? view.getOverlayCount() : 0; i-- > 0;) {
            SI controller = view.getOverlay(i).getController();
            if (controller != null && controller != this && controller.I(hit)) {
                return true;
            }
        }
        if (this.tabs.hit()) {
            hit[0] = this.tabs;
            return true;
        }
        return false;
    }

    // A controller asks the controllers of parts of its view this way, where it puts them.
    protected static boolean hit(SI controller, V_2[] hit) {
        return controller.I(hit);
    }

    /**
     * The tracker the controller has under the mouse takes the press another one started with,
     * and keeps the mouse until it is let go.
     */
    protected void takeMouse(SI controller) {
        V_2[] hit = new V_2[1];
        if (controller.I(hit) && hit[0].down()) {
            this.tracker = hit[0];
        }
    }

    // A scroll bar moved: a controller whose view scrolls shows from the index on.
    public void scroll(boolean vertical, int index) {
    }

    // ------------------------------------------------------------------------
    // Sheet tabs, where the view shows them. A click on a tab shows its sheet, a double click
    // renames it, a drag moves it to the place of the tab it is let go on (with Ctrl copies it),
    // and a double click past the last tab adds one.
    // ------------------------------------------------------------------------

    // The tab at a pixel: its index, the tab count past the last tab, -1 off the tabs.
    protected int getTabAt(int x, int y) {
        return -1;
    }

    protected int getTabCount() {
        return 0;
    }

    protected void onClickTab(int tab) {
    }

    protected void onDblClickTab(int tab) {
    }

    protected void onMoveTabs(int insertAt) {
    }

    protected void onCopyTabs(int insertAt) {
    }

    protected void onNewTab() {
    }

    private final class Tabs extends V_2 {
        private int pressed;

        Tabs() {
            super(SI.this, (short) 0, false);
        }

        public boolean hit() {
            return getTabAt(getX(), getY()) >= 0;
        }

        public boolean down() {
            pressed = getTabAt(getX(), getY());
            if (pressed < getTabCount()) {
                onClickTab(pressed);
            }
            return true;
        }

        public boolean dblClk() {
            int tab = getTabAt(getX(), getY());
            if (tab < getTabCount()) {
                onDblClickTab(tab);
            } else {
                onNewTab();
            }
            return true;
        }

        public boolean up() {
            int tab = getTabAt(getX(), getY());
            if (pressed < getTabCount() && tab >= 0 && tab != pressed) {
                int insertAt = tab > pressed ? Math.min(tab + 1, getTabCount()) : tab;
                if (isControlDown()) {
                    onCopyTabs(insertAt);
                } else {
                    onMoveTabs(insertAt);
                }
            }
            return true;
        }
    }

    // The tracker where no other is hit: it does nothing.
    private final class Idle extends V_2 {
        Idle() {
            super(SI.this, (short) 0, false);
        }

        public boolean hit() {
            return false;
        }

        public boolean down() {
            return false;
        }
    }
}
