package T;

/**
 * The calc engine's side of writing a book.
 */
public class CC {
    private final CalcEngine m_engine;
    private final UI m_book;

    CC(final CalcEngine engine, final UI book) {
        m_engine = engine;
        m_book = book;
    }

    /** Brings the formulas' results up to date, so the file holds current values. */
    public void prepareAllTablesForWrite() {
        try {
            if (m_engine.isNeedsRecalc(m_book))
                m_engine.recalc(m_book, false, false);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
