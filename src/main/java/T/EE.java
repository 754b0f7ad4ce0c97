package T;

/**
 * The rows (or columns) one pane shows, as last laid out: the header band from O to P, the
 * grid line before the first cell at E, the end of the last cell at A and the end of the pane
 * at W (all pixels). G is the first index shown; J holds the z shown items. Z() and B() give
 * the first and last fully shown index as the view scrolls now.
 */
public class EE {
    /** One shown row or column: its index C and its end pixel Z. */
    static final class Item {
        int C;
        int start;
        int Z;

        int I() {
            return Z - start;
        }
    }

    private final KL view;
    private final int pane;
    private final boolean rows;
    int O;
    int P;
    int E;
    int A;
    int W;
    int G;
    int z;
    Item[] J = new Item[0];

    EE(KL view, int pane, boolean rows) {
        this.view = view;
        this.pane = pane;
        this.rows = rows;
    }

    // Size of an index in pixels; hidden ones have none.
    private int sizeOf(int index) {
        return rows ? view.rowPixels(index) : view.colPixels(index);
    }

    private int max() {
        return rows ? GK.MAX_ROW : GK.MAX_COL;
    }

    void layout(int headerStart, int cellStart, int end, int first) {
        O = headerStart;
        P = cellStart;
        E = cellStart - 1;
        W = end;
        G = first;
        z = 0;
        int pos = cellStart;
        for (int index = first; pos < end && index <= max(); index++) {
            int size = sizeOf(index);
            if (size <= 0) {
                continue;
            }
            if (z == J.length) {
                Item[] grown = new Item[Math.max(16, z * 2)];
                System.arraycopy(J, 0, grown, 0, z);
                J = grown;
            }
            Item item = J[z] == null ? (J[z] = new Item()) : J[z];
            item.C = index;
            item.start = pos;
            pos += size;
            item.Z = pos;
            z++;
        }
        A = z > 0 ? J[z - 1].Z - 1 : E;
    }

    /**
     * The index at a pixel: in the header band the first index or -1, past the last item the
     * next index or -1.
     */
    int indexAt(int pos, boolean beyond, boolean headerToFirst) {
        if (pos < P) {
            return headerToFirst ? G : -1;
        }
        for (int i = 0; i < z; i++) {
            if (pos < J[i].Z) {
                return J[i].C;
            }
        }
        if (!beyond) {
            return -1;
        }
        return z > 0 ? Math.min(J[z - 1].C + 1, max()) : G;
    }

    // Start pixel of an index relative to the first cell of the pane (negative before it).
    int offsetOf(int index) {
        int first = Z();
        int offset = 0;
        for (int i = Math.min(index, first); i < Math.max(index, first); i++) {
            offset += sizeOf(i);
        }
        return index < first ? -offset : offset;
    }

    int sizeOf(int index1, int index2) {
        int size = 0;
        for (int i = index1; i <= index2; i++) {
            size += sizeOf(i);
        }
        return size;
    }

    // Whether the index is shown (not hidden, not of size 0).
    boolean I(int index) {
        return index >= 0 && index <= max() && sizeOf(index) > 0;
    }

    /**
     * The shown index nearest to target, going on in the direction from current to target, or
     * back when there is none that way.
     */
    int I(int current, int target) {
        target = Math.max(0, Math.min(max(), target));
        int step = target < current ? -1 : 1;
        for (int i = target; i >= 0 && i <= max(); i += step) {
            if (I(i)) {
                return i;
            }
        }
        for (int i = target - step; i >= 0 && i <= max(); i -= step) {
            if (I(i)) {
                return i;
            }
        }
        return current;
    }

    // The first index shown now.
    int Z() {
        return rows ? view.getSheetViewInfo().getTopRow(pane) : view.getSheetViewInfo().getLeftCol(pane);
    }

    // The last index fully shown now.
    int B() {
        int extent = W - P;
        int last = Z();
        int used = 0;
        for (int index = Z(); index <= max(); index++) {
            used += sizeOf(index);
            if (used > extent) {
                break;
            }
            last = index;
        }
        return last;
    }
}
