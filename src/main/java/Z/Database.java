package Z;

import CI.AS;
import T.CalcEngine;
import T.CalcValue;
import T.DC;
import T.DH;
import T.RD;
import app.core.ResourceException;
import app.shape.ErrorTypes;
import app.shape.Worksheet;
import java.util.ArrayList;

/**
 * A database: a range whose first row names the fields and whose other rows are records, with a
 * criteria range and an extract range (the database functions and the advanced filter). The
 * criteria range's first row names fields; each row below is a set of conditions that must all
 * hold, and a record is selected when any row holds.
 */
public class Database implements RD {
    private Worksheet m_dbSheet, m_criteriaSheet, m_extractSheet;
    private String m_dbRange, m_criteriaRange, m_extractRange;
    private int m_lastCount;

    /** The field's column in the database (0 first): a 1-based number or a field name; -1 if none. */
    static int findField(final Evaluator ev, final CalcValue db, final CalcValue field) {
        if (field.isNumber()) {
            final int n = (int)field.getNumber();
            return n >= 1 && n <= db.getColCount() ? n - 1 : -1;
        }
        if (!field.isText())
            return -1;
        for (int c = db.getCol1(); c <= db.getCol2(); c++)
            if (CalcValue.getText(ev.getCellValue(db.getSheet(), db.getRow1(), c)).equalsIgnoreCase(field.getTextValue()))
                return c - db.getCol1();
        return -1;
    }

    /** The conditions of a criteria range, tied to a database's columns. */
    static final class Criteria {
        private final Evaluator m_ev;
        private final CalcValue m_db;
        // per criteria row: the database columns and conditions that must all hold
        private final ArrayList m_rows = new ArrayList();

        Criteria(final Evaluator ev, final CalcValue db, final CalcValue criteria) {
            m_ev = ev;
            m_db = db;
            final int nCols = criteria.getColCount();
            final int[] columns = new int[nCols];
            for (int c = 0; c < nCols; c++) {
                final CalcValue name = new CalcValue();
                name.setValue(ev.getCellValue(criteria.getSheet(), criteria.getRow1(), criteria.getCol1() + c));
                columns[c] = findField(ev, db, name.isText() ? name : new CalcValue());
            }
            final int lastRow = Math.min(criteria.getRow2(), criteria.getSheet().getRowCount() - 1);
            for (int r = criteria.getRow1() + 1; r <= lastRow; r++) {
                final ArrayList row = new ArrayList();
                for (int c = 0; c < nCols; c++) {
                    final AS cell = ev.getCellValue(criteria.getSheet(), r, criteria.getCol1() + c);
                    if (columns[c] >= 0 && !cell.isEmpty()) {
                        final CalcValue v = new CalcValue();
                        v.setValue(cell);
                        row.add(new Object[] {Integer.valueOf(columns[c]), new Z.Criteria(v)});
                    }
                }
                m_rows.add(row);
            }
        }

        /** Whether the database record in sheet row r is selected. */
        boolean matches(final int r) {
            if (m_rows.isEmpty())
                return true;
            for (int i = 0; i < m_rows.size(); i++) {
                final ArrayList row = (ArrayList)m_rows.get(i);
                boolean all = true;
                for (int k = 0; k < row.size() && all; k++) {
                    final Object[] cond = (Object[])row.get(k);
                    all = ((Z.Criteria)cond[1]).matches(m_ev.getCellValue(m_db.getSheet(), r, m_db.getCol1() + ((Integer)cond[0]).intValue()));
                }
                if (all)
                    return true;
            }
            return false;
        }
    }

    public void setDatabase(final DH sheet, final String dbRange) throws ResourceException {
        m_dbSheet = check(sheet, dbRange);
        m_dbRange = dbRange;
    }

    public void setDatabaseLocal(final DH sheet, final String localDbRange) throws ResourceException {
        setDatabase(sheet, localDbRange);
    }

    public void setCriteria(final DH sheet, final String criteriaRange) throws ResourceException {
        m_criteriaSheet = check(sheet, criteriaRange);
        m_criteriaRange = criteriaRange;
    }

    public void setCriteriaLocal(final DH sheet, final String localCriteriaRange) throws ResourceException {
        setCriteria(sheet, localCriteriaRange);
    }

    public void setExtract(final DH sheet, final String extractRange) throws ResourceException {
        m_extractSheet = extractRange == null ? null : check(sheet, extractRange);
        m_extractRange = extractRange;
    }

    public void setExtractLocal(final DH sheet, final String localExtractRange) throws ResourceException {
        setExtract(sheet, localExtractRange);
    }

    public String getDatabaseRange() {
        return m_dbRange;
    }

    public String getCriteriaRange() {
        return m_criteriaRange;
    }

    public String getExtractRange() {
        return m_extractRange;
    }

    public int getCountLastRowsSelected() {
        return m_lastCount;
    }

    // A range text must name one area.
    private static Worksheet check(final DH api, final String range) throws ResourceException {
        final Worksheet sheet = Worksheet.fromAPI(api);
        if (!resolve(sheet, range).isReference())
            throw new ErrorTypes(ErrorTypes.eIllegalRange);
        return sheet;
    }

    private static CalcValue resolve(final Worksheet sheet, final String range) throws ErrorTypes {
        final EI f = new Parser(range, sheet.m_book, sheet, 0, 0, null).parse();
        final CalcValue v = evaluator(sheet).evaluate(f);
        if (!v.isCell() && !v.isArea())
            throw new ErrorTypes(ErrorTypes.eIllegalRange);
        return v;
    }

    private static Evaluator evaluator(final Worksheet sheet) {
        return new Evaluator((CalcEngine)sheet.m_book.getCalcEngine(), sheet.m_book, sheet, 0, 0, false, null);
    }

    /**
     * Selects the records that meet the criteria. With an extract range their fields are copied
     * below its first row, which names the fields to copy (all fields when it is empty);
     * otherwise the rows of the other records are hidden.
     */
    public void extract() throws ResourceException {
        if (m_dbSheet == null || m_criteriaSheet == null)
            throw new ErrorTypes(ErrorTypes.eIllegalRange);
        final CalcValue db = resolve(m_dbSheet, m_dbRange);
        final Evaluator ev = evaluator(m_dbSheet);
        final Criteria criteria = new Criteria(ev, db, resolve(m_criteriaSheet, m_criteriaRange));
        m_lastCount = 0;
        if (m_extractSheet == null) {
            for (int r = db.getRow1() + 1; r <= db.getRow2(); r++) {
                final boolean selected = criteria.matches(r);
                m_dbSheet.setRowHidden(r, r, !selected);
                if (selected)
                    m_lastCount++;
            }
            return;
        }
        final CalcValue ext = resolve(m_extractSheet, m_extractRange);
        final ArrayList fields = new ArrayList();
        for (int c = ext.getCol1(); c <= ext.getCol2(); c++) {
            final CalcValue name = new CalcValue();
            name.setValue(ev.getCellValue(m_extractSheet, ext.getRow1(), c));
            if (!name.isEmpty())
                fields.add(Integer.valueOf(findField(ev, db, name)));
        }
        if (fields.isEmpty())
            for (int c = 0; c < db.getColCount(); c++) {
                fields.add(Integer.valueOf(c));
                final DC header = m_extractSheet.newCell(ext.getRow1(), ext.getCol1() + c, false, true, true);
                header.copyValue(ev.getCellValue(m_dbSheet, db.getRow1(), db.getCol1() + c));
            }
        // a one-row extract range takes as many rows as needed
        final int lastRow = ext.getRow1() == ext.getRow2() ? T.GK.MAX_ROW : ext.getRow2();
        int to = ext.getRow1() + 1;
        final int dbLastRow = Math.min(db.getRow2(), m_dbSheet.getRowCount() - 1);
        for (int r = db.getRow1() + 1; r <= dbLastRow && to <= lastRow; r++) {
            if (!criteria.matches(r))
                continue;
            for (int i = 0; i < fields.size(); i++) {
                final int f = ((Integer)fields.get(i)).intValue();
                final AS v = f < 0 ? new AS() : ev.getCellValue(m_dbSheet, r, db.getCol1() + f);
                m_extractSheet.newCell(to, ext.getCol1() + i, false, true, true).copyValue(v);
            }
            to++;
            m_lastCount++;
        }
    }
}
