package T;

import CI.KB;
import CI.SI;
import CI.X_2;
import app.graphics.ClientAnchor;

/**
 * A shape's anchor on a sheet: the cells of its two corners, and in each corner cell an offset of
 * 1/1024 of the column's width across and 1/256 of the row's height down.
 */
public class UC extends EK implements ClientAnchor {
    public short m_nC1;
    public short m_nR1;
    public short m_nC2;
    public short m_nR2;

    public UC() {}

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

    public void clear() {
        set(0, 0, 0, 0);
        m_nC1 = m_nR1 = m_nC2 = m_nR2 = 0;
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
    }

    public void shrink() {}

    public X_2 clone(final SI si) {
        final KB copy = newInstance(si);
        copy.copy(this, si);
        return copy;
    }
}
