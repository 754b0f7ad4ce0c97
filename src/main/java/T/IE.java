/*
 * Drags horizontally within RF's Z region. down stores the start x and the value of C(). move
 * passes that value plus the x travel, floored at 0, to I. A double-click calls B().
 */
package T;

/**
 * Mouse handler that drags a view's offset horizontally.
 */
class IE extends N.V_2 implements ZD {
    IE(CompositeHitTester sr) {
        super(sr, (short)3, true);
    }

    public boolean hit() {
        CompositeHitTester r = (CompositeHitTester)A;
        return ((RF)getView()).Z.contains(getX(), getY());
    }

    public boolean down() {
        startX=getX();
        startOffset = ((RF) getView()).C();
        return true;
    }

    public boolean dblClk() {
        ((RF)getView()).B();
        return true;
    }

    public boolean move() {
        ((RF)getView()).I(Math.max(startOffset + (getX() - startX), 0));
        return true;
    }

    private int startX;
    private int startOffset;
}
