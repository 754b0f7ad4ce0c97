package T;

/**
 * The edit bar of a sheet view: the position box on the left, the splitter Z, and the field the
 * cell entry is edited in. The position box is as wide as the book view keeps.
 */
public class RF extends N.TI {
    private final KL view;
    /** The splitter between the position box and the entry field. */
    final P.RZ Z = new P.RZ();
    final P.RZ positionBox = new P.RZ();
    final P.RZ textField = new P.RZ();

    public RF(KL view, N.Z_2 adapter) {
        super(view, adapter);
        this.view = view;
    }

    KL getSheetView() {
        return view;
    }

    public P.UI getPalette() {
        return view.getPalette();
    }

    // The component the in-cell editor goes into.
    Object Z() {
        return getAdapter();
    }

    public void layoutView() {
        P.RZ client = new P.RZ();
        getClientRect(client);
        int width = Math.min(C(), client.width);
        positionBox.setBounds(client.x, client.y, width, client.height);
        Z.setBounds(client.x + width, client.y, 4, client.height);
        textField.setBounds(client.x + width + 4, client.y, Math.max(client.width - width - 4, 0), client.height);
        super.layoutView();
    }

    // Width of the position box.
    int C() {
        return view.getBookViewInfo().getEditBarPositionWidth();
    }

    void I(int width) {
        if (view.getBookViewInfo().setEditBarPositionWidth(width)) {
            layoutView();
            invalidate();
        }
    }

    // Back to the default width.
    void B() {
        if (view.getBookViewInfo().resetEditBarPositionWidth()) {
            layoutView();
            invalidate();
        }
    }
}
