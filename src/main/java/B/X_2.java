/*
 * Category-axis scale of type 0 that adds a cross-between flag and a label offset to UD. copy and
 * init copy both fields and then defer to the superclass, and Z resets them to true and 100.
 * Crossing between shifts values by half a division through I().
 */
package B;

public class X_2 extends UD
{
    public boolean m_bCrossBetween;
    public short m_sLabelOffset;

    X_2(D_2 owner)
    {
        super(owner);
    }

    protected X_2(X_2 src, CI.SI referenceMap)
    {
        super(src, referenceMap);
    }

    public CI.KB newInstance(CI.SI referenceMap)
    {
        return new X_2(this, referenceMap);
    }

    public void copy(CI.X_2 src, CI.SI referenceMap)
    {
        X_2 srcScale = (X_2) src;
        this.m_bCrossBetween = srcScale.m_bCrossBetween;
        this.m_sLabelOffset = srcScale.m_sLabelOffset;
        super.copy(src, referenceMap);
    }

    /**
     * K() turns crossing between off outright. Otherwise it is on when the flag is set, or when
     * the axis returned by D() does not use cross-between.
     */
    public boolean doCrossBetween()
    {
        if (K())
            return false;
        return m_bCrossBetween || !D().usesCrossBetween();
    }

    public int getExtendedValueCount()
    {
        return II_2.Z(G().getMaxTrendLineValue(true));
    }

    /**
     * The intersection is capped at major divisions + 1, then made zero-based. With 4 divisions
     * and an intersection of 7, the cap gives 5 and the result is 4.
     */
    public double getIntersectionForLayout()
    {
        double value = m_dIntersection;
        int valueMax = getMajorDivisionsForLayout() + 1;
        if (m_bCrossMax || m_dIntersection > valueMax)
            value = valueMax;
        return value - 1;
    }

    public short getType()
    {
        return 0;
    }

    public boolean isCrossBetween() throws app.core.ResourceException
    {
        return this.m_bCrossBetween;
    }

    public void setCrossBetween(boolean bCrossBetween) throws app.core.ResourceException
    {
        // I(true) runs only on a real change.
        if (this.m_bCrossBetween != bCrossBetween)
        {
            this.m_bCrossBetween = bCrossBetween;
            I(true);
        }
    }

    /**
     * value is truncated to int before the check, so 2.9 is checked as 2.
     */
    boolean I(double value)
    {
        return LZ.checkCategoryScaleValue((int) value);
    }

    public int getDefaultIntersection()
    {
        return 1;
    }

    double I()
    {
        return doCrossBetween() ? 0.5 : 0.0;
    }

    public void Z()
    {
        super.Z();

        m_bCrossBetween = true;
        m_sLabelOffset = 100;
    }

    public int getOffset()
    {
        return m_sLabelOffset;
    }

    public void setOffset(int offset)
    {
        // Offsets outside the short range wrap when cast.
        m_sLabelOffset = (short) offset;
        Z(false);
    }

    public void init(X_2 src)
    {
        super.init(src);
        this.m_bCrossBetween = src.m_bCrossBetween;
        this.m_sLabelOffset = src.m_sLabelOffset;
    }
}
