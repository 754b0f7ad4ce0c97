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

    /**
     * The list opens under the button in the component, its items worked out afresh: a choice
     * becomes the model's selection, closing it without one cancels.
     */
    public void onShow(int x, int y) {
        final ComboBoxShape.Model model = view.getComboBoxModel();
        model.recalc();
        javax.swing.JPopupMenu list = new javax.swing.JPopupMenu();
        for (int i = 1; i <= model.getNumItems(); i++) {
            final int item = i;
            list.add(model.getItemText(i, false).toString()).addActionListener(e -> choose(item));
        }
        list.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
            public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent e) {
            }

            public void popupMenuCanceled(javax.swing.event.PopupMenuEvent e) {
                view.m_fcv.m_ssView.getLock();
                try {
                    view.onCancel();
                } finally {
                    view.m_fcv.m_ssView.releaseLock();
                }
            }
        });
        P.QZ rect = view.getViewRect();
        list.show(((com.selnotia.BaseComponent) view.getAdapter()).getContainer(), rect.left, rect.bottom);
    }

    private void choose(int item) {
        view.m_fcv.m_ssView.getLock();
        try {
            // the choice goes to the linked cell at once, as a linked control's selection is read there
            view.getComboBoxModel().setSelection(item, true);
            onSelection();
            // A listener may apply the choice after the base, so the colour is set again after.
            view.getComboBoxModel().setUseSpecialColor(I());
        } finally {
            view.m_fcv.m_ssView.releaseLock();
        }
    }

    public void onCancel() {
        view.invalidate();
    }

    // The list closed on the model's selection, already applied (to the linked cell).
    public void onSelection() {
        ComboBoxShape.Model model = view.getComboBoxModel();
        model.setUseSpecialColor(I());
        view.m_bDown = false;
        view.invalidate();
    }
}
