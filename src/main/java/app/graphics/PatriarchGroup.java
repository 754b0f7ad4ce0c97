package app.graphics;

import CI.KB;
import CI.MC;
import CI.S_2;
import CI.SI;
import CI.X_2;
import S.DB;
import S.GB;
import S.P_2;
import S.SZ;
import app.core.EncryptionException;
import app.core.ResourceException;

/**
 * A group of shapes; a drawing's top group (its patriarch) has no parent. The list order is the
 * z-order: index 0 is at the back. A group's anchor is the union of its shapes' anchors when they
 * were grouped; the shapes keep their own anchors.
 */
public class PatriarchGroup extends DB
{
    public final S_2 m_shapes = new S_2(DB.class);

    public PatriarchGroup(ShapeContainer container, PatriarchGroup parent)
    {
        super(container, null, (short)4);
        m_parent = parent;
    }

    public PatriarchGroup(ShapeContainer container)
    {
        this(container, null);
    }

    protected PatriarchGroup(PatriarchGroup source, SI si)
    {
        super(source, si);
    }

    protected KB createCopy(SI si)
    {
        return new PatriarchGroup(this, si);
    }

    protected void copyFrom(X_2 source, SI si)
    {
        super.copyFrom(source, si);
        m_shapes.copy(((PatriarchGroup)source).m_shapes, si);

        for (int i = 0; i < getShapeCount(); ++i)
        {
            getShapeImpl(i).m_parent = this;
        }
    }

    // The client hears of shapes that reach the top level.
    public void addShape(DB shape, int index)
    {
        m_shapes.insert(index, shape);
        shape.m_parent = this;

        if (this == m_dg.getPatriarchGroupShape())
        {
            m_dg.getClient().onAddShape(shape);
        }
    }

    // Puts a top-level shape last in this group and widens the group's anchor to take it in.
    public void addShape(DB shape, ExtendedFeatures extendedFeatures)
    {
        m_shapes.add(shape);
        shape.m_parent = this;
        ClientAnchor anchor = shape.getClientAnchorReadOnly();

        if (m_anchor == null)
        {
            m_anchor = (ClientAnchor)anchor.clone(m_dg.m_dgg.getNullCopyInfo());
        }
        else
        {
            m_anchor.union(anchor);
        }

        m_dg.getClient().onGroupShape(shape);
    }

    public DB getShapeImpl(int index)
    {
        return (DB)m_shapes.getObject(index);
    }

    public ShapeApi getShape(int index)
    {
        return getShapeImpl(index).getAPI();
    }

    public int getShapeCount()
    {
        return m_shapes.getSize();
    }

    public int findShapeIndexWithException(DB shape) throws MC
    {
        int index = m_shapes.find(shape);

        if (index < 0)
        {
            throw new MC();
        }

        return index;
    }

    public int getZOrderPosition(DB shape) throws ResourceException
    {
        return findShapeIndexWithException(shape);
    }

    /**
     * Moves the shape within this group and returns its new index. Forward and backward stop at
     * the ends.
     */
    public short setZOrder(DB shape, ZOrderValue position) throws MC
    {
        int index = findShapeIndexWithException(shape);
        int target;

        if (position == ShapeApi.eBringToFront)
        {
            target = getShapeCount() - 1;
        }
        else if (position == ShapeApi.eSendToBack)
        {
            target = 0;
        }
        else if (position == ShapeApi.eBringForward)
        {
            target = Math.min(index + 1, getShapeCount() - 1);
        }
        else if (position == ShapeApi.eSendBackward)
        {
            target = Math.max(index - 1, 0);
        }
        else
        {
            throw new MC();
        }

        m_shapes.delete(index, 1);
        m_shapes.insert(target, shape);
        return (short)target;
    }

    /**
     * The shapes take the group's place in its parent, in their order, and share a new regroup id
     * that remembers the group's own. The group itself goes from the drawing.
     */
    public void ungroupShapes(ExtendedFeatures extendedFeatures) throws EncryptionException, ResourceException
    {
        if (m_parent == null)
        {
            return;
        }

        m_dg.getClient().checkAllowChanges(this);
        PatriarchGroup parent = m_parent;
        int index = parent.findShapeIndexWithException(this);
        short regroupID = m_dg.addRegroupItem(m_regroupID);
        m_dg.detachShape(this, true);
        parent.m_shapes.delete(index, 1);

        for (int i = 0; i < getShapeCount(); ++i)
        {
            DB shape = getShapeImpl(i);
            shape.m_regroupID = regroupID;
            parent.m_shapes.insert(index + i, shape);
            shape.m_parent = parent;

            if (parent == m_dg.getPatriarchGroupShape())
            {
                m_dg.getClient().onUngroupShape(shape);
            }
        }

        m_shapes.clear();
        m_dg.invalidateObjLayout();
        m_dg.setModified();
    }

    protected void detachChildren()
    {
        for (int i = 0; i < getShapeCount(); ++i)
        {
            DB shape = getShapeImpl(i);

            if (shape instanceof PatriarchGroup)
            {
                ((PatriarchGroup)shape).detachChildren();
            }

            m_dg.detachShape(shape, true);
        }
    }

    /**
     * Registers the ids of all shapes in the group, nested ones too, so ids handed out later stay
     * clear of them; records made by copying are not registered when they are made.
     */
    public void setRefCounts(DrawingGroup drawingGroup)
    {
        for (int i = 0; i < getShapeCount(); ++i)
        {
            DB shape = getShapeImpl(i);
            drawingGroup.getIdRegistry().register(shape.getID());

            if (shape instanceof PatriarchGroup)
            {
                ((PatriarchGroup)shape).setRefCounts(drawingGroup);
            }
        }
    }

    public GB createView()
    {
        return new SZ();
    }

    public P_2 createPainter(ShapeParent parent)
    {
        return new ShapeGroupPainter(parent);
    }
}
