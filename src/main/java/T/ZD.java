package T;

/**
 * Marks the classes of the spreadsheet view and its API.
 */
public interface ZD {
}
