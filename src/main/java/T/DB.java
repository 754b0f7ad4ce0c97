package T;

import app.shape.ComboBoxShape;

/**
 * Listens to a drop-down control shown in a sheet view: the list opened, closed or an item
 * chosen. The base applies the choice to the control's model and shows in the button's colour
 * whether the list restricts anything (I()).
 */
public class DB {
    private final ComboBoxShape.View view;

    public DB(ComboBoxShape.View view) {
        this.view = view;
    }

    public ComboBoxShape.View getView() {
        return view;
    }

    // Whether the control's choice restricts what is shown; the base never does.
    protected boolean I() {
        return false;
    }

    // The list opens: its items are worked out afresh.
    public void onShow(int x, int y) {
        view.getComboBoxModel().recalc();
    }

    public void onCancel() {
        view.invalidate();
    }

    // The list closed on the model's selection, which is applied (to the linked cell).
    public void onSelection() {
        ComboBoxShape.Model model = view.getComboBoxModel();
        model.setSelection(model.getSelection(), true);
        model.setUseSpecialColor(I());
        view.m_bDown = false;
        view.invalidate();
    }
}
