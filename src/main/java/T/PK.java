package T;

import app.shape.TextFrame;

/**
 * The edit of a text box shape's text in a text area laid over the view.
 */
public class PK implements YF {
    private final SD controller;
    private TextFrame frame;
    private ZI.D_2 area;

    PK(SD controller) {
        this.controller = controller;
    }

    public boolean isCellEdit() {
        return false;
    }

    public ZI.D_2 getMFTextArea() {
        return area;
    }

    boolean isEditing(TextFrame frame) {
        return this.frame != null && this.frame == frame;
    }

    boolean isEditing(ZI.B_2 component) {
        return area != null && area == component;
    }

    /**
     * Starts the edit of the text in an area at the bounds (pixels); without a component to make
     * the area in there is no edit.
     */
    void startEdit(TextFrame frame, P.QZ bounds) {
        endEdit(true);
        KL view = controller.getSSView();
        area = controller.getAdapter().createTextArea(null, 0);
        if (area == null) {
            return;
        }
        this.frame = frame;
        area.setCheckedText(frame.getText());
        setEditorBounds(bounds);
        view.add(area.getNativeComponent(), true, 3);
        view.I(this);
        area.requestFocus();
    }

    void setEditorBounds(P.QZ bounds) {
        if (area != null) {
            area.setBounds(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());
        }
    }

    // Ends the edit, keeping the text when asked.
    void endEdit(boolean commit) {
        if (area == null) {
            return;
        }
        KL view = controller.getSSView();
        if (commit) {
            frame.getMFText().getCharBuffer().init(area.getText());
            view.getBook().modified(true);
        }
        view.remove(area.getNativeComponent(), true);
        view.I((YF) null);
        area = null;
        frame = null;
    }
}
