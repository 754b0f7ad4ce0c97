package T;

import P.S_2;

/**
 * The alignment properties that only cell formats have.
 */
public interface G_2 extends S_2 {
    EProperty eMergeCells = new EProperty();
    EProperty eIndent = new EProperty();

    int getIndent();

    boolean isMergeCells();
}
