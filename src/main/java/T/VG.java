package T;

import app.core.ErrorTypeBase;

/**
 * The position of a graphic object on a sheet.
 */
public interface VG extends app.graphics.ClientAnchorSpecRef {
    /** How the object follows the cells under it. */
    final class EPlacement extends ErrorTypeBase {
        EPlacement(short value) {
            super(value);
        }
    }

    /** Moves and sizes with the cells under it. */
    EPlacement eMoveAndSize = new EPlacement((short)1);
    /** Moves with the cells but keeps its size. */
    EPlacement eMove = new EPlacement((short)2);
    /** Keeps its place and size whatever the cells do. */
    EPlacement eFreeFloating = new EPlacement((short)3);

    EPlacement getPlacementStyle();

    void setPlacementStyle(EPlacement placement);
}
