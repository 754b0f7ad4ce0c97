package V;

/**
 * Drags a copy of the selected cells with the right mouse button: pressed on the frame of the
 * selection, the cells are copied to where the button is let go.
 */
public class H_2 extends T.XJ {
    public H_2(T.SD controller) {
        super(controller, (short) 30);
    }

    public boolean hit() {
        return getButton() == 3 && onFrame();
    }

    protected void drop(T.KL view, T.RG sel, T.GK src, T.EK dest) throws app.core.ResourceException {
        controller().getAction().copyRange(dest, new T.EK(src), (short) 15, false, (short) 7);
        sel.setSelection(dest.getRow1(), dest.getCol1(), dest.getRow2(), dest.getCol2());
    }
}
