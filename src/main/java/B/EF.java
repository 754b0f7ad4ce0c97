package B;

import P.L_2;

/**
 * A trend line as drawn: the segments between the points where its curve was evaluated.
 */
class EF extends XZ
{
    AF I;
    private final M_2 owner;

    EF(M_2 owner)
    {
        super(owner.m_painter, 1073741830, (short) 22, false, true);
        this.owner = owner;
    }

    void I(AF trendLine)
    {
        I = trendLine;
        setItem(new FC(owner.getChart()));
        getSelectionItem().setVisible(true);
    }

    // Makes room for the segments between the evaluated points.
    void I(int segmentCount, int evaluatedPoints)
    {
        setSegmentCount(segmentCount);
    }

    void Z(int index, int x1, int y1, int x2, int y2)
    {
        setSegment(index, x1, y1, x2, y2);
    }

    void I(L_2 dc, ND sel)
    {
        render(dc, sel);
    }

    public Object getSelectedItem()
    {
        return I;
    }
}
