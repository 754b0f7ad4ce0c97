package app.shape;

import T.UI;

/**
 * Writes a book into a file of the legacy format. write gets the book ready and tells whether it
 * carries macros; a subclass writes the file in it, and close lets the file go.
 */
public abstract class BookWriter {

    protected BookWriter(UI book, DebugInfo debug) {
        this.book = book;
        this.writeContext = debug;
    }

    /**
     * Numbers the book's tables in their order, so the records refer to them by position, and
     * readies the calc engine's tables.
     */
    public boolean write() throws Exception {
        book.S_3.setNewIndexToIdentity();
        book.m_formats.setNewIndexToIdentity();
        book.m_fonts.setNewIndexToIdentity();
        book.m_valFormats.setNewIndexToIdentity();
        book.m_validationRules.setNewIndexToIdentity();
        book.getCalcEngine().getWriter(book, (short) 5, false).prepareAllTablesForWrite();
        return book.getMacroZipItem() != null;
    }

    public abstract void close() throws Exception;

    protected final UI book;

    protected final DebugInfo writeContext;
}
