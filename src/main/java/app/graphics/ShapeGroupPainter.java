/*
 * Paints a group shape by handing each child view to that child's own painter; the start and end
 * hooks do nothing.
 */
package app.graphics;

import S.GB;
import S.P_2;
import P.L_2;
import S.SZ;

public class ShapeGroupPainter extends P_2
{
    ShapeGroupPainter(ShapeParent parent)
    {
        super(parent);
    }
    
    protected void onPaintStart(L_2 graphics, GB view) {}
    
    // Paints every child view of the group with its own painter.
    protected void paint(L_2 graphics, GB view)
    {
        // The view is cast to SZ to reach its children, a linked chain walked through getNext
        // until it reaches null.
        GB child = ((SZ)view).getFirstShapeView();
        
        while (child != null)
        {
            P_2 painter = child.getShapePainter();
            painter.paintView(graphics, child);
            child = child.getNext();
        }
    }
    
    protected void onPaintEnd(L_2 graphics, GB view) {}
}
