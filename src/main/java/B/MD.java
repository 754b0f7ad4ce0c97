package B;

/**
 * What a chart view restores after it was put away: its scale.
 */
public class MD
{
    public final int m_iScale;

    public MD(int scale)
    {
        m_iScale = scale;
    }
}
