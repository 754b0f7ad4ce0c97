package B;

public class YB
{
    private CI.OD valueArray;
    private int valueSize;

    YB(int valueSize)
    {
        this.valueArray = new CI.OD(plotValueClass == null ? (plotValueClass = loadClass("B.XB")) : plotValueClass);
        this.valueSize = valueSize;
    }

    public CI.OD getValueArray()
    {
        return this.valueArray;
    }

    public XB getValue(int index)
    {
        return (XB) valueArray.getObject(index);
    }

    public int getValueCount()
    {
        return valueArray.getSize();
    }

    /**
     * Appends by growing one slot with bClear set, which guarantees that getValue(oldSize) returns
     * a new record rather than null.
     */
    void I(double xValue, double yValue)
    {
        int oldSize = getValueCount();
        I(oldSize + 1, true, false);
        XB vals = getValue(oldSize);
        vals.setXValue(xValue);
        vals.setYValue(yValue);
    }

    /**
     * Nothing happens when size is unchanged. Only slots from the old size up to the new one are
     * filled, and only if they are null, so shrinking creates nothing.
     */
    void I(int size, boolean bClear, boolean bCompact)
    {
        int oldSize = getValueCount();
        if (oldSize != size)
        {
            valueArray.setSize(size, bCompact);
            if (bClear)
            {
                for (int i = oldSize; i < size; i++)
                if (valueArray.getObject(i) == null)
                    valueArray.setObject(i, new XB(valueSize));
            }
        }
    }

    public String toString()
    {
        return super.toString();
    }
    static Class plotValueClass;

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException exception)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }
}
