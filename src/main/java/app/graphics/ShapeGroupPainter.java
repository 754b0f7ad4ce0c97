package app.graphics;

public class ShapeGroupPainter extends ShapePainter
{
    ShapeGroupPainter(ShapeParent parent)
    {
        super(parent);
    }
    
    /**
     * A group needs no setup of its own before painting its children.
     */
    void onPaintStart(BaseGraphics graphics, ShapeView view) {}
    
    // Paints every child view of the group with its own painter.
    void paint(BaseGraphics graphics, ShapeView view)
    {
        // view must be a ShapeViewContainer. Children are painted first to last, and an empty
        // group paints nothing.
        ShapeView child = ((ShapeViewContainer)view).getFirstShapeView();
        
        while (child != null)
        {
            ShapePainter painter = child.getShapePainter();
            painter.paintView(graphics, child);
            child = child.getNext();
        }
    }
    
    void onPaintEnd(BaseGraphics graphics, ShapeView view) {}
}
