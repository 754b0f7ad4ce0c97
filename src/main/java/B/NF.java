/*
 * Computes and holds a numeric value-axis scale (minimum, maximum, major and minor units), linear
 * or base-10 logarithmic, and derives each auto-flagged value from the data extremes. Setters
 * check input through clampToScale and then call I(false), which clears scaleComputed; validate
 * later recomputes lazily through scaleLinear or scaleLogarithmic, and updateValues then walks the
 * shared tick cursor to fill the main level and the minor value list. Bounds and units are stored
 * in axis space, as log10 exponents when logarithmic, and every getter converts them back with
 * fromAxisValue. loadDataRange reads the data extremes once per invalidation and validates
 * straight away.
 */
package B;

import app.chart.layout.AxisScale;
import CI.AS;
import CI.FZ;
import CI.GS;

public class NF extends AxisScale
{
    /**
     * Stored in axis space: the plain value on a linear axis and a whole log10 exponent on a
     * logarithmic one, which is why each getter passes it through fromAxisValue.
     */
    public double m_dMinimum;
    public double m_dMaximum;
    public double m_dMajorUnit;
    public double m_dMinorUnit;
    /**
     * A true flag lets scaleLinear or scaleLogarithmic overwrite the matching value from the data
     * range. A false flag keeps the value last set through the setters.
     */
    public boolean m_bAutoMin;
    public boolean m_bAutoMax;
    public boolean m_bAutoMajor;
    public boolean m_bAutoMinor;
    public boolean m_bLogarithmic;
    /**
     * Raw data extremes read by loadDataRange. scaleLogarithmic converts them with toAxisValue
     * itself, while scaleLinear uses them as they are.
     */
    private double dataMin;
    private double dataMax;
    /**
     * Cleared by I(boolean), invalidateScale, loadDataRange and copy. validate recomputes the
     * scale only while this is false.
     */
    private boolean scaleComputed;
    /**
     * Keeps loadDataRange from rereading the extremes on every rescale until something clears it.
     */
    private boolean dataRangeLoaded;
    /**
     * Single cursor shared by getFirstTick, nextTick and computeTick, so starting a new walk
     * resets any walk already in progress.
     */
    private UF tickCursor;
    private FZ minorValues;
    /**
     * Rows of per-column values filled by updateData. While it is non-empty, Z(int, int) answers
     * from it instead of asking the superclass.
     */
    private CI.S_2 cachedValues;
    // Candidate major unit mantissas, chosen by comparing against the geometric midpoints below
    private static final double[] STEP_FACTORS = {1.0, 2.0, 5.0, 10.0};
    private static final double[] STEP_THRESHOLDS = {1.414214, 3.162278, 7.071068};

    public short displayUnit;
    public double displayUnitValue;
    public byte    isShowLabels = 1;

    NF(D_2 owner)
    {
        super(owner);
        this.tickCursor = new UF();
        this.minorValues = new FZ();
        this.cachedValues = new CI.S_2(CI.S_2.class);
    }

    /**
     * The tick cursor, minor list and value cache are created fresh rather than shared with the
     * source.
     */
    protected NF(NF source, CI.SI context)
    {
        super(source, context);
        this.tickCursor = new UF();
        this.minorValues = new FZ();
        this.cachedValues = new CI.S_2(CI.S_2.class);
    }

    public CI.KB newInstance(CI.SI context)
    {
        return new NF(this, context);
    }

    /**
     * Copies settings and data extremes but clears scaleComputed and dataRangeLoaded, so the copy
     * reloads and recomputes on its next validate. The tick cursor, minor values and cached values
     * are left untouched.
     */
    public void copy(CI.X_2 source, CI.SI context)
    {
        NF other = (NF)source;
        this.m_dMajorUnit = other.m_dMajorUnit;
        this.m_dMinorUnit = other.m_dMinorUnit;
        this.m_dMinimum = other.m_dMinimum;
        this.m_dMaximum = other.m_dMaximum;
        this.dataMin = other.dataMin;
        this.dataMax = other.dataMax;
        this.m_bAutoMin = other.m_bAutoMin;
        this.m_bAutoMax = other.m_bAutoMax;
        this.m_bAutoMajor = other.m_bAutoMajor;
        this.m_bAutoMinor = other.m_bAutoMinor;
        this.m_bLogarithmic = other.m_bLogarithmic;
        this.scaleComputed = false;
        this.dataRangeLoaded = false;
        this.displayUnit = other.displayUnit;
        this.displayUnitValue = other.displayUnitValue;
        this.isShowLabels    = other.isShowLabels;
        super.copy(source, context);
    }

    public boolean doCrossBetween()
    {
        return false;
    }

    public boolean doOptimizeLabelFrequency()
    {
        return false;
    }

    public boolean doPercent()
    {
        return this.E().doPercent();
    }

    public double getIntersection()
    {
        return this.getIntersectionForLayout();
    }

    /**
     * Precedence is cross-at-minimum, then cross-at-maximum, then auto, then the stored
     * intersection. The chosen axis-space value is converted back, so on a log axis the exponent 2
     * is returned as 100.
     */
    public double getIntersectionForLayout()
    {
        double value;

        if (this.m_bCrossMin)
        {
            value = this.m_dMinimum;
        }
        else if (this.m_bCrossMax)
        {
            // In 3D, crossing at the maximum still uses the minimum.
            value = this.do3Dimensional() ? this.m_dMinimum : this.m_dMaximum;
        }
        else if (this.m_bAutoIntersection)
        {
            value = M.Z_2.bound(this.m_dMinimum, 0.0, this.m_dMaximum);
        }
        else
        {
            value = this.m_dIntersection;
        }

        return this.fromAxisValue(value);
    }

    public int getLabelCountForLayout()
    {
        return this.getValueCount();
    }

    public int getLabelIndexFromLayoutIndex(int index)
    {
        return index;
    }

    /**
     * scaleLinear and scaleLogarithmic set D from the major unit, and the division count is one
     * less. For example, 0 to 10 by 2 gives D = 6 and returns 5.
     */
    public int getMajorDivisionsForLayout()
    {
        return this.tickCursor.D - 1;
    }

    public double getMajorUnit() throws app.core.ResourceException
    {
        return this.fromAxisValue(this.m_dMajorUnit);
    }

    public double getMaximum() throws app.core.ResourceException
    {
        return this.fromAxisValue(this.m_dMaximum);
    }

    public double getMinimum() throws app.core.ResourceException
    {
        return this.fromAxisValue(this.m_dMinimum);
    }

    public double getMinorUnit() throws app.core.ResourceException
    {
        return this.fromAxisValue(this.m_dMinorUnit);
    }

    public FZ getMinorValues()
    {
        return this.minorValues;
    }

    public int getMinorValueCount()
    {
        return this.minorValues.getSize();
    }

    /**
     * Returns the value's position as a fraction of the axis span, computed in axis space. Linear
     * 0..50 with value 20 gives 0.4. Log exponents 0..3 with value 100 give 2/3. Without clamping,
     * the result can fall outside 0..1.
     */
    public double getPercentOfValue(double value, boolean clamp)
    {
        double range = this.m_dMaximum - this.m_dMinimum;
        value = this.toAxisValue(value);

        if (clamp)
        {
            value = M.Z_2.bound(this.m_dMinimum, value, this.m_dMaximum);
        }

        // A zero or negative span yields 0 instead of dividing by it.
        return range > 0.0 ? (value - this.m_dMinimum) / range : 0.0;
    }

    public int getTickCountForLayout(boolean major)
    {
        return major ? this.getValueCount() : this.getMinorValueCount();
    }

    public int getTickIndexFromLayoutIndex(int index, boolean major)
    {
        return index;
    }

    public short getType()
    {
        return (short)1;
    }

    public boolean isAutoMajorUnit() throws app.core.ResourceException
    {
        return this.m_bAutoMajor;
    }

    public boolean isAutoMaximum() throws app.core.ResourceException
    {
        return this.m_bAutoMax;
    }

    public boolean isAutoMinimum() throws app.core.ResourceException
    {
        return this.m_bAutoMin;
    }

    public boolean isAutoMinorUnit() throws app.core.ResourceException
    {
        return this.m_bAutoMinor;
    }

    public boolean isLogarithmic() throws app.core.ResourceException
    {
        return this.m_bLogarithmic;
    }

    /**
     * True only for an automatic major unit on a linear axis.
     */
    public boolean isScaledForLayout()
    {
        return this.m_bAutoMajor && !this.m_bLogarithmic;
    }

    /**
     * Acts only on a real transition. Turning auto on reloads the data range and invalidates;
     * turning it off keeps the last computed unit as the manual one. The other setAuto methods
     * follow the same rule.
     */
    public void setAutoMajorUnit(boolean auto) throws app.core.ResourceException
    {
        if (this.m_bAutoMajor != auto)
        {
            this.m_bAutoMajor = auto;

            if (auto)
            {
                this.rescale();
            }
        }
    }

    public void setAutoMaximum(boolean auto) throws app.core.ResourceException
    {
        if (this.m_bAutoMax != auto)
        {
            this.m_bAutoMax = auto;

            if (auto)
            {
                this.rescale();
            }
        }
    }

    public void setAutoMinimum(boolean auto) throws app.core.ResourceException
    {
        if (this.m_bAutoMin != auto)
        {
            this.m_bAutoMin = auto;

            if (auto)
            {
                this.rescale();
            }
        }
    }

    public void setAutoMinorUnit(boolean auto) throws app.core.ResourceException
    {
        if (this.m_bAutoMinor != auto)
        {
            this.m_bAutoMinor = auto;

            if (auto)
            {
                this.rescale();
            }
        }
    }

    /**
     * A manual value is converted and rounded down through clampToScale. Changes to the value and
     * to the auto flag are merged into a single I(false) call.
     */
    public void setIntersection(double value, boolean auto) throws app.core.ResourceException
    {
        boolean changed = false;

        if (!auto)
        {
            double axisValue = this.clampToScale(value, false, true);

            if (this.m_dIntersection != axisValue)
            {
                this.m_dIntersection = axisValue;
                changed = true;
            }
        }

        if (this.m_bAutoIntersection != auto)
        {
            this.m_bAutoIntersection = auto;
            changed = true;
        }

        if (changed)
        {
            this.I(false);
        }
    }

    // The other axis crosses at the value, kept within the scale.
    public void setCrossesAt(double value) throws app.core.ResourceException
    {
        // The crossing flags are cleared before the value is stored, so getIntersectionForLayout
        // falls through to m_dIntersection. Clearing a set flag invalidates even when the value
        // itself did not change.
        boolean crossChanged = this.m_bCrossMin || this.m_bCrossMax;
        this.m_bCrossMin = this.m_bCrossMax = false;
        setIntersection(value, false);

        if (crossChanged)
        {
            this.I(false);
        }
    }

    /**
     * Switching modes must reread the extremes, because getValueMin and getValueMax take the
     * logarithmic flag; invalidateScale clears dataRangeLoaded for that reason.
     */
    public void setLogarithmic(boolean logarithmic) throws app.core.ResourceException
    {
        if (this.m_bLogarithmic != logarithmic)
        {
            this.m_bLogarithmic = logarithmic;
            this.invalidateScale();
        }
    }

    /**
     * Ignored while the major unit is automatic. On a log axis, units below 10 are rejected and
     * 250 is stored as exponent 2.
     */
    public void setMajorUnit(double unit) throws app.core.ResourceException
    {
        if (!this.m_bAutoMajor)
        {
            double axisUnit = this.clampToScale(unit, true, true);

            if (this.m_dMajorUnit != axisUnit)
            {
                this.m_dMajorUnit = axisUnit;
                this.I(false);
            }
        }
    }

    /**
     * On a log axis the value is rounded up to a whole decade, while setMinimum rounds down. Only
     * the change flag is returned, with no invalidation; setMinAndMax calls I(false) once for both
     * bounds.
     */
    public boolean setMaximum(double value) throws app.core.ResourceException
    {
        double axisValue = this.clampToScale(value, false, false);

        if (this.m_dMaximum != axisValue)
        {
            this.m_dMaximum = axisValue;
            return true;
        }

        return false;
    }

    public boolean setMinimum(double value) throws app.core.ResourceException
    {
        double axisValue = this.clampToScale(value, false, true);

        if (this.m_dMinimum != axisValue)
        {
            this.m_dMinimum = axisValue;
            return true;
        }

        return false;
    }

    public void setMinAndMax(double min, double max) throws app.core.ResourceException
    {
        // min >= max is rejected only when both bounds are manual. With one auto bound, the scale
        // methods realign the pair.
        if (!this.m_bAutoMin && !this.m_bAutoMax && min >= max)
        {
            this.throwBadArgument();
        }

        boolean changed = false;

        if (!this.m_bAutoMin && this.setMinimum(min))
        {
            changed = true;
        }

        if (!this.m_bAutoMax && this.setMaximum(max))
        {
            changed = true;
        }

        if (changed)
        {
            this.I(false);
        }
    }

    public void setMinorUnit(double unit) throws app.core.ResourceException
    {
        if (!this.m_bAutoMinor)
        {
            double axisUnit = this.clampToScale(unit, true, true);

            if (this.m_dMinorUnit != axisUnit)
            {
                this.m_dMinorUnit = axisUnit;
                this.I(false);
            }
        }
    }

    /**
     * Rebuilds the main level from index 0 plus each major tick value, then the minor list. It
     * needs tick counts from a prior scaleLinear or scaleLogarithmic.
     */
    public void updateValues()
    {
        this.F(1);
        CI.S_2 mainLevel = this.getMainLevel();
        this.I(mainLevel, 0);

        UF tick;
        for (tick = this.getFirstTick(true); tick != null; tick = this.nextTick())
        {
            this.I(mainLevel, tick.Z);
        }

        // When neither the minor grid nor the minor tick is visible, no minor values are kept.
        if (!this.I.m_minorGrid.isVisible() && !this.I.m_minorTick.isVisible())
        {
            this.minorValues.clear();
        }
        else
        {
            this.minorValues.setSize(0, false);

            for (tick = this.getFirstTick(false); tick != null; tick = this.nextTick())
            {
                this.minorValues.add(tick.Z);
            }
        }
    }

    /**
     * Lazy: nothing is recomputed until something clears scaleComputed. A linear scale is allowed
     * at most 10 major divisions.
     */
    public void validate()
    {
        if (!this.scaleComputed)
        {
            if (this.m_bLogarithmic)
            {
                this.scaleLogarithmic();
            }
            else
            {
                this.scaleLinear(10);
            }

            this.updateValues();
            this.scaleComputed = true;
        }
    }

    public CI.NZ valueToBufferForLayout(int row, int column, CI.NZ buffer)
    {
        return this.Z(row, column, buffer);
    }

    /**
     * Converts user input to axis space and checks it. On a log axis, units must be at least 10
     * and values must be positive; the log10 is then floored or ceiled to a whole exponent, so 250
     * becomes 2 rounding down and 3 rounding up. On a linear axis, units must be positive and
     * values pass through unchanged.
     */
    double clampToScale(double value, boolean isUnit, boolean roundDown) throws app.core.ResourceException
    {
        double result;

        if (this.m_bLogarithmic)
        {
            if (isUnit)
            {
                if (value < 10.0)
                {
                    this.throwBadArgument();
                }
            }
            else if (value <= 0.0)
            {
                this.throwBadArgument();
            }

            double logValue = this.toAxisValue(value);
            result = roundDown ? M.Z_2.floor(logValue) : M.Z_2.ceil(logValue);
        }
        else
        {
            if (isUnit && value <= 0.0)
            {
                this.throwBadArgument();
            }

            result = this.toAxisValue(value);
        }

        return result;
    }

    /**
     * Percent charts take their value from D().E(). Otherwise the first point of the first series
     * is used, picking F() or D() by axis type, and null is returned when there are no series or
     * no points.
     */
    protected GS C(int index)
    {
        TB seriesList = this.G();

        if (this.doPercent())
        {
            return this.D().E();
        }
        else
        {
            if (seriesList.getSeriesCount() > 0)
            {
                QD firstSeries = seriesList.getFirstSeries();

                if (firstSeries.getDataPointCount() > 0)
                {
                    QI firstPoint = firstSeries.F();
                    return this.getAxisType() != 0 ? firstPoint.F() : firstPoint.D();
                }
            }

            return null;
        }
    }

    /**
     * Resets to a linear 0..1 scale with major unit 1, minor unit 0.2 and every value automatic,
     * and forces a reload and recompute.
     */
    public void Z()
    {
        super.Z();
        this.dataMin = this.m_dMinimum = 0.0;
        this.dataMax = this.m_dMaximum = 1.0;
        this.m_dMajorUnit = 1.0;
        this.m_dMinorUnit = 0.2;
        this.dataRangeLoaded = this.scaleComputed = this.m_bLogarithmic = false;
        this.m_bAutoMax = this.m_bAutoMin = this.m_bAutoMajor = this.m_bAutoMinor = true;
    }

    /**
     * Clearing scaleComputed here makes every setter that calls I(false) force a recompute on the
     * next validate.
     */
    protected void I(boolean flag)
    {
        this.scaleComputed = false;
        this.I.I.Z(true);
        super.I(flag);
    }

    protected void Z(boolean flag)
    {
        this.I.I.Z(true);
        super.Z(flag);
    }

    /**
     * Unlike rescale, this also forgets the loaded extremes, so they are reread under the current
     * logarithmic flag.
     */
    private void invalidateScale()
    {
        this.scaleComputed = false;
        this.I.I.Z(false);
        this.dataRangeLoaded = false;
        this.loadDataRange();
        super.I(false);
    }

    /**
     * Reloads only if the extremes were not loaded yet, then clears scaleComputed through
     * I(false).
     */
    private void rescale()
    {
        this.loadDataRange();
        this.I(false);
    }

    /**
     * When this is false, the scale methods leave every value as set and only recount ticks.
     */
    boolean hasAutoBound()
    {
        return this.m_bAutoMin || this.m_bAutoMax || this.m_bAutoMajor || this.m_bAutoMinor;
    }

    /**
     * Percent charts get the superclass value divided by 100, so 45 becomes 0.45 before D().I
     * wraps it.
     */
    protected AS Z(int row, int column)
    {
        if (this.cachedValues.isEmpty())
        {
            AS value = super.Z(row, column);
            return this.doPercent() ? this.D().I(value.getNumber() / 100.0) : value;
        }
        else
        {
            return (AS)((CI.S_2)this.cachedValues.getObject(row)).getObject(column);
        }
    }

    /**
     * Forces a fresh read of the data extremes, then refills cachedValues for this axis type.
     */
    public void updateData()
    {
        this.dataRangeLoaded = false;
        this.loadDataRange();
        this.J().getAxisScaleValues(this.getAxisType(), this.C(), this.cachedValues);
    }

    /**
     * Runs only when a bound is automatic, because manual bounds never use the extremes. It clears
     * scaleComputed and validates at once, so the new range takes effect immediately.
     */
    private void loadDataRange()
    {
        if (!this.dataRangeLoaded && (this.m_bAutoMin || this.m_bAutoMax))
        {
            this.dataMin = this.I.getValueMin(this.m_bLogarithmic);
            this.dataMax = this.I.getValueMax(this.m_bLogarithmic);
            this.dataRangeLoaded = true;
            this.scaleComputed = false;
            this.validate();
        }
    }

    /**
     * Returns null when the cursor's I() count is zero or negative, which ends the caller's loop
     * at once.
     */
    private UF getFirstTick(boolean major)
    {
        this.tickCursor.I(major);
        return this.tickCursor.I() <= 0 ? null : this.computeTick();
    }

    /**
     * Advances the shared index. Ticks for which the cursor's Z() is true are skipped by recursing
     * to the next index.
     */
    private UF nextTick()
    {
        ++this.tickCursor.B;

        if (this.tickCursor.B < this.tickCursor.I())
        {
            this.tickCursor = this.computeTick();
            return this.tickCursor.Z() ? this.nextTick() : this.tickCursor;
        }
        else
        {
            return null;
        }
    }

    /**
     * Linear ticks sit at minimum + index × unit, converted back from axis space. For example,
     * minimum 0 with major unit 2 gives 0, 2, 4 and so on.
     */
    private UF computeTick()
    {
        if (this.m_bLogarithmic && !this.tickCursor.I)
        {
            // Logarithmic minor ticks: ten steps per decade
            int decade = (int)((double)(this.tickCursor.B / 10) * this.m_dMinorUnit);
            // With minor unit 1 and minimum exponent 0, index 13 gives decade 1 and step 3. C was
            // set to 10 at index 10, so the tick value is 10 × 4 = 40.
            int step = this.tickCursor.B % 10;

            if (step == 0)
            {
                // C is set only at the first step of each decade, so ticks must be computed in
                // index order from that step.
                this.tickCursor.C = this.fromAxisValue(this.m_dMinimum + (double)decade);
            }

            double factor = Math.pow((double)(step + 1), this.m_dMinorUnit);
            this.tickCursor.I((double)this.tickCursor.C * factor);
        }
        else
        {
            double unit = this.tickCursor.I ? this.m_dMajorUnit : this.m_dMinorUnit;
            this.tickCursor.I(this.fromAxisValue(this.m_dMinimum + (double)this.tickCursor.B * unit));
        }

        return this.tickCursor;
    }

    /**
     * Pads the data range, then searches from maxDivisions downward for a 1-2-5 major unit whose
     * rounded bounds fit within maxDivisions divisions. Finally it sets both units and the tick
     * counts. The results are written back only at the end, so a failed pass leaves the fields
     * untouched.
     */
    public void scaleLinear(int maxDivisions)
    {
        if (this.hasAutoBound())
        {
            double minimum = this.m_dMinimum;
            double maximum = this.m_dMaximum;
            double majorUnit = this.m_dMajorUnit;
            double minorUnit = this.m_dMinorUnit;
            double low = this.dataMin;
            double high = this.dataMax;
            boolean autoRange = this.isAutoRange();
            boolean notPercent = !this.doPercent();
            // Margins are added only on flat, non-percent charts.
            boolean addMargin = notPercent && this.isCartesian();
            boolean lowAdjusted = false;
            boolean highAdjusted = false;

            // Runs only for non-percent charts with both bounds automatic and data that is not
            // flat.
            if ((addMargin || notPercent) && autoRange && low != high)
            {
                if (low > 0.0 && high > 0.0)
                {
                    // Data clustered well above zero does not start at zero. For 80..95, 80 × 1.2
                    // ≥ 95, so the span is 15, low drops by two-thirds of it to 70, and on flat
                    // charts high rises by about 5% of it to 95.75.
                    if (low * 1.2 >= high)
                    {
                        double span = high - low;

                        if (addMargin)
                        {
                            high += 0.049999999999997 * span;
                            highAdjusted = true;
                        }

                        if (notPercent)
                        {
                            low -= 0.666666666666667 * span;
                            lowAdjusted = true;
                        }
                    }
                }
                else if (low < 0.0 && high < 0.0 && M.Z_2.fabs(high) * 1.2 >= M.Z_2.fabs(low))
                {
                    // Mirror case for data clustered below zero: high rises by two-thirds of the
                    // span, and low is padded on flat charts.
                    double span = high - low;

                    if (addMargin)
                    {
                        low -= 0.049999999999997 * span;
                        lowAdjusted = true;
                    }

                    if (notPercent)
                    {
                        high += 0.666666666666667 * span;
                        highAdjusted = true;
                    }
                }
            }

            // Otherwise a positive low snaps to 0, and a negative low grows about 5% outward on
            // flat charts.
            if (!lowAdjusted)
            {
                if (low > 0.0)
                {
                    low = 0.0;
                }
                else if (addMargin)
                {
                    low *= 1.049999999999997;
                }
            }

            if (!highAdjusted)
            {
                if (high < 0.0)
                {
                    high = 0.0;
                }
                else if (addMargin)
                {
                    high *= 1.049999999999997;
                }
            }

            // Flat data such as 0..0 becomes 0..1, so later divisions by the range stay finite.
            if (low == high)
            {
                ++high;
            }

            int divisions;

            for (divisions = maxDivisions; divisions > 0; --divisions)
            {
                if (this.m_bAutoMajor)
                {
                    double upper = this.m_bAutoMax ? high : this.m_dMaximum;
                    double lower = this.m_bAutoMin ? low : this.m_dMinimum;
                    double range = upper - lower;
                    double rawStep = M.Z_2.fabs(range) / (double)divisions;
                    // The log10 is truncated toward zero, so steps below 1 need one more
                    // decrement. A raw step of 0.37 gives exponent −1 and mantissa 3.7, which
                    // passes thresholds 1.414214 and 3.162278 but not 7.071068, so the unit is 5 ×
                    // 0.1 = 0.5.
                    int exponent = (int)M.Z_2.log10(rawStep);

                    if (rawStep < 1.0)
                    {
                        --exponent;
                    }

                    double magnitude = M.Z_2.pow10(exponent);
                    double mantissa = rawStep / magnitude;
                    int factorIndex;

                    for (factorIndex = 0; factorIndex < 3 && mantissa >= STEP_THRESHOLDS[factorIndex]; ++factorIndex)
                    {
                        ;
                    }

                    majorUnit = STEP_FACTORS[factorIndex] * magnitude;

                    // A manual minor unit sets a floor for the major unit.
                    if (!this.m_bAutoMinor)
                    {
                        majorUnit = Math.max(majorUnit, minorUnit);
                    }
                }

                if (this.m_bAutoMin)
                {
                    minimum = this.roundToMultiple(low, majorUnit, addMargin);

                    if (!this.m_bAutoMax)
                    {
                        // With a manual maximum, the minimum is placed a whole number of major
                        // units below it.
                        minimum = maximum - this.alignedDistance(maximum, minimum, majorUnit);
                    }
                }

                if (this.m_bAutoMax)
                {
                    maximum = this.roundToMultiple(high, majorUnit, addMargin);

                    if (!this.m_bAutoMin)
                    {
                        maximum = minimum + this.alignedDistance(maximum, minimum, majorUnit);
                    }
                }

                if (minimum >= maximum)
                {
                    minimum = maximum - majorUnit;
                }

                // A manual major unit is used as is after one pass. An automatic unit retries with
                // fewer divisions until the span fits.
                if (!this.m_bAutoMajor || (maximum - minimum) / majorUnit <= (double)maxDivisions)
                {
                    break;
                }
            }

            // Reaching one division, or exhausting the loop, makes the major unit the whole span.
            if (divisions <= 1)
            {
                majorUnit = maximum - minimum;
            }

            double minorStep;

            // An automatic minor unit is a fifth of the major unit. A manual one is capped at the
            // major unit.
            if (this.m_bAutoMinor)
            {
                minorStep = majorUnit / 5.0;
            }
            else
            {
                minorStep = Math.min(majorUnit, minorUnit);
            }

            double limitedMajor = this.limitStep(majorUnit, minimum, maximum);
            double limitedMinor = this.limitStep(minorStep, minimum, maximum);
            this.m_dMinimum = minimum;
            this.m_dMaximum = maximum;
            this.m_dMajorUnit = limitedMajor;
            this.m_dMinorUnit = limitedMinor;
        }

        // The 0.00002 absorbs rounding such as 4.9999999 so that it counts as 5. For 0..10 by 2,
        // this gives 6 major ticks.
        this.tickCursor.D = (int)((this.m_dMaximum - this.m_dMinimum) / this.m_dMajorUnit + 0.00002) + 1;
        this.tickCursor.F = (int)((this.m_dMaximum - this.m_dMinimum) / this.m_dMinorUnit + 0.00002) + 1;
    }

    /**
     * The distance is rounded up to whole steps. From 10 to 3.5 with step 2, 6.5 / 2 = 3.25 rounds
     * up to 4, giving 8.
     */
    private double alignedDistance(double from, double to, double step)
    {
        return step * (double)((int)M.Z_2.ceil(M.Z_2.fabs(from - to) / step));
    }

    /**
     * Moves |value| up to the next multiple of step, restoring the sign afterward. Value 7, step 2
     * gives 8. An exact multiple such as 6 stays 6 unless strict is set, which gives 8. Zero stays
     * 0.
     */
    private double roundToMultiple(double value, double step, boolean strict)
    {
        double result = 0.0;

        if (value != 0.0)
        {
            double ratio = M.Z_2.fabs(value) / step;
            int count = (int)(ratio + 1.0);

            if (!strict && ratio + 1.0 - (double)count < 0.00002)
            {
                --count;
            }

            result = (double)count * step;

            if (value < 0.0)
            {
                result = -result;
            }
        }

        return result;
    }

    /**
     * A range of 100 with step 0.1 would mean 1000 steps, so the step becomes 0.2.
     */
    private double limitStep(double step, double min, double max)
    {
        double range = max - min;

        // Allow at most 500 steps across the range
        if (range / step > 500.0)
        {
            step = range / 500.0;
        }

        return step;
    }

    private boolean isAutoRange()
    {
        return this.m_bAutoMin && this.m_bAutoMax;
    }

    /**
     * Works in whole exponents. Data 5..2000 gives logs 0.699..3.301; low snaps to 0 and high is
     * ceiled to 4, so with an automatic major unit of 1 the axis spans 10⁰ to 10⁴.
     */
    private void scaleLogarithmic()
    {
        if (this.hasAutoBound())
        {
            double minimum = this.m_dMinimum;
            double maximum = this.m_dMaximum;
            double majorUnit = this.m_dMajorUnit;
            double minorUnit = this.m_dMinorUnit;
            double low = this.toAxisValue(this.dataMin);
            double high = this.toAxisValue(this.dataMax);

            if (low > high)
            {
                double swap = high;
                high = low;
                low = swap;
            }

            if (low > 0.0)
            {
                low = 0.0;
            }

            if (high < 0.0)
            {
                high = 0.0;
            }

            if (low == high)
            {
                ++high;
            }

            if (this.m_bAutoMajor)
            {
                majorUnit = 1.0;
            }

            if (this.m_bAutoMin)
            {
                minimum = M.Z_2.floor(low);

                if (!this.m_bAutoMax)
                {
                    minimum = maximum - majorUnit * M.Z_2.ceil((maximum - minimum) / majorUnit);
                }
            }

            if (this.m_bAutoMax)
            {
                maximum = M.Z_2.ceil(high);

                if (!this.m_bAutoMin)
                {
                    maximum = minimum + majorUnit * M.Z_2.ceil((maximum - minimum) / majorUnit);
                }
            }

            // With both bounds automatic, the span is made a whole number of major units.
            if (this.isAutoRange())
            {
                maximum = minimum + majorUnit * M.Z_2.ceil((maximum - minimum) / majorUnit);
            }

            if (this.m_bAutoMinor)
            {
                minorUnit = majorUnit;
            }

            this.m_dMinimum = minimum;
            this.m_dMaximum = maximum;
            this.m_dMajorUnit = majorUnit;
            this.m_dMinorUnit = minorUnit;
        }

        this.tickCursor.D = (int)((this.m_dMaximum - this.m_dMinimum) / this.m_dMajorUnit + 0.00002) + 1;
        // Each minor-unit span gets ten minor ticks, which computeTick splits by index / 10 and
        // index % 10. Exponents 0..4 with minor unit 1 give 40.
        this.tickCursor.F = (int)((this.m_dMaximum - this.m_dMinimum) / this.m_dMinorUnit) * 10;
    }

    /**
     * Non-positive input maps to exponent 0 instead of failing in log10.
     */
    private double toAxisValue(double value)
    {
        if (this.m_bLogarithmic)
        {
            value = value <= 0.0 ? 0.0 : M.Z_2.log10(value);
        }

        return value;
    }

    /**
     * The exponent is truncated to an int before scaling back, so 2.7 returns 100.
     */
    private double fromAxisValue(double value)
    {
        return this.m_bLogarithmic ? M.Z_2.pow10((int)value) : value;
    }

    /**
     * Flat means neither 3D nor polar.
     */
    private boolean isCartesian()
    {
        return !this.do3Dimensional() && !this.D().usesAxesPolar();
    }

    public void setValueScaleDisplayUnit( short unit, short unitValue)
    {
        displayUnit      = unit;
        displayUnitValue = unitValue;
    }
}
