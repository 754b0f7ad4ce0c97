package T;

/**
 * The public interface of a sheet.
 */
public interface DH {
}
