package app.graphics;

import app.core.ResourceException;

public class ShapeException extends ResourceException
{
    // The call needs a range of exactly one shape.
    public static final EType eNotSupportedByShapeRange = new EType(null, 0);
    // The call needs shapes that are not in a group.
    public static final EType eNotSupportedByGroupedShape = new EType(null, 0);

    public ShapeException(EType type)
    {
        super(type);
    }
}
