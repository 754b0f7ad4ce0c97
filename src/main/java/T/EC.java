package T;

/**
 * The edit of a cell's entry: the text (A), with its font, runs, wrap and alignment, and the
 * text field it is edited in (the edit bar's, I, or the area laid over the cell, D). Z is set
 * when the edit began by typing, so that arrow keys end it; C when a '%' was put after the typed
 * number; B and D bound the reference inserted last.
 */
public class EC implements YF {
    private final SD controller;
    private final SD.SelectionState state;
    private final CI.R_2 text = new CI.R_2();
    private ZI.E_2 current;
    private ZI.D_2 area;
    private boolean active;
    private P.T_2 defaultFont;
    private P.T_2 font;
    private P.PI runs;
    private boolean wrap;
    private int horizontalAlignment = 1;
    private int verticalAlignment;

    ZI.E_2 I;
    boolean Z;
    boolean C;
    int B = -1;
    int D = -1;

    EC(SD controller) {
        this.controller = controller;
        state = controller.newSelectionState();
    }

    SD Z() {
        return controller;
    }

    SD.SelectionState E() {
        return state;
    }

    public boolean isCellEdit() {
        return true;
    }

    public ZI.D_2 getMFTextArea() {
        return area;
    }

    // ------------------------------------------------------------------------
    // Text.
    // ------------------------------------------------------------------------

    CI.R_2 A() {
        return text;
    }

    // Sets the entry; an edit that starts with a '%' after it notes that it was put there.
    void I(String entry) {
        text.init(entry);
        if (!active) {
            C = entry.endsWith("%");
        }
    }

    // Takes the text from the field it is edited in.
    void J() {
        if (current != null) {
            text.init(current.getText());
        }
    }

    // Whether the entry is a formula, as the field holds it now.
    boolean C() {
        String entry = current != null ? current.getText() : text.toString();
        return entry.startsWith("=");
    }

    // Selects characters in the field.
    void I(int start, int end) {
        if (current != null) {
            current.select(start, end);
        }
    }

    void I(boolean active) {
        this.active = active;
    }

    // ------------------------------------------------------------------------
    // Fields.
    // ------------------------------------------------------------------------

    ZI.E_2 I() {
        return current;
    }

    void I(ZI.E_2 control) {
        current = control;
    }

    /**
     * Moves the edit to the field, which takes the text; false when it is already there.
     */
    boolean Z(ZI.E_2 control) {
        if (control == current) {
            return false;
        }
        J();
        current = control;
        if (control != null) {
            control.setCheckedText(text.toString());
        }
        return true;
    }

    // Whether the edit is in the edit bar's field.
    boolean B() {
        return current != null && current == I;
    }

    ZI.D_2 D() {
        return area;
    }

    /**
     * Makes the area over the cell in the parent component; without a component there is none.
     */
    ZI.D_2 I(Object parent, int backgroundIndex) {
        area = controller.getAdapter().createTextArea(parent, backgroundIndex);
        if (area == null) {
            throw new IllegalStateException();
        }
        area.setCheckedText(text.toString());
        return area;
    }

    // The area over the cell is gone.
    void F() {
        if (current == area) {
            J();
            current = null;
        }
        area = null;
    }

    // ------------------------------------------------------------------------
    // Format of the text.
    // ------------------------------------------------------------------------

    void I(P.T_2 font) {
        defaultFont = font;
        this.font = font;
        runs = null;
    }

    void Z(P.T_2 font) {
        this.font = font != null ? font : defaultFont;
    }

    void I(P.PI runs) {
        this.runs = runs;
    }

    // The runs of the text; text in one font has its font as the only run.
    P.PI S() {
        if (runs != null) {
            return runs;
        }
        P.PI single = new P.PI();
        single.setFont(font);
        return single;
    }

    void Z(boolean wrap) {
        this.wrap = wrap;
    }

    // 1 left, 2 centre, 3 right.
    void I(int alignment) {
        horizontalAlignment = alignment;
    }

    // 0 top, 1 centre, 2 bottom.
    void Z(int alignment) {
        verticalAlignment = alignment;
    }
}
