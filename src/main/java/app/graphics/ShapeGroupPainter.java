package app.graphics;

import P.L_2;
import S.SZ;

public class ShapeGroupPainter extends ShapePainter
{
    ShapeGroupPainter(ShapeParent parent)
    {
        super(parent);
    }
    
    /**
     * A group needs no setup of its own before painting its children.
     */
    void onPaintStart(L_2 graphics, ShapeView view) {}
    
    // Paints every child view of the group with its own painter.
    void paint(L_2 graphics, ShapeView view)
    {
        // view must be a ShapeViewContainer. Children are painted first to last, and an empty
        // group paints nothing.
        ShapeView child = ((SZ)view).getFirstShapeView();
        
        while (child != null)
        {
            ShapePainter painter = child.getShapePainter();
            painter.paintView(graphics, child);
            child = child.getNext();
        }
    }
    
    void onPaintEnd(L_2 graphics, ShapeView view) {}
}
