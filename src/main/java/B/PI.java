package B;

/**
 * The style of a data label: which parts show (bits: 1 series name, 2 category, 4 value, 8
 * percentage, 16 bubble size), where it sits (LI positions, 0 for the default) and the separator
 * between parts. The label shows those parts unless its label has text of its own.
 */
public class PI
{
    public short m_sType;
    public short m_sPosition;
    public String m_separator;
    public MI I;

    PI(MI owner)
    {
        I = owner;
    }

    public boolean equalsSeparator(String separator)
    {
        return m_separator == null ? separator == null : m_separator.equals(separator);
    }

    public short getPosition()
    {
        return m_sPosition;
    }

    public boolean isAutoText()
    {
        return !I.hasLabel() || I.getLabelImpl().getText() == null;
    }

    /**
     * Bars and pies put labels at the outer end, lines and points to the right, areas in the
     * middle.
     */
    public short getDefaultPosition()
    {
        switch (I.getSeries().getType())
        {
            case 0:
            case 4:
            case 6:
            case 7:
            case 10:
                return 1;
            case 2:
            case 3:
                return 3;
            default:
                return 8;
        }
    }

    void copy(PI style)
    {
        m_sType = style.m_sType;
        m_sPosition = style.m_sPosition;
        m_separator = style.m_separator;
    }
}
