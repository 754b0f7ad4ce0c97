package T;

/**
 * The calc engine's part of an undoable edit of a book, or of an area of it.
 */
public class XZ {
    private final UI m_book;
    private final YE m_area;

    XZ(final UI book, final YE area) {
        m_book = book;
        m_area = area;
    }
}
