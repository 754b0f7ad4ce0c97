package B;

import CI.KB;
import CI.SI;

/**
 * The walls or the floor of a 3D plot.
 */
public class VF extends P_2
{
    VF(II_2 chart)
    {
        super(chart);
    }

    protected VF(VF source, SI si)
    {
        super(source, si);
    }

    protected KB createCopy(SI si)
    {
        return new VF(this, si);
    }
}
