package T;

/**
 * A source range for a pivot table that is too small: it needs a row of field names and at least
 * one record.
 */
public class CA extends CI.MC {
    public CA() {
        super();
    }
}
