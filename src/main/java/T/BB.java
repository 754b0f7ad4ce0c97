package T;

import app.shape.ComboBoxShape;
import CI.SI;

/**
 * The list handler of a drop-down control: what its list holds and which item is selected. This
 * one takes everything from the control's own model (its range and linked cell); other handlers
 * fill the list themselves.
 */
public class BB extends CI.JD {
    protected ComboBoxShape.Model model;
    // The kind of list: 0 the control's own range; the pivot's page-field buttons set 1.
    protected short type;

    public BB(ComboBoxShape.Model model) {
        this.model = model;
    }

    // A copy belongs to the model the context copies the source's model to.
    public CI.KB newInstance(SI copyContext) {
        return new BB((ComboBoxShape.Model)CI.JC.getDstCopy(model, copyContext));
    }

    public CI.R_2 getItemText(int i, boolean fApply) {
        return model.superGetItemText(i, fApply);
    }

    public int getMaxLines() {
        return model.superGetMaxLines();
    }

    public int getMinWidth() {
        return model.superGetMinWidth();
    }

    public int getNumItems() {
        return model.superGetNumItems();
    }

    public int getSelection() {
        return model.superGetSelection();
    }

    public void recalc() {
        model.superRecalc();
    }

    public void setSelection(int selection, boolean fApply) {
        model.superSetSelection(selection, fApply);
    }

    public void setType(short type) {
        this.type = type;
    }
}
