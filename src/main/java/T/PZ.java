package T;

import CI.KB;
import CI.R_2;
import CI.SI;
import CI.X_2;
import app.core.ResourceException;
import app.shape.Worksheet;

/**
 * A source range of a pivot table (app.shape.RangeId): a formula that refers to an area of a
 * sheet. Refreshing reads the area into the target: the first row gives the field names, every
 * other row is a record.
 */
public class PZ extends CI.FJ implements ID {
    private UI m_book;
    private RZ m_formula;
    private Worksheet m_sheet;

    PZ(final UI book, final RZ formula, final Worksheet sheet) {
        m_book = book;
        m_formula = formula;
        m_sheet = sheet;
    }

    private PZ() {
    }

    protected KB createCopy(final SI si) {
        return new PZ();
    }

    protected void copyFrom(final X_2 source, final SI si) {
        final PZ from = (PZ)source;
        m_book = (UI)CI.JC.getDstCopy(from.m_book, si);
        m_sheet = (Worksheet)CI.JC.getDstCopy(from.m_sheet, si);
        m_formula = from.m_formula.clone(si);
    }

    public RZ getFormula(final UI book) {
        return m_formula;
    }

    /** The name of the sheet the formula is seen from. */
    public String getSheet() {
        return m_sheet != null ? m_sheet.getName() : null;
    }

    /** True for a source with the same formula on a sheet of the same name. */
    public boolean isCopyOfSame(final PZ other) {
        return other != null && m_formula.equals(other.m_formula)
            && (getSheet() == null ? other.getSheet() == null : getSheet().equalsIgnoreCase(other.getSheet()));
    }

    public void setUsed() {
        m_formula.setUsed();
    }

    public void refresh(final YB target) throws ResourceException {
        final CalcValue v = (CalcValue)m_book.getCalcEngine().evaluate(m_formula, m_sheet, 0, 0, false);
        if (!v.isCell() && !v.isArea())
            throw new app.shape.ErrorTypes(app.shape.ErrorTypes.eIllegalRange);
        final Worksheet sheet = v.getSheet();
        final int nCols = v.getColCount();
        final R_2[] names = new R_2[nCols];
        final CI.AS value = new CI.AS();
        for (int c = 0; c < nCols; c++) {
            CalcValue.readCell(sheet, v.getRow1(), v.getCol1() + c, value);
            names[c] = new R_2(CalcValue.getText(value));
        }
        target.start(names, null);
        for (int r = v.getRow1() + 1; r <= v.getRow2() && r < sheet.getRowCount(); r++) {
            target.startRow();
            for (int c = 0; c < nCols; c++) {
                CalcValue.readCell(sheet, r, v.getCol1() + c, value);
                final DC cell = sheet.getCell(r, v.getCol1() + c);
                switch (value.getType()) {
                case CI.AS.eNumber:
                    // a number the cell shows as a date or a time goes in as one
                    if (cell != null && cell.getValueFormat().isDateOrTime())
                        target.putDateTime(c, value.getNumber());
                    else
                        target.putDouble(c, value.getNumber());
                    break;
                case CI.AS.eText: target.putText(c, new R_2(value.getText())); break;
                case CI.AS.eLogical: target.putBoolean(c, value.getNumber() != 0); break;
                case CI.AS.eError: target.putError(c, value.getError()); break;
                default: target.putEmpty(c); break;
                }
            }
        }
        target.done(false);
    }

    /** The formula is read with the book, so nothing is left to resolve. */
    public void finishRead() {
    }
}
