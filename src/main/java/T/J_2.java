package T;

import app.core.EncryptionException;

/**
 * A change that the protection of the book, the sheet or the cells does not allow.
 */
public class J_2 extends EncryptionException {
    public static final EType eBookIsProtected = new EType(null, 0);
    public static final EType eSheetIsProtected = new EType(null, 0);
    public static final EType eLockedCells = new EType(null, 0);

    public J_2(final EType type) {
        super(type);
    }
}
