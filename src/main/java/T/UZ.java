package T;

/**
 * Tracks where the row and column references of an unparsed formula stand in its text.
 */
public interface UZ {
}
