package N;

/**
 * Base of the views a component adapter shows.
 */
public abstract class TI {
    public abstract P.UI getPalette();
}
