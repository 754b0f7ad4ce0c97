/*
 * Wraps an FC that knows its TB owner: getChart returns the owner's chart, D marks the owner
 * changed, and copyFrom takes the owner from the reference map.
 */
package B;

public class WB extends FC
{
    private TB owner;

    WB(TB owner)
    {
        this.owner = owner;
    }

    protected WB(WB src, CI.SI referenceMap)
    {
        // This constructor leaves owner unset; copyFrom fills it in.
        super(src, referenceMap);
    }

    public CI.KB createCopy(CI.SI referenceMap)
    {
        return new WB(this, referenceMap);
    }

    public void copyFrom(CI.X_2 src, CI.SI referenceMap)
    {
        WB srcBase = (WB) src;
        super.copyFrom(src, referenceMap);
        this.owner = (TB) LZ.getDstCopy(srcBase.owner, referenceMap);
    }

    II_2 getChart()
    {
        return owner.chart;
    }

    void D()
    {
        owner.markChanged(true);
    }
}
