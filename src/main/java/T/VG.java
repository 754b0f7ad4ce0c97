package T;

import app.core.ErrorTypeBase;

/**
 * The position of a graphic object on a sheet.
 */
public interface VG {
    /** How the object follows the cells under it. */
    final class EPlacement extends ErrorTypeBase {
        EPlacement(short value) {
            super(value);
        }
    }
}
