package T;

/**
 * A press in the entry field of the edit bar starts the edit of the active cell there.
 */
class VF extends N.V_2 {
    VF(CompositeHitTester tester) {
        super(tester, (short) 0, false);
    }

    private RF bar() {
        return (RF) A.getView();
    }

    public boolean hit() {
        return bar().textField.contains(getX(), getY());
    }

    public boolean down() {
        SD controller = (SD) bar().getSheetView().getController();
        return controller.isEditing() || controller.startCellEdit(false, false, false, 0, null);
    }
}
