package T;

/**
 * A press in the position box of the edit bar shows the active cell in the sheet view.
 */
class WF extends N.V_2 {
    WF(CompositeHitTester tester) {
        super(tester, (short) 0, false);
    }

    private RF bar() {
        return (RF) A.getView();
    }

    public boolean hit() {
        return bar().positionBox.contains(getX(), getY());
    }

    public boolean down() {
        bar().getSheetView().showActiveCell();
        return true;
    }
}
