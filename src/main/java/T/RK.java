package T;

import S.PB;

/** Helper that visits all formulas of the shapes in all drawings. */
public class RK implements UK {
    PB pb;
    public RK(final PB pb)
    {
        this.pb = pb;
        UI.fromDrawingGroupClient(pb.getDrawingGroup().m_client).I(this);
    }
    public void visitAllFormulas(final boolean imm, final boolean param, final boolean lock, final short sc_xx) throws InterruptedException
    {
        // Nothing is visited unless imm is true; indexes run from last down to 0, skipping null
        // shapes and null m_cd.
        if (!imm)
            return;
        int j=pb.getDrawingCount();
        while (j-->0)
        {
            app.graphics.ShapeContainer d=pb.getDrawing(j);
            int i=d.getPatriarchGroupShape().m_shapes.getSize();
            while (i-->0)
            {
                Object o=d.getPatriarchGroupShape().m_shapes.getObject(i);
                if (o != null)
                {
                    XC cd = ((S.DB)o).m_cd;
                    if (cd != null)
                        cd.I(sc_xx);
                }
            }
        }
    }
    public void die()
    {
        UI.fromDrawingGroupClient(pb.getDrawingGroup().m_client).Z(this);
    }
}
