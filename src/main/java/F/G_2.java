package F;

import P.I_2;
import P.Z_2;

/**
 * The brush and pen a 3D shape is painted with. A null brush or pen paints nothing.
 */
public class G_2 {
    private I_2 brush;
    private Z_2 pen;

    public void setBrush(I_2 brush) {
        this.brush = brush;
    }

    public void setPen(Z_2 pen) {
        this.pen = pen;
    }

    /**
     * Whether the fill is shaded by the scene light: any brush that paints something is.
     */
    public boolean isLightSourceFill() {
        return this.brush != null && !this.brush.isHollow();
    }

    /**
     * Applies the brush to the renderer's device context.
     */
    void I(Renderer3D r) {
        if (this.brush == null) {
            r.setNullFill();
        } else {
            r.getDC2().setFill(this.brush);
        }
    }

    /**
     * Applies the pen to the renderer's device context.
     */
    void Z(Renderer3D r) {
        if (this.pen == null) {
            r.setNullPen();
        } else {
            r.getDC2().setPen(this.pen);
        }
    }
}
