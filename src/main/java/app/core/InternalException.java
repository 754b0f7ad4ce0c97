package app.core;

/**
 * A state that the code never expects to reach.
 */
public class InternalException extends RuntimeException
{
    public InternalException()
    {
    }
}
