package T;

/**
 * A sheet anchor (in the sheet's m_anchorsEx) that can take over formatting of a range it meets.
 */
public interface O_2 {
    // True when the anchor formatted the range itself, so the caller stops.
    boolean onFormat(int row1, int col1, int row2, int col2, KC format) throws app.core.ResourceException;
}
