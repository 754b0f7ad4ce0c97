package T;

import CI.KB;
import CI.R_2;
import CI.SI;
import CI.X_2;
import P.NI;
import P.PI;
import P.T_2;
import app.core.LockableGroup;
import app.shape.Worksheet;

/**
 * The record of a cell: its value, format, formula and text runs, where it is, and when it last
 * changed.
 */
public class DC extends CI.AS {
    // Error codes 1 to 7 in the order that the legacy file format numbers them.
    private static final short[] excelErrors = {0x00, 0x07, 0x0F, 0x17, 0x1D, 0x24, 0x2A};

    public Worksheet m_sheet;
    public AS m_format;
    private int row;
    private int col;
    private int lastChangeCount;
    private RZ formula;
    private PI textRuns;
    private boolean hyperlinkFollowed;
    private boolean needsAttention;

    public DC(final Worksheet sheet, final AS format) {
        m_sheet = sheet;
        m_format = format;
    }

    /** The error code of a legacy file's error value; 0 when the value is not an error. */
    public static short cvtFromExcelError(final short excelError) {
        for (int i = 0; i < excelErrors.length; i++)
            if (excelErrors[i] == excelError)
                return (short)(i + 1);
        return 0;
    }

    /** The legacy file's error value of an error code (1 to 7). */
    public static short cvtToExcelError(final short error) {
        return excelErrors[error - 1];
    }

    // POSITION AND CHANGES

    public void setRC(final int row, final int col) {
        this.row = row;
        this.col = col;
    }

    public int getRow() { return row; }

    public int getCol() { return col; }

    public int getLastChangeCount() { return lastChangeCount; }

    public void setLastChangeCount(final int count) { lastChangeCount = count; }

    // FORMAT

    public AS getFormat() { return m_format; }

    public void setFormat(final AS format) { m_format = format; }

    public CI.GS getValueFormat() { return m_format.m_valueFormat; }

    /** Gives the cell a format like its own with the font. */
    public void setFont(final T_2 font) {
        final AS format = m_sheet.m_book.m_formats.derive(m_format);
        format.setFont(font);
        m_format = m_sheet.m_book.m_formats.intern(format, true);
    }

    /** Sets whether the text was typed behind a ' prefix; 0x20 when the format changed for it. */
    public int set123Prefix(final boolean prefix) {
        if (m_format.is123Prefix() == prefix)
            return 0;
        final AS format = m_sheet.m_book.m_formats.derive(m_format);
        format.set123Prefix(prefix);
        m_format = m_sheet.m_book.m_formats.intern(format, true);
        return 0x20;
    }

    public void setUsed() {
        m_format.setUsed();
    }

    // VALUE

    /** Whether the cell holds a value or a formula. */
    public boolean isValue() {
        return !isEmpty() || formula != null;
    }

    /** Whether the cell holds more than a value and a format: a formula or text runs. */
    public boolean isExtendedCell() {
        return formula != null || textRuns != null;
    }

    /** Takes the value, formula and text runs of the entry. */
    public void setEntry(final app.shape.ZJ entry) {
        copy(entry.m_value);
        formula = entry.m_formula;
        textRuns = entry.m_runs;
    }

    /** Empties the value; the format stays. */
    public void clearValue() {
        setEmpty();
        formula = null;
        textRuns = null;
    }

    /** Takes the value of the other cell; a formula stays the cell's own. */
    public void copyValue(final CI.AS value) {
        copy(value);
    }

    /** The value as its format shows it. */
    public void getFormattedText(final R_2 buffer, final LockableGroup group) {
        if (isNumber() && m_format != null && m_format.m_valueFormat != null)
            m_format.m_valueFormat.format(group, this, buffer);
        else
            getText(buffer, group);
    }

    // SORTING

    /**
     * Orders the value against the other cell's: values of different kinds by kind, numbers,
     * then texts, logicals and errors, when byKind is set; numbers and logicals by their number;
     * texts by the group's collation, ignoring case when asked.
     */
    public int compare(final LockableGroup group, final DC other, final boolean ignoreCase, final boolean byKind) {
        final int kind = kindRank();
        final int otherKind = other.kindRank();
        if (kind != otherKind)
            return byKind ? kind - otherKind : 0;
        if (isText())
            return new R_2(m_text).compare(group, new R_2(other.m_text), ignoreCase);
        return Double.compare(m_nNumber, other.m_nNumber);
    }

    /**
     * compare for a sort that makes several passes: the first ignores case, the second heeds it
     * and the third orders texts by their characters alone.
     */
    public int multiPassCompare(final int pass, final LockableGroup group, final DC other, final boolean ignoreCase, final boolean byKind) {
        if (pass == 0)
            return compare(group, other, true, byKind);
        if (pass == 1)
            return compare(group, other, false, byKind);
        if (isText() && other.isText())
            return m_text.compareTo(other.m_text);
        return compare(group, other, ignoreCase, byKind);
    }

    private int kindRank() {
        switch (m_eType) {
            case eNumber: return 0;
            case eText: return 1;
            case eLogical: return 2;
            case eError: return 3;
            default: return 4;
        }
    }

    // TEXT RUNS

    public PI getTextRuns() { return textRuns; }

    public void setTextRuns(final PI runs) { textRuns = runs; }

    /** Takes a copy of the runs. */
    public void copyTextRuns(final PI runs, final ED si) {
        final PI copy = new PI();
        copy.copy(runs);
        textRuns = copy;
    }

    /** Takes a text with font runs. */
    public void setMFCharBuffer(final NI text) {
        setValue(text);
        textRuns = text.m_textRuns;
    }

    // FLAGS

    public boolean isHyperlinkFollowed() { return hyperlinkFollowed; }

    public void setHyperlinkFollowed(final boolean followed) { hyperlinkFollowed = followed; }

    /** A cell whose link was followed keeps its object when a new value comes, so the state survives. */
    public boolean shouldPreserve() { return hyperlinkFollowed; }

    public void setNeedsAttention(final boolean attention) { needsAttention = attention; }

    // FORMULA

    public boolean isFormula() { return formula != null; }

    public RZ getFormula() { return formula; }

    public void setFormula(final RZ formula) { this.formula = formula; }

    public boolean isArrayFormula() { return formula != null && formula.isArrayFormula(); }

    /** A cell of an array formula. */
    public boolean isMatrix() { return isArrayFormula(); }

    /** Marks what the formula refers to as used. */
    public void visitFormula(final boolean ignoreErrors, final boolean force) {
        if (formula != null)
            formula.setUsed();
    }

    // COPY

    /** A cell on the copy of this cell's sheet. */
    public KB newInstance(final SI si) {
        final Worksheet sheet = m_sheet == null ? null : si instanceof ED && ((ED)si).getDstSheet() != null
                ? ((ED)si).getDstSheet() : (Worksheet)m_sheet.getDstCopy(si);
        return new DC(sheet, m_format);
    }

    public void copy(final X_2 source, final SI si) {
        final DC cell = (DC)source;
        copy((CI.AS)cell);
        m_format = cell.m_format;
        row = cell.row;
        col = cell.col;
        lastChangeCount = cell.lastChangeCount;
        formula = cell.formula == null ? null : cell.formula.clone(si);
        textRuns = cell.textRuns;
        hyperlinkFollowed = cell.hyperlinkFollowed;
        needsAttention = cell.needsAttention;
    }

    /** Makes the cells of a sheet. */
    public static class Factory {
        /** Whether the cell can take a new value in place of a new cell; a formula cell cannot. */
        public boolean canReuse(final DC cell) {
            return cell.getClass() == DC.class && !cell.isFormula();
        }

        public DC createCell(final Worksheet sheet, final AS format, final int row, final int col) {
            final DC cell = new DC(sheet, format);
            cell.setRC(row, col);
            return cell;
        }
    }
}
