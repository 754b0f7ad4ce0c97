package app.graphics;

import CI.SI;
import S.DB;

/**
 * A form control placed as a shape.
 */
public abstract class FormControlImpl extends DB
{
    protected FormControlImpl(ShapeContainer container, ClientAnchor anchor)
    {
        super(container, anchor, (short)2);
    }

    protected FormControlImpl(FormControlImpl source, SI si)
    {
        super(source, si);
    }
}
