package T;

/**
 * An edit in progress in a view: a cell edit or the edit of a shape's text.
 */
public interface YF {
    boolean isCellEdit();

    ZI.D_2 getMFTextArea();
}
