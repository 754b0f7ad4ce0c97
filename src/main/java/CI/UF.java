package CI;

/**
 * An object that another object may be copied to, as the destination of copyTo.
 */
public interface UF
{
}
