package B;

/**
 * The controller of a chart view: the mouse selects and drags the chart's parts through the
 * chart's mouse tracker.
 */
public class AI extends N.SI implements S.E_2
{
    private final YC mouser;

    public AI(OF view)
    {
        super(view);
        mouser = new YC(view, this);
    }

    protected boolean I(N.V_2[] hit)
    {
        if (super.I(hit))
            return true;
        if (mouser.hit())
        {
            hit[0] = mouser;
            return true;
        }
        return false;
    }
}
