package T;

/**
 * A hyperlink of a sheet as the workbook API hands it out.
 */
public interface XS {
    void getLock();

    void releaseLock();

    /** The kind of link: 0 within the document, 1 and 2 URLs, 3 to 5 file paths. */
    int getType();

    String getLinkString();

    String getToolTipString();

    /** The cells the link covers, as reference text. */
    String getRange();
}
