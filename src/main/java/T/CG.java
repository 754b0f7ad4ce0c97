package T;

/**
 * A range reference: an area together with the sheet it is on (the result of formulaToRangeRef
 * and getSelection). getSheet1 is the sheet; a range over one sheet has no other.
 */
public class CG extends EK {
    private final DH m_sheet1;

    public CG(final int row1, final int col1, final int row2, final int col2, final DH sheet) {
        super(row1, col1, row2, col2);
        m_sheet1 = sheet;
    }

    public CG(final int row, final int col, final DH sheet) {
        this(row, col, row, col, sheet);
    }

    public CG(final GK area, final DH sheet) {
        this(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), sheet);
    }

    /** An area without a sheet. */
    public CG(final GK area) {
        this(area, null);
    }

    public DH getSheet1() {
        return m_sheet1;
    }
}
