/*
 * Wraps a short auto-shape code; ShapeContainer.API.addShape reads it back through getValue.
 */
package app.graphics;

import app.core.ErrorTypeBase;

public final class AutoShapeType extends ErrorTypeBase
{
    public AutoShapeType(short value)
    {
        super(value);
    }
}
