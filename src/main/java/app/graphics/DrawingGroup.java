package app.graphics;

import CI.FJ;
import CI.S_2;
import CI.SI;
import P.UI;
import app.core.LoadContext;
import app.core.LockableGroup;
import core.UndoTarget;

/**
 * The drawings of a book: their indexes and shape ids, the lock, the palette their colours refer
 * to, and a layout count that views compare to see whether shapes have changed.
 */
public class DrawingGroup extends FJ implements FontManager, UndoTarget
{
    // The subset of a copy context that copies only the drawings of the objects.
    public static final Object COPY_SUBSET = new Object();

    private final LockableGroup group;
    private final UI palette;
    private final S_2 drawings = new S_2(ShapeContainer.class);
    private final RecordContainer.IdRegistry idRegistry = new RecordContainer.IdRegistry();
    private int lastIndex;
    private int layoutCount;
    private SI nullCopyInfo;

    public DrawingGroup(LockableGroup group, UI palette)
    {
        this.group = group;
        this.palette = palette;
    }

    // Drawing indexes start at 1.
    public HandleFactory createHandleFactory(HandleFactory.Client client)
    {
        return new HandleFactory(this, ++lastIndex);
    }

    public HandleFactory loadHandleFactory(ShapeContainer drawing, int drawingId, LoadContext context)
    {
        lastIndex = Math.max(lastIndex, drawingId);
        return new HandleFactory(this, drawingId);
    }

    // A record read from a file keeps the type part of its id under the factory's index.
    public ShapeRecord createShapeRecord(HandleFactory factory, int id, LoadContext context)
    {
        return new ShapeRecord(id & 1023, factory);
    }

    public void addDrawing(ShapeContainer drawing)
    {
        drawings.add(drawing);
    }

    public boolean containsDrawing(ShapeContainer drawing)
    {
        return drawings.contains(drawing);
    }

    public void removeDrawing(ShapeContainer drawing)
    {
        drawings.remove(drawing);
    }

    public void getLock()
    {
        group.getLock();
    }

    public void releaseLock()
    {
        group.releaseLock();
    }

    public void invalidateLayout()
    {
        ++layoutCount;
    }

    public int getLayoutCount()
    {
        return layoutCount;
    }

    /**
     * The same context comes back, reset, on every call, so a caller must be done with the previous
     * one before asking again.
     */
    public SI getNullCopyInfo()
    {
        if (nullCopyInfo == null)
        {
            nullCopyInfo = new SI();
        }
        else
        {
            nullCopyInfo.reset();
        }

        return nullCopyInfo;
    }

    public UndoTarget getUndoTarget()
    {
        return this;
    }

    public LockableGroup getGroup()
    {
        return group;
    }

    public UI getPalette()
    {
        return palette;
    }

    RecordContainer.IdRegistry getIdRegistry()
    {
        return idRegistry;
    }
}
