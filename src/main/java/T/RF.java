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
        textField.setBounds(client.x + width + 4, client.y + 2, Math.max(client.width - width - 6, 0), Math.max(client.height - 4, 0));
        super.layoutView();
    }

    /**
     * Paints the band: the position box with the active cell's reference, and the frame of the
     * entry field, which the component lays over it.
     */
    public void paint(P.L_2 dc, int x, int y, int width, int height) {
        P.RZ client = new P.RZ();
        getClientRect(client);
        dc.setFill(XA.HEADER);
        dc.fillRect(client.x, client.y, client.width, client.height);
        dc.setFill(XA.WINDOW);
        dc.fillRect(positionBox.x + 2, positionBox.y + 2, positionBox.width - 4, positionBox.height - 4);
        dc.setPen(XA.HEADER_LINE);
        dc.frameRect(positionBox.x + 1, positionBox.y + 1, positionBox.width - 2, positionBox.height - 2);
        dc.frameRect(textField.x - 1, textField.y - 1, textField.width + 2, textField.height + 2);
        CI.R_2 ref = new CI.R_2();
        WS.formatRCNr(view.getActiveRow(), view.getActiveCol(), false, false, ref);
        char[] chars = ref.toString().toCharArray();
        dc.setScale(100);
        dc.setFont(view.getBook().getDefaultFont());
        dc.setTextColor(XA.TEXT);
        dc.drawText(chars, 0, chars.length, positionBox.x + 6,
                positionBox.y + (positionBox.height - dc.getTextHeight()) / 2 + dc.getTextAscent());
        super.paint(dc, x, y, width, height);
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
