/*
 * Fixed-size numeric record for one plotted point held in FZ slots: slot 0 is Y, slot 1 is X and
 * slot 2 is the extra value.
 */
package B;

import CI.FZ;

public class XB extends FZ
{
    XB(int size)
    {
        setSize(size, true);
    }

    /**
     * This record cannot be duplicated: newInstance and copy always throw
     * UnsupportedOperationException.
     */
    public CI.KB newInstance(CI.SI referenceMap)
    {
        throw new UnsupportedOperationException();
    }

    public void copy(CI.X_2 src, CI.SI referenceMap)
    {
        throw new UnsupportedOperationException();
    }

    public double getExtraValue()
    {
        return getValue(2);
    }

    public double getXValue()
    {
        return getValue(1);
    }

    public double getYValue()
    {
        return getValue(0);
    }

    void setExtraValue(double v)
    {
        setValue(2, v);
    }

    void setXValue(double v)
    {
        setValue(1, v);
    }

    void setYValue(double v)
    {
        setValue(0, v);
    }
}
