package B;

public class YD extends CI.JD
{
    public WB m_dropLines;
    public WB m_highLowLines;
    public ZB m_upBars;
    public ZB m_downBars;
    public boolean m_bOpenCloseBarsVisible;
    private RB parent;

    YD(RB parent)
    {
        this.parent = parent;
        // getTB reads parent, so parent must be assigned before the line objects are built.
        TB tb = getTB();
        this.m_dropLines = new WB(tb);
        this.m_highLowLines = new WB(tb);
        this.m_upBars = new ZB(this.parent);
        this.m_downBars = new ZB(this.parent);
    }

    protected YD(YD src, CI.SI referenceMap)
    {
        super(src, referenceMap);
    }

    public CI.KB newInstance(CI.SI referenceMap)
    {
        return new YD(this, referenceMap);
    }

    public void copy(CI.X_2 src, CI.SI referenceMap)
    {
        YD srcStock = (YD) src;
        // The four sub-objects are cloned with the shared map, and parent is resolved through
        // LZ.getDstCopy after super.copy.
        this.m_dropLines = (WB) LZ.clone(srcStock.m_dropLines, referenceMap);
        this.m_highLowLines = (WB) LZ.clone(srcStock.m_highLowLines, referenceMap);
        this.m_upBars = (ZB) LZ.clone(srcStock.m_upBars, referenceMap);
        this.m_downBars = (ZB) LZ.clone(srcStock.m_downBars, referenceMap);
        this.m_bOpenCloseBarsVisible = srcStock.m_bOpenCloseBarsVisible;
        super.copy(src, referenceMap);
        this.parent = (RB) LZ.getDstCopy(srcStock.parent, referenceMap);
    }

    public boolean isOpenCloseBarsVisible()
    {
        return this.m_bOpenCloseBarsVisible;
    }

    public void setOpenCloseBarsVisible(boolean open)
    {
        // Only a real change does anything. Turning bars on calls B() on both bar sets before the
        // parent is told, and turning them off leaves the bars as they are.
        if (this.m_bOpenCloseBarsVisible != open)
        {
            this.m_bOpenCloseBarsVisible = open;
            if (open)
            {
                this.m_upBars.B();
                this.m_downBars.B();
            }
            clone(true);
        }
    }

    final TB getTB()
    {
        return parent.J();
    }

    void I()
    {
        m_dropLines.B();
        m_highLowLines.B();
        m_upBars.init(false);
        m_downBars.init(false);
        m_bOpenCloseBarsVisible = false;
    }

    /**
     * Copies nothing; it forwards the redraw flag to parent.C.
     */
    void clone(boolean redraw)
    {
        parent.C(redraw);
    }

    boolean Z()
    {
        return m_bOpenCloseBarsVisible || m_highLowLines.isVisible() || m_dropLines.isVisible();
    }
}
