package T;

/**
 * The target that a refreshed data source writes its records into.
 */
public interface YB {
}
