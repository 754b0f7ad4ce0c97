package T;

import CI.JD;
import CI.KB;
import CI.SI;
import CI.X_2;

/**
 * An item of a row and column page list: a pair of indexes.
 */
public class HE extends JD {
    private int first;
    private int second;

    public HE(final int first, final int second) {
        this.first = first;
        this.second = second;
    }

    public KB newInstance(final SI si) {
        return new HE(first, second);
    }

    public void copy(final X_2 source, final SI si) {
        first = ((HE)source).first;
        second = ((HE)source).second;
    }
}
