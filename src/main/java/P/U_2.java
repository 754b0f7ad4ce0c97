package P;

/**
 * Font basis: the font height (twips) chosen for an item of a given size, so the font can grow
 * and shrink with the item. m_sScale selects how the item size is measured.
 */
public class U_2 {
    public short m_sWidth;
    public short m_sHeight;
    public short m_sFontHeight;
    public short m_sScale;

    /**
     * Whether the item size the font height belongs to has been recorded.
     */
    public boolean isSizeBasisEstablished() {
        return this.m_sWidth > 0 && this.m_sHeight > 0;
    }

    void copy(U_2 basis) {
        this.m_sWidth = basis.m_sWidth;
        this.m_sHeight = basis.m_sHeight;
        this.m_sFontHeight = basis.m_sFontHeight;
        this.m_sScale = basis.m_sScale;
    }
}
