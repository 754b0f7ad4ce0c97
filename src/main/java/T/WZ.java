package T;

/**
 * The calc engine's side of reading a book: the other books its formulas refer to, and the end of
 * reading.
 */
public class WZ {
    private final CalcEngine m_engine;
    private final UI m_book;

    WZ(final CalcEngine engine, final UI book) {
        m_engine = engine;
        m_book = book;
    }

    /**
     * Records the next external book (the first is number 1 in formulas such as
     * [1]Sheet1!A1) with its sheets.
     */
    public void readSupBook(final boolean self, final boolean addIn, final String bookName, final String[] sheetNames) {
        m_engine.addExternalBook(m_book, bookName);
    }

    /**
     * Reads a source range record (first row, last row, first column, last column, sheet name)
     * and returns it as a pivot table source; with sameBook the name is of a sheet of this book.
     */
    public ID readConsolidationRange(final II_2 reader, final boolean sameBook) {
        final int row1 = reader.getShort() & 0xFFFF, row2 = reader.getShort() & 0xFFFF;
        final int cols = reader.getShort() & 0xFFFF;
        String sheet = reader.readString();
        // a sheet of this book is named after the character 2
        if (sheet.startsWith("\u0002"))
            sheet = sheet.substring(1);
        return m_engine.getConsolidationRange(m_book, sheet, new EK(row1, cols & 0xFF, row2, cols >> 8 & 0xFF));
    }

    /** After reading, the supporting books are worked out again and the book is recalculated. */
    public void finishGlobals() {
        m_engine.invalidateSupBooks();
        m_engine.invalidateRecalc(m_book);
    }
}
