package app.graphics;

import CI.SI;

/**
 * Makes the records of a drawing's shapes, under the drawing's own index in the drawing group.
 */
public class HandleFactory extends RecordContainer
{
    // A drawing that takes its shape records from a handle factory.
    public interface Client
    {
    }

    HandleFactory(DrawingGroup owner, int index)
    {
        super(owner, index);
    }

    public ShapeRecord newShapeRecord()
    {
        return new ShapeRecord(getIdRegistry().nextTypeId(getIndex()), this);
    }

    /**
     * The copy is a new factory of the drawing group the context maps this one's group to, so the
     * records copied into it get a new index.
     */
    public HandleFactory makeDstCopyForClient(Client client, SI si)
    {
        DrawingGroup drawingGroup = (DrawingGroup)getOwner().getDstCopy(si);
        HandleFactory copy = drawingGroup.createHandleFactory(client);
        si.setDstCopy(this, copy);
        return copy;
    }
}
