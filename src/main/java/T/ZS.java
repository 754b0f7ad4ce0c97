package T;

import CI.SI;

/**
 * The font group of a cell format.
 */
public class ZS extends P.Y_2 {
    public ZS(P.CI_2 book) {
        super(book);
    }

    protected ZS(ZS that, SI copyContext) {
        super(that, copyContext);
    }

    public CI.KB newInstance(SI copyContext) {
        return new ZS(this, copyContext);
    }
}
