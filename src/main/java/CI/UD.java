package CI;

/**
 * The object a loaded setting is meant for, passed along with the values a reader loads; the
 * receivers that take one do not need it.
 */
public interface UD
{
}
