package F;

import CI.JD;

/**
 * Base of everything a 3D scene sorts by depth and draws in passes.
 */
public abstract class F_2 extends JD {
    /**
     * View distance used for depth sorting; larger values are farther from the viewer.
     */
    public float C;

    public abstract void drawPrimary(Renderer3D d);

    public abstract void drawSecondary(Renderer3D d);
}
