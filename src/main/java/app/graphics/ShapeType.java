package app.graphics;

import app.core.ErrorTypeBase;

/**
 * The kind of a shape; the values are the codes ShapeUtils.getEShape takes (see ShapeTypes).
 */
public final class ShapeType extends ErrorTypeBase
{
    public ShapeType(short value)
    {
        super(value);
    }
}
