/*
 * Stores chart data typed in directly, without a sheet behind it: one OD record per series,
 * category values, per-plot value arrays, values for axis 2, per-plot axis titles, and the chart,
 * category-axis and axis-2 titles. Setters grow the backing lists so any index can be written,
 * then call invalidate, which tells the owner's chart that its data changed. getAxisScaleValues
 * copies stored values into an array of arrays supplied by the caller, with null where nothing is
 * stored. Series methods go through seriesData, which creates missing OD records, so a read can
 * also enlarge the series list.
 */
package B;

import CI.AS;
import CI.FJ;

public class VI extends FJ implements UI
{
    /**
     * One OD per series, where the list position is the series index used by all series methods.
     */
    private CI.S_2 seriesList;
    private CI.S_2 categoryValues;
    private CI.S_2 extraValues;
    /**
     * One AS array per plot index, created only when first needed by seriesArray, so slots may
     * hold null.
     */
    private CI.S_2 seriesArrays;
    /**
     * Titles for axis 1, indexed by plot and grown only by setAxisTitleValue.
     */
    private CI.S_2 axisTitles;
    private AS title;
    private AS categoryAxisTitle;
    private AS extraAxisTitle;
    private WC owner;

    public VI(WC owner)
    {
        this.owner = owner;
        // Each class object is loaded once and cached in a static field shared by all instances.
        seriesList = new CI.S_2(seriesDataClass == null ? (seriesDataClass = loadClass("B.OD")) : seriesDataClass);
        categoryValues = new CI.S_2(valueClass == null ? (valueClass = loadClass("CI.AS")) : valueClass);
        extraValues = new CI.S_2(valueClass == null ? (valueClass = loadClass("CI.AS")) : valueClass);
        seriesArrays = new CI.S_2(arrayClass == null ? (arrayClass = loadClass("CI.S_2")) : arrayClass);
        axisTitles = new CI.S_2(valueClass == null ? (valueClass = loadClass("CI.AS")) : valueClass);
    }

    public CI.KB createCopy(CI.SI referenceMap)
    {
        throw new UnsupportedOperationException();
    }

    public void copyFrom(CI.X_2 src, CI.SI referenceMap)
    {
        // src must be a VI, or this cast throws ClassCastException.
        VI srcModel = (VI) src;
        seriesList = (CI.S_2) LZ.clone(srcModel.seriesList, referenceMap);
        this.categoryValues = (CI.S_2) LZ.clone(srcModel.categoryValues, referenceMap);
        this.seriesArrays = (CI.S_2) LZ.clone(srcModel.seriesArrays, referenceMap);
        this.extraValues = (CI.S_2) LZ.clone(srcModel.extraValues, referenceMap);
        this.axisTitles = (CI.S_2) LZ.clone(srcModel.axisTitles, referenceMap);
        this.title = (AS) LZ.clone(srcModel.title, referenceMap);
        this.categoryAxisTitle = (AS) LZ.clone(srcModel.categoryAxisTitle, referenceMap);
        this.extraAxisTitle = (AS) LZ.clone(srcModel.extraAxisTitle, referenceMap);
        super.copyFrom(src, referenceMap);
        // owner is not cloned like the lists; it is resolved through LZ.getDstCopy with the same
        // reference map.
        this.owner = (WC) LZ.getDstCopy(srcModel.owner, referenceMap);
    }

    /**
     * Only the data is reset; owner stays, and unlike the setters this does not invalidate the
     * chart.
     */
    public void clear()
    {
        seriesList.clear();
        categoryValues.clear();
        seriesArrays.clear();
        extraValues.clear();
        axisTitles.clear();
        title = null;
        categoryAxisTitle = null;
        extraAxisTitle = null;
    }

    public void deleteAxisTitle(short axis, int plot)
    {
        setAxisTitleValue(axis, plot, null);
    }

    public void deleteSeries(int index)
    {
        // Later series move down one slot, and the plot is told to drop the series with the same
        // index so both stay aligned.
        seriesList.delete(index, 1);
        seriesList.shrink();
        chart().m_plot.removeSeriesFromID(index);
        invalidate();
    }

    public void deleteTitle()
    {
        setTitleValue(null);
    }

    /**
     * Axis 0 reads category values, axis 1 the array of the given plot, and axis 2 the extra
     * values; any other axis returns dest untouched.
     */
    public CI.S_2 getAxisScaleValues(short axis, int plot, CI.S_2 dest)
    {
        int itemCount;
        int arrayCount;
        CI.S_2 array;
        switch (axis)
        {
            case 0:

                // On a value X scale only stored values count, and no array is produced when there
                // are none. Otherwise the length comes from the chart's display count: 3 stored
                // values with a count of 5 give one array whose last two entries are null.
                if (chart().isXValueScale())
                {
                    itemCount = categoryValues.getSize();
                    arrayCount = itemCount > 0 ? 1 : 0;
                }
                else
                {
                    itemCount = chart().getCategoryDisplayValueCount();
                    arrayCount = 1;
                }
                fillAxisValues(dest, categoryValues, arrayCount, itemCount);
                break;
            case 1:

                // A plot past the end of seriesArrays, or one with no array, gives zero arrays.
                array = plot < seriesArrays.getSize() ? (CI.S_2) seriesArrays.getObject(plot) : null;
                itemCount = array != null ? array.getSize() : 0;
                fillAxisValues(dest, array, itemCount > 0 ? 1 : 0, itemCount);
                break;
            case 2:

                // The length follows the series count, not the number of stored extra values, so
                // missing entries come back as null.
                itemCount = getSeriesCount();
                arrayCount = 1;
                fillAxisValues(dest, extraValues, arrayCount, itemCount);
                break;
            default:

                break;
        }
        return dest;
    }

    public AS getAxisTitleValue(short axis, int plot)
    {
        switch (axis)
        {
            case 0:
                return categoryAxisTitle;
            case 1:
                // An out-of-range plot returns null and does not grow the list.
                return plot < axisTitles.getSize() ? (AS) axisTitles.getObject(plot) : null;
            case 2:
                return extraAxisTitle;
        }
        return null;
    }

    public AS getDataPointValue(int series, int plot, int valueIndex)
    {
        return seriesData(series).getDataPointValue(plot, valueIndex);
    }

    public int getDataPointCount(int series)
    {
        return seriesData(series).getDataPointCount();
    }

    public int getSeriesCount()
    {
        return seriesList.getSize();
    }

    public AS getSeriesNameValue(int index)
    {
        return seriesData(index).getName();
    }

    public AS getTitleValue()
    {
        return title;
    }

    public boolean isDataSettable()
    {
        return true;
    }

    public boolean isDataSeriesVisible(int index)
    {
        return true;
    }

    /**
     * Writing past the end first grows the list to index + 1. For example, index 4 on a two-entry
     * list grows it to size 5, then sets slot 4.
     */
    public void setAxisScaleValue(short axis, int series, int point, int index, AS value)
    {
        switch (axis)
        {
            case 0:

                if (index >= categoryValues.getSize())
                    setAxisScaleValueCount(axis, series, index + 1);
                categoryValues.setObject(index, value);
                break;

            case 1:

                // Axis 1 picks its array by the series argument, and seriesArray creates that
                // array if it is absent.
                CI.S_2 array = seriesArray(series);
                if (index >= array.getSize())
                    setAxisScaleValueCount(axis, series, index + 1);
                array.setObject(index, value);
                break;

            case 2:

                if (index >= extraValues.getSize())
                    setAxisScaleValueCount(axis, series, index + 1);
                extraValues.setObject(index, value);
                break;

            default:

                break;
        }
        // The chart is invalidated even for an axis that stored nothing.
        invalidate();
    }

    /**
     * count can also shrink a list, which drops the values past it.
     */
    public void setAxisScaleValueCount(short axis, int plotIndex, int count)
    {
        switch (axis)
        {
            case 0:

                categoryValues.setSize(count, true);
                break;
            case 1:

                seriesArray(plotIndex).setSize(count, true);
                break;
            case 2:

                extraValues.setSize(count, true);
                break;
            default:

                break;
        }
        invalidate();
    }

    public void setAxisTitleValue(short axis, int plot, AS title)
    {
        switch (axis)
        {
            case 0:
                categoryAxisTitle = title;
                break;
            case 1:
                // Growing to plot + 1 lets a title be set for any plot. A null title clears it,
                // which is how deleteAxisTitle works.
                if (plot >= axisTitles.getSize())
                    axisTitles.setSize(plot + 1, true);
                axisTitles.setObject(plot, title);
                break;
            case 2:
                extraAxisTitle = title;
                break;
            default:
                break;
        }
        invalidate();
    }

    public void setDataPointCount(int series, int count)
    {
        seriesData(series).setDataPointCount(count);
    }

    public void setDataPointValue(int series, int row, int column, AS value)
    {
        seriesData(series).setDataPointValue(row, column, value);
    }

    public void setSeriesCount(int count)
    {
        int oldCount = getSeriesCount();
        // Nothing happens when the count is unchanged, so no invalidation either.
        if (oldCount != count)
        {
            seriesList.setSize(count, true);
            // Only new slots get a fresh OD bound to this model. Going from 2 to 4 fills slots 2
            // and 3, while shrinking just cuts the list.
            for (int i = oldCount; i < count; i++)
                seriesList.setObject(i, new OD(this));
            invalidate();
        }
    }

    public void setSeriesNameValue(int index, AS seriesName)
    {
        seriesData(index).setName(seriesName);
    }

    public void setTitleValue(AS title)
    {
        this.title = title;
        invalidate();
    }

    public void validateData()
    {
    }

    void invalidate()
    {
        chart().invalidateData();
    }

    private II_2 chart()
    {
        return owner.getChart();
    }

    /**
     * Every array in dest gets itemCount entries copied from src, and positions past src's end get
     * null. src is read only when arrayCount and itemCount are both above zero, so axis 1 can pass
     * a null array with a zero count.
     */
    private void fillAxisValues(CI.S_2 dest, CI.S_2 src, int arrayCount, int itemCount)
    {
        setArrayOfArrays(dest, valueClass == null ? (valueClass = loadClass("CI.AS")) : valueClass, arrayCount);
        for (int i = 0; i < arrayCount; i++)
        {
            CI.S_2 array = (CI.S_2) dest.getObject(i);
            array.setSize(itemCount, true);
            for (int j = 0; j < itemCount; j++)
                array.setObject(j, j < src.getSize() ? src.getObject(j) : null);
        }
    }

    private OD seriesData(int index)
    {
        // Asking for series 5 in a 3-series model first grows it to 6 series, which also
        // invalidates the chart.
        if (index >= getSeriesCount())
            setSeriesCount(index + 1);
        return (OD) seriesList.getObject(index);
    }

    private CI.S_2 seriesArray(int series)
    {
        if (series >= seriesArrays.getSize())
            seriesArrays.setSize(series + 1, true);
        // The slot may be null after growing, so an empty AS array is put there before it is
        // returned.
        if (seriesArrays.getObject(series) == null)
        {
            seriesArrays.setObject(series, new CI.S_2(valueClass == null ? (valueClass = loadClass("CI.AS")) : valueClass));
        }
        return (CI.S_2) seriesArrays.getObject(series);
    }
    static Class seriesDataClass;
    static Class valueClass;
    static Class arrayClass;

    /**
     * A missing class surfaces as NoClassDefFoundError, with the ClassNotFoundException kept as
     * its cause.
     */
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
