package app.graphics;

import CI.KB;
import CI.SI;
import S.DB;

/**
 * A shape of a preset outline (see ShapeTypeConstants).
 */
public class AutoShapeImpl extends DB
{
    public AutoShapeImpl(ShapeContainer container, ClientAnchor anchor, short type)
    {
        super(container, anchor, (short)1);
        m_eShape = type;
    }

    protected AutoShapeImpl(AutoShapeImpl source, SI si)
    {
        super(source, si);
    }

    protected KB createCopy(SI si)
    {
        return new AutoShapeImpl(this, si);
    }
}
