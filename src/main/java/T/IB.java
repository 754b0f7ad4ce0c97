/*
 * Resizes columns by dragging in the column header. hit finds a column's right edge, or the header
 * boundary, near the pointer and records the drag state in the fields. down and move draw an
 * inverted drag line, and up converts the dragged pixels into stored width units and applies them.
 * Because later events read the state that hit sets, hit must succeed first. A double-click
 * autofits instead.
 */
package T;

import P.L_2;

/**
 * Resizes column widths on mouse drag and double-click events in the column header.
 */
class IB extends HA {

    IB(SD r) {
        super(r, (short) 25, false);
    }

    /**
     * Autofits only the clicked column when it lies outside every whole-column area, and skips
     * this when the header edge was hit (colIndex -1). Otherwise it autofits every whole-column
     * area. Errors are shown, and the event still counts as handled.
     */
    public boolean dblClk() {
        KL rx = (KL) getView();
        RG psxSel = rx.getSelection();

        try {
            if (isColumnNotSelected()) {
                if (colIndex >= 0) {
                    rx.setColWidthAuto(0, colIndex, 1073741823, colIndex, true);
                }
            } else {
                for(int i = 0; i < psxSel.getAreaCount(); i++)
                    if (psxSel.getAreaConst(i).isWholeCols())
                        rx.setColWidthAuto(0, psxSel.getAreaConst(i).getCol1(), 1073741823, psxSel.getAreaConst(i).getCol2(), true);
            }
        } catch (app.core.ResourceException sde) {
            rx.showError(sde);
        }
        return true;
    }

    public boolean down() {
        invertDragLine();

        return true;
    }

    public boolean hit() {
        // Ctrl+Shift leaves the event to other handlers.
        if (A.isControlDown() && A.isShiftDown()) {
            return false;
        }

        KL view = (KL) getView();
        view.getSelection();

        SD s = (SD) A;
        int mouseX = getX();
        int mouseY = getY();

        // Once the pointer is more than headerOffset pixels past the header pane's column-list
        // start, x is shifted left by headerOffset before the pane lookup.
        int headerX;
        if (mouseX <= view.getPainter(3, 127).m_colList.O + headerOffset) {
            headerX = mouseX;
        } else {
            headerX = mouseX - headerOffset;
        }
        int nPane = view.getPane(headerX, mouseY);
        if (nPane >= 0) {
            EE rl = view.getPainter(nPane, 127).m_rowList;
            // Only reacts when no cell is being edited and y lies between rl.O and rl.P.
            if (!s.isEditing() && mouseY >= rl.O && mouseY <= rl.P) {
                EE cl = view.getPainter(nPane, 0).m_colList;
                for(int i = -1; i < cl.z; i++) {
                    // Pass -1 tests the header boundary at cl.P, with width cl.P - cl.O. Later
                    // passes test column i's edge at Z. colStart stays fixed while dragX moves, so
                    // the new width is colWidth + dragX - colStart.
                    if (i == -1) {
                        colIndex = -1;
                        int x = cl.P;
                        colStart = x;
                        dragX = x;
                        colWidth = x - cl.O;
                    } else {
                        colIndex = cl.J[i].C;
                        dragX = colStart = cl.J[i].Z;
                        colWidth = cl.J[i].I();
                    }

                    hitDelta = mouseX - dragX;

                    // The hit window is headerOffset pixels each side of the edge, narrowed to
                    // just under half this column's width and half the next column's width. For
                    // example, colWidth 6 gives prevCheck -2, so the window starts at -2 instead
                    // of -4. For the last column the right limit stays headerOffset.
                    int start = -headerOffset;
                    int end = headerOffset;
                    int prevCheck = -(colWidth / 2 - 1);
                    int nextCheck = i != cl.z - 1 ? cl.J[i + 1].I() / 2 - 1 : headerOffset;
                    if (prevCheck > start) {
                        start = prevCheck;
                    }

                    if (nextCheck < end) {
                        end = nextCheck;
                    }

                    if (hitDelta >= start && hitDelta <= end) {
                        // When the pointer is right of the edge, colIndex advances while
                        // cl.I(colIndex + 1) is false, stopping at 32767 or below cl.G. The drag
                        // then sizes that later column starting from a width of 0.
                        while (hitDelta > 0 && colIndex < 32767 && colIndex >= cl.G) {
                            if (cl.I(colIndex + 1)) {
                                break;
                            }

                            ++colIndex;
                            colWidth = 0;
                        }

                        return true;
                    }
                }

            }
        }

        return false;
    }

    public boolean move() {
        // Ignored while the press is still a click or x is unchanged. Inverting again erases the
        // old line before the new one is drawn. Without invert-on-drag, every move applies the
        // width immediately through up.
        if (!isClick() && getX() != dragX + hitDelta) {
            invertDragLine();
            dragX = getX() - hitDelta;
            invertDragLine();
            if (!getView().getAdapter().isInvertOnDrag()) {
                up();
            }
        }

        return true;
    }

    public boolean up() {
        int nWidth = 0;

        KL view = (KL) getView();
        SD s = (SD) A;
        RG psxSel = view.getSelection();
        invertDragLine();
        // Twips path: (pixels × 1440 + half the unit) / unit, scaled by 100 / scale and rounded.
        // For example, 64 px with unit 96 at scale 100 gives 92208 / 96 = 960, then 960. Other
        // path: units of 1/256 character, so 64 px with charWidth 8 gives (16384 + 4) / 8 = 2048.
        if (view.getBook().isColWidthInTwips()) {
            int colWidthInChars = view.getBook().getDefaultFontUnit();
            nWidth = (int) (((colWidth + dragX - colStart) * 1440 + colWidthInChars / 2) / colWidthInChars * (100.0 / view.getSheetViewInfo().getScale()) + 0.5);
        } else {
            int charWidth = view.getSheet().getDefaultCharWidth(view.getSheetViewInfo());

            nWidth = (colWidth + dragX - colStart) * 256 + charWidth / 2;
            nWidth /= charWidth;
        }

        // The result is clamped to 0..65280 before use.
        if (nWidth > 65280) {
            nWidth = 65280;
        } else if (nWidth < 0) {
            nWidth = 0;
        }

        SheetAction a = s.getAction();

        if (colIndex == -1) {
            a.setHeaderWidth(nWidth);
        } else {
            // The width is halved while formulas are shown.
            if (view.getSheetViewInfo().isShowFormulas()) {
                nWidth /= 2;
            }
            TK undo = null;

            try {
                // The undo snapshot is taken before any width changes and fired only after all of
                // them succeed; an exception skips firing it.
                if (s.wantsUndoableEdit()) {
                    undo = TK.getRegionEdit(view, 1073741918);
                }

                if (isColumnNotSelected()) {
                    a.setColWidth(colIndex, colIndex, nWidth, false);
                } else {
                    for(int i = 0; i < psxSel.getAreaCount(); i++)
                        if (psxSel.getAreaConst(i).isWholeCols())
                            a.setColWidth(psxSel.getAreaConst(i).getCol1(), psxSel.getAreaConst(i).getCol2(), nWidth, false);
                }

                if (undo != null) {
                    s.fireUndoableEdit(undo);
                }
            } catch (app.core.ResourceException sde) {
                view.showError(sde);
            }

        }
        return true;
    }

    /**
     * Inverts a strip 1 pixel wide and 32000 tall at dragX, so calling it twice at the same x
     * restores the screen.
     */
    void invertDragLine() {
        if (getView().getAdapter().isInvertOnDrag()) {
            L_2 dc = getView().getDC();
            dc.patInvert(dragX, 0, 1, 32000);
            getView().release(dc);
        }
    }

    /**
     * Returns false only when colIndex falls within some whole-column area of the selection.
     */
    boolean isColumnNotSelected() {
        KL rx = (KL) getView();
        RG psxSel = rx.getSelection();
        boolean vRetVal = true;
        for(int i = 0; i < psxSel.getAreaCount(); i++) {
            if (psxSel.getAreaConst(i).isWholeCols()) {
                int col1 = psxSel.getAreaConst(i).getCol1();
                int col2 = psxSel.getAreaConst(i).getCol2();
                if (col1 <= colIndex && col2 >= colIndex) {
                    vRetVal = false;
                    break;
                }
            }
        }
        return vRetVal;
    }
    /**
     * Pixel tolerance on each side of an edge.
     */
    private final static int headerOffset = 4;

    /**
     * Written by hit and up-to-date only after it succeeds; read by down, move, up and dblClk.
     */
    int hitDelta;
    int dragX;
    int colStart;
    int colWidth;

    int colIndex;
}
