/*
 * Keeps one view that a component adapter shows: its model, its client rect, its controller and an
 * ordered list of overlay views, each a view in its own right. Layout is lazy: setClientRect,
 * onResize, onMove and addOverlay clear layoutValid, and checkLayout runs layoutView only then.
 * layoutView recurses into each overlay through that overlay's own setClientRect and checkLayout.
 * Painting, selection painting, scroll checks and GUI updates walk the overlays from index 0 up.
 * Repaints and drawing contexts go through the adapter, and invalidate and getDC do nothing or
 * give null while there is none.
 */
package N;

import app.core.LockableGroup;

/**
 * Base of the views a component adapter shows: a client area, the overlays drawn on top of it,
 * and the controller that handles its input.
 */
public abstract class TI extends CI.FJ {
    protected Object m_model;
    private Z_2 adapter;
    private SI controller;
    private final P.RZ clientRect = new P.RZ();
    /**
     * Overlays in the order they are painted and laid out; index 0 comes first.
     */
    private final CI.S_2 overlays = new CI.S_2(TI.class);
    /**
     * False from the last change of size, position or overlays until layoutView runs again;
     * checkLayout reads it to skip work.
     */
    private boolean layoutValid;

    public TI() {
    }

    protected TI(Object model, Z_2 adapter) {
        this.m_model = model;
        this.adapter = adapter;
    }

    public abstract P.UI getPalette();

    public Z_2 getAdapter() {
        return this.adapter;
    }

    public Object getModel() {
        return this.m_model;
    }

    public LockableGroup getGroup() {
        return (this.adapter != null) ? this.adapter.getGroup() : null;
    }

    public SI getController() {
        return this.controller;
    }

    public void setController(SI controller) {
        this.controller = controller;
    }

    /**
     * Shows the message to the user through the adapter; a view without one shows nothing.
     */
    public void showError(String message) {
        if (this.getAdapter() != null) {
            this.getAdapter().messageBox(message, null, (short) 0);
        }
    }

    public void showError(Throwable error) {
        this.showError(error.getLocalizedMessage());
    }

    /**
     * Afterwards getAdapter gives null, so showError, invalidate and getDC do nothing or give
     * null.
     */
    public void destroy() {
        this.overlays.clear();
        this.controller = null;
        this.adapter = null;
    }

    // ------------------------------------------------------------------------
    // Layout.
    // ------------------------------------------------------------------------

    public void setClientRect(int x, int y, int width, int height) {
        this.clientRect.setBounds(x, y, width, height);
        this.layoutValid = false;
    }

    public void getClientRect(P.RZ rect) {
        rect.setBounds(this.clientRect);
    }

    /**
     * Lays the view out for its client rect; the overlays follow, each in the part placeOverlay
     * gives it.
     */
    public void layoutView() {
        P.RZ rect = new P.RZ();
        for (int i = 0; i < this.overlays.getSize(); i++) {
            TI overlay = (TI) this.overlays.getObject(i);
            // Each overlay starts again from the full client rect, so a part placeOverlay gave an
            // earlier overlay does not carry over to the next.
            rect.setBounds(this.clientRect);
            this.placeOverlay(overlay, rect);
            // setClientRect marks the overlay for layout, so it is called only for a changed rect;
            // an overlay whose bounds stay the same is not laid out again.
            if (!rect.equals(overlay.clientRect)) {
                overlay.setClientRect(rect.x, rect.y, rect.width, rect.height);
            }
            // Lays the overlay, and through it its own overlays, out only when its rect changed or
            // it was invalidated.
            overlay.checkLayout();
        }
        // Set only after every overlay is done, so a nested call to checkLayout during the loop
        // would lay this view out again.
        this.layoutValid = true;
    }

    // An overlay covers the whole client rect unless the view gives it a part.
    protected void placeOverlay(TI overlay, P.RZ rect) {
    }

    public int getOverlayCount() {
        return this.overlays.getSize();
    }

    public TI getOverlay(int index) {
        return (TI) this.overlays.getObject(index);
    }

    public void removeOverlay(TI overlay) {
        this.overlays.remove(overlay);
    }

    public void checkLayout() {
        if (!this.layoutValid) {
            this.layoutView();
        }
    }

    public void onResize() {
        this.layoutValid = false;
    }

    public void onMove() {
        this.layoutValid = false;
    }

    public void onShow() {
        this.invalidate();
    }

    public void onHide() {
    }

    public void addOverlay(int index, TI overlay) {
        // An index past the end appends: with 2 overlays, index 5 inserts at 2.
        this.overlays.insert(Math.min(index, this.overlays.getSize()), overlay);
        this.layoutValid = false;
        // Makes every overlay lay out on the next layoutView even when its rect is unchanged, and
        // repaints the whole client rect.
        this.invalidateOverlays();
    }

    public void invalidateOverlays() {
        for (int i = 0; i < this.overlays.getSize(); i++) {
            ((TI) this.overlays.getObject(i)).layoutValid = false;
        }
        this.invalidate();
    }

    // ------------------------------------------------------------------------
    // Painting.
    // ------------------------------------------------------------------------

    public P.L_2 getDC() {
        return (this.adapter != null) ? this.adapter.getDC() : null;
    }

    public void release(P.L_2 dc) {
        this.adapter.release(dc);
    }

    public void invalidate() {
        this.invalidate(this.clientRect);
    }

    public void invalidate(P.RZ rect) {
        // Without an adapter there is nothing to repaint, so the call is dropped.
        if (this.adapter != null) {
            this.adapter.repaint(rect.x, rect.y, rect.width, rect.height);
        }
    }

    // Scrolling is the overlays' business when they scroll; a view that does not keeps still.
    public void invalidateCheckScroll() {
        for (int i = 0; i < this.overlays.getSize(); i++) {
            ((TI) this.overlays.getObject(i)).invalidateCheckScroll();
        }
    }

    public void checkScroll(V_2 tracker, int x, int y) {
        for (int i = 0; i < this.overlays.getSize(); i++) {
            ((TI) this.overlays.getObject(i)).checkScroll(tracker, x, y);
        }
    }

    /**
     * Paints the overlays over the given area, in order.
     */
    public void paint(P.L_2 dc, int x, int y, int width, int height) {
        for (int i = 0; i < this.overlays.getSize(); i++) {
            ((TI) this.overlays.getObject(i)).paint(dc, x, y, width, height);
        }
    }

    public void paintSelections(P.L_2 dc, int x, int y, int width, int height) {
        for (int i = 0; i < this.overlays.getSize(); i++) {
            ((TI) this.overlays.getObject(i)).paintSelections(dc, x, y, width, height);
        }
    }

    public void updateGUI() {
        for (int i = 0; i < this.overlays.getSize(); i++) {
            ((TI) this.overlays.getObject(i)).updateGUI();
        }
    }

    public void updateGUILater() {
        // The adapter decides when the overlays' updateGUI runs; the bare adapter runs it at once
        // on its view.
        if (this.getAdapter() != null) {
            this.getAdapter().updateGUILater();
        }
    }
}
