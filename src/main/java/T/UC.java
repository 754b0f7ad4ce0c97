package T;

import CI.KB;
import CI.SI;
import CI.X_2;
import app.graphics.ClientAnchor;
import app.shape.ShapeAnchor;

/**
 * A shape's anchor on a sheet: the cells of its two corners, and in each corner cell an offset of
 * 1/1024 of the column's width across and 1/256 of the row's height down.
 */
public class UC extends EK implements ClientAnchor {
    public short m_nC1;
    public short m_nR1;
    public short m_nC2;
    public short m_nR2;

    // The size in pixels that a shape of fixed size keeps when fixup places its second corner.
    public long m_nWidth;
    public long m_nHeight;
    public boolean m_bDontSize;
    public boolean m_bDontMove;

    public UC() {}

    /** The position that the public anchor gives. */
    public UC(final ShapeAnchor spec, final DH sheet) {
        copy(spec, sheet);
    }

    public void copy(final ShapeAnchor spec, final DH sheet) {
        copy(spec.getPosition(), null);
    }

    /** How the shape follows the cells under it, as m_bDontSize and m_bDontMove say. */
    public VG.EPlacement getPlacementStyle() {
        return m_bDontMove ? VG.eFreeFloating : m_bDontSize ? VG.eMove : VG.eMoveAndSize;
    }

    public void setPlacementStyle(final VG.EPlacement placement) {
        m_bDontMove = placement == VG.eFreeFloating;
        m_bDontSize = placement != VG.eMoveAndSize;
    }

    /**
     * Places the corners at column x and row y positions, whose whole parts are the cells and
     * whose fractions the offsets in them; 1.5 is the middle of the second column.
     */
    public void setPosition(final double x1, final double y1, final double x2, final double y2) {
        set((int)y1, (int)x1, (int)y2, (int)x2);
        m_nC1 = (short)((x1 - (int)x1) * 1024);
        m_nR1 = (short)((y1 - (int)y1) * 256);
        m_nC2 = (short)((x2 - (int)x2) * 1024);
        m_nR2 = (short)((y2 - (int)y2) * 256);
    }

    // The corners as setPosition takes them.
    public MS getPosition() {
        return new MS(getCol1() + m_nC1 / 1024.0, getRow1() + m_nR1 / 256.0, getCol2() + m_nC2 / 1024.0,
                getRow2() + m_nR2 / 256.0);
    }

    // Widens this anchor to take in the other one; corners compare by cell, then by offset.
    public void union(final ClientAnchor ca) {
        final UC other = (UC) ca;
        if (other.getRow1() < getRow1() || other.getRow1() == getRow1() && other.m_nR1 < m_nR1) {
            setRow1(other.getRow1());
            m_nR1 = other.m_nR1;
        }
        if (other.getCol1() < getCol1() || other.getCol1() == getCol1() && other.m_nC1 < m_nC1) {
            setCol1(other.getCol1());
            m_nC1 = other.m_nC1;
        }
        if (other.getRow2() > getRow2() || other.getRow2() == getRow2() && other.m_nR2 > m_nR2) {
            setRow2(other.getRow2());
            m_nR2 = other.m_nR2;
        }
        if (other.getCol2() > getCol2() || other.getCol2() == getCol2() && other.m_nC2 > m_nC2) {
            setCol2(other.getCol2());
            m_nC2 = other.m_nC2;
        }
    }

    /** A shape of fixed size gets its second corner m_nWidth and m_nHeight pixels from its first. */
    public void fixup(final app.shape.Worksheet sheet) {
        if (!m_bDontSize) {
            return;
        }
        final app.paint.PaintRectLong rc = new app.paint.PaintRectLong();
        sheet.getDrawingClient().getRectPixels(this, rc);
        sheet.pixelsToRange(this, rc.left, rc.top, rc.left + m_nWidth, rc.top + m_nHeight);
    }

    public void clear() {
        set(0, 0, 0, 0);
        m_nC1 = m_nR1 = m_nC2 = m_nR2 = 0;
        m_nWidth = m_nHeight = 0;
        m_bDontSize = m_bDontMove = false;
    }

    public KB newInstance(final SI si) {
        return new UC();
    }

    public void copy(final X_2 source, final SI si) {
        final UC other = (UC) source;
        set(other.getRow1(), other.getCol1(), other.getRow2(), other.getCol2());
        m_nC1 = other.m_nC1;
        m_nR1 = other.m_nR1;
        m_nC2 = other.m_nC2;
        m_nR2 = other.m_nR2;
        m_nWidth = other.m_nWidth;
        m_nHeight = other.m_nHeight;
        m_bDontSize = other.m_bDontSize;
        m_bDontMove = other.m_bDontMove;
    }

    public void shrink() {}

    public X_2 clone(final SI si) {
        final KB copy = newInstance(si);
        copy.copy(this, si);
        return copy;
    }
}
