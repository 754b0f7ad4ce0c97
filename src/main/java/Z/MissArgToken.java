/*
 * Carries no data, so copy makes a new instance and any two compare the same; Parser emits one for
 * each empty argument.
 */
package Z;

import CI.SI;

/** An omitted function argument (0x16). */
public class MissArgToken extends TC {
    public MissArgToken() {
        super(0x16);
    }

    public TC copy(final SI context) {
        return new MissArgToken();
    }

    public boolean same(final TC other) {
        return other instanceof MissArgToken;
    }
}
