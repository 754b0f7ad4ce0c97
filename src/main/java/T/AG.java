package T;

/**
 * A region of one or more areas on a sheet.
 */
public class AG {
}
