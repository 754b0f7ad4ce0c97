/*
 * Gives ShapeContainer a sheet that allows every change, turns cell anchors into pixels by fixed
 * arithmetic, and logs each add, group, ungroup and delete callback as a string. The tests clear
 * and compare that log.
 */
package app.graphics;

import CI.JD;
import CI.SI;
import CI.UF;
import S.DB;
import T.UC;
import app.core.EncryptionException;
import app.paint.PaintRectLong;

import java.util.ArrayList;
import java.util.List;

/**
 * A client sheet as the sheet implements it, on a grid of 64 x 20 pixel cells; it logs what it
 * hears.
 */
class TestSheet extends JD implements ClientSheet
{
    /**
     * Holds callback entries in the order they arrived, as "kind id".
     */
    final List<String> events = new ArrayList<String>();

    /**
     * Builds a UC anchor from its two corner cells, with zero offsets inside each cell.
     */
    static UC anchor(int row1, int col1, int row2, int col2)
    {
        UC anchor = new UC();
        anchor.set(row1, col1, row2, col2);
        return anchor;
    }

    /**
     * The sheet acts as its own copy destination.
     */
    public UF getDstCopy(SI si)
    {
        return this;
    }

    /**
     * Returns the anchor unchanged and ignores spec; getShapeAnchor below returns no spec.
     */
    public ClientAnchor getClientAnchor(ClientAnchor anchor, ClientAnchorSpecRef spec)
    {
        return anchor;
    }

    public ClientAnchorSpecRef getShapeAnchor(ClientAnchor anchor)
    {
        return null;
    }

    public void getRectPixels(ClientAnchor anchor, PaintRectLong rect)
    {
        UC cells = (UC)anchor;
        // Column offsets count in 1024ths of a 64-pixel cell and row offsets in 256ths of a
        // 20-pixel row; for example, column 2 with m_nC1 512 gives 128 + 32 = 160.
        rect.set(cells.getCol1() * 64 + cells.m_nC1 * 64 / 1024, cells.getRow1() * 20 + cells.m_nR1 * 20 / 256,
                cells.getCol2() * 64 + cells.m_nC2 * 64 / 1024, cells.getRow2() * 20 + cells.m_nR2 * 20 / 256);
    }

    /**
     * These checks are empty, so they never throw and every change, selection and new shape is
     * allowed.
     */
    public void checkAllowNewShapes() throws EncryptionException {}

    public void checkAllowChanges(DB shape) throws EncryptionException {}

    public void checkAllowSelection(DB shape, short flags) throws EncryptionException {}

    public void onAddShape(DB shape) {events.add("add " + shape.getID());}

    public void onGroupShape(DB shape) {events.add("group " + shape.getID());}

    public void onUngroupShape(DB shape) {events.add("ungroup " + shape.getID());}

    public void onDeleteShape(DB shape) {events.add("delete " + shape.getID());}

    public void setModified() {}

    public ShapeFormatImpl createShapeFormat(DrawingGroup drawingGroup)
    {
        return new ShapeFormatImpl(drawingGroup);
    }

    public app.shape.TextFrame createClientTextbox()
    {
        return new app.shape.TextFrame();
    }
}
