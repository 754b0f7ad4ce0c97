package B;

/**
 * A 3D bar's point info: the bar runs down from its base when m_bReverseLayout is set.
 */
public class R_2 extends RI
{
    public boolean m_bReverseLayout;

    public R_2(RD seriesInfo)
    {
        super(seriesInfo);
    }
}
