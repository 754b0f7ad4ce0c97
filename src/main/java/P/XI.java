package P;

/**
 * Listens to changes of a palette's colours.
 */
public interface XI {
    void modified(WI change);
}
