package app.core;

/**
 * A change to the book's structure (its sheets) that cannot be made.
 */
public class StructureException extends CI.MC
{
    public StructureException(EType type)
    {
        super(type);
    }
}
