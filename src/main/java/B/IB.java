/*
 * Holds the number format part of a chart format: a value format and a flag for following the data
 * source. Each setter also marks its property as defined, so isDefined can tell set values from
 * defaults.
 */
package B;

import CI.GS;
import CI.MC;

/**
 * The number format part of a chart format: the value format and whether it follows the data.
 */
public class IB extends CI.MZ
{
    public static final EProperty eLinked = new EProperty();
    public static final EProperty eFormat = new EProperty();

    private GS valueFormat;
    private boolean linked;

    IB(HZ owner)
    {
        super(owner);
    }

    public boolean isDefined()
    {
        // Defaults cannot show this, since false and null are also the values a setter may store.
        return isDefineProp(eLinked) || isDefineProp(eFormat);
    }

    public boolean isLinkedToDataSource()
    {
        return linked;
    }

    public void setLinkedToDataSource(boolean linked)
    {
        this.linked = linked;
        setDefineProp(eLinked, true);
    }

    public GS getValueFormatObject()
    {
        return valueFormat;
    }

    public void setValueFormat(GS valueFormat)
    {
        this.valueFormat = valueFormat;
        setDefineProp(eFormat, true);
    }

    public void validateProperty(CI.LZ.EProperty property) throws MC
    {
        // Keys of other format parts, such as the text style's, are refused with MC.
        if (!(property instanceof IB.EProperty))
            throw new MC();
    }

    public static final class EProperty extends CI.LZ.EProperty
    {
        private static int count = 0;

        public int getNextPosition()
        {
            return count++;
        }
    }
}
