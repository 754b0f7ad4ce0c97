package CI;

/**
 * An operation that this kind of object does not support.
 */
public class NF extends RuntimeException
{
    public NF()
    {
    }
}
