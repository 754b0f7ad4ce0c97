package B;

import CI.KB;
import CI.SI;

/**
 * The up or down bars of a stock plot group.
 */
public class ZB extends P_2
{
    ZB(RB parent)
    {
        super(parent.J().chart);
    }

    protected ZB(ZB source, SI si)
    {
        super(source, si);
    }

    protected KB createCopy(SI si)
    {
        return new ZB(this, si);
    }
}
