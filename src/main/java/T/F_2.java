package T;

import CI.SI;

/**
 * Base of the view settings a book keeps per window.
 */
public abstract class F_2 extends CI.FJ {
    protected F_2() {
    }

    protected F_2(F_2 src, SI ctx) {
        super(src, ctx);
    }
}
