/*
 * Holds a chart's data links: one range formula for the whole chart, title and axis-title texts or
 * formulas, and a list of series with four formula slots each (slot 0 name, slot 1 Y values, slot
 * 2 X or category values, slot 3 size values). A range string is parsed and evaluated to a region.
 * buildSeries and addRange then split it into one series per row or column, and a leading label
 * row or column becomes series names or categories. Public accessors run their work between J()
 * and G(), and setters call S() after a change. The flag I, set by copyFrom, makes validateData
 * re-evaluate everything once; getFormulaText rebuilds a single range from the series when it can.
 */
package T;

import app.shape.ErrorTypes;
import app.shape.ValueRange;
import app.shape.Worksheet;
import B.D_2;

import CI.AS;
import CI.E_2;
import app.core.ResourceException;
import CI.ES;
import app.core.LockableGroup;
import CI.JD;
import CI.KB;
import CI.R_2;
import app.core.InvalidOperationException;
import CI.S_2;
import CI.SI;
import CI.X_2;
import CI.XJ;

import P.QI;

public class EJ extends CJ
{
    /**
     * Starts with empty holders for the whole range, the title, the category axis and the X axis,
     * plus empty Y-axis and series lists. The element classes for those lists are loaded once and
     * cached in the static fields.
     */
    EJ(DJ dj)
    {
        super(dj);
        mainData = new CalcData();
        titleData = new CalcData();
        categoryData = new CalcData();
        xAxisData = new CalcData();
        yAxisData = new S_2(calcDataClass == null ? (calcDataClass = loadClass("T.EJ$CalcData")) : calcDataClass);
        seriesList = new S_2(seriesDataClass == null ? (seriesDataClass = loadClass("T.EJ$SeriesData")) : seriesDataClass);
    }

    /**
     * Assigns none of the data fields; they stay null here until copyFrom assigns them.
     */
    protected EJ(EJ source, SI sI)
    {
        super(source, sI);
    }

    public KB createCopy(SI sI)
    {
        return new EJ(this, sI);
    }

    public void copyFrom(X_2 source, SI sI)
    {
        super.copyFrom(source, sI);
        EJ rWChartRange = (EJ)source;
        mainData = (CalcData)WS.clone(rWChartRange.mainData, sI);
        titleData = (CalcData)WS.clone(rWChartRange.titleData, sI);
        categoryData = (CalcData)WS.clone(rWChartRange.categoryData, sI);
        xAxisData = (CalcData)WS.clone(rWChartRange.xAxisData, sI);
        yAxisData = (S_2)WS.clone(rWChartRange.yAxisData, sI);
        seriesList = (S_2)WS.clone(rWChartRange.seriesList, sI);
        seriesInRows = rWChartRange.seriesInRows;
        I = true;
    }

    /**
     * At most 255 series are allowed, so a 256th call throws before anything changes. The new
     * series goes at the end with four empty slots, and S() runs before G().
     */
    public void addSeries() throws InvalidOperationException
    {
        if(getSeriesCount() >= 255)
        {
            throw new InvalidOperationException();
        }
        else
        {
            J();
            seriesList.add(newSeriesData());
            seriesList.shrink();
            S();
            G();
            return;
        }
    }

    /**
     * Returns the formula text of the chosen axis holder, or its literal text when it has no
     * formula. An unknown group or index throws ErrorTypes from getAxisData, and G() still runs
     * from the finally block.
     */
    public String getAxisTitle(short axisGroup, int index)
        throws ErrorTypes
    {
        J();
        try
        {
            return getAxisData(axisGroup, index).getTitleText(false);
        }
        finally
        {
            G();
        }
    }

    /**
     * Same lookup as getAxisTitle, but the formula text is unparsed with the preferred-language
     * locale.
     */
    public String getAxisTitleLocal(short axisGroup, int index)
        throws ErrorTypes
    {
        J();
        try
        {
            return getAxisData(axisGroup, index).getTitleText(true);
        }
        finally
        {
            G();
        }
    }

    /**
     * The category formula is slot 2 of the first series. It can only be read when K() is false,
     * the opposite of the X-value formula getters.
     */
    public String getCategoryFormula()
        throws InvalidOperationException
    {
        J();
        try
        {
            checkNotArray();
            return categoryCalc().getFormulaText(false);
        }
        finally
        {
            G();
        }
    }

    /**
     * The index is validated first. A name that equals the series' default name and has no formula
     * comes back as null, not as the default text.
     */
    public String getSeriesName(int seriesID)
        throws ErrorTypes
    {
        J();
        try
        {
            return checkedSeries(seriesID).getName(seriesID, false);
        }
        finally
        {
            G();
        }
    }

    /**
     * No checked exception can occur between J() and G(), so no finally block is used here.
     */
    public String getTitle()
    {
        J();
        String str = titleData.getTitleText(false);
        G();
        return str;
    }

    public String getTitleLocal()
    {
        J();
        String str = titleData.getTitleText(true);
        G();
        return str;
    }

    /**
     * X values share slot 2 with categories, but this getter needs K() to be true, where
     * getCategoryFormula needs it to be false.
     */
    public String getSeriesXValueFormula(int seriesID)
        throws ErrorTypes, InvalidOperationException
    {
        J();
        try
        {
            checkIsArray();
            return checkedSeries(seriesID).getCalc(2).getFormulaText(false);
        }
        finally
        {
            G();
        }
    }

    /**
     * The Y formula is slot 1. Unlike the X and size getters, it has no K() or L() precondition.
     */
    public String getSeriesYValueFormula(int seriesID)
        throws ErrorTypes
    {
        J();
        try
        {
            return checkedSeries(seriesID).getCalc(1).getFormulaText(false);
        }
        finally
        {
            G();
        }
    }

    /**
     * Size values are slot 3. They can only be read when L() returns true; otherwise
     * InvalidOperationException is thrown.
     */
    public String getSeriesSizeValueFormula(int seriesID)
        throws ErrorTypes, InvalidOperationException
    {
        J();
        try
        {
            checkIsArea();
            return checkedSeries(seriesID).getCalc(3).getFormulaText(false);
        }
        finally
        {
            G();
        }
    }

    public short getType()
    {
        return 0;
    }

    public boolean isSeriesInRows()
    {
        J();
        boolean inRows = seriesInRows;
        G();
        return inRows;
    }

    /**
     * The index is checked against the current count before the series is removed through
     * deleteSeries.
     */
    public void removeSeries(int seriesID)
        throws ErrorTypes, InvalidOperationException
    {
        J();
        try
        {
            checkSeriesIndex(seriesID);
            if(getSeriesCount() < 1)
            {
                throw new InvalidOperationException();
            }
            deleteSeries(seriesID);
        }
        finally
        {
            G();
        }
    }

    /**
     * The axis holder is looked up first, so a bad group or index throws before the axis
     * orientation is touched. The string becomes a formula if it validates and literal text
     * otherwise.
     */
    public void setAxisTitle(short axisGroup, int index, String Str)
        throws ErrorTypes
    {
        J();
        try
        {
            CalcData divisionCalcData = getAxisData(axisGroup, index);
            setAxisTitleOrientation(axisGroup, index);
            divisionCalcData.setFormulaOrText(Str, false);
            S();
        }
        finally
        {
            G();
        }
    }

    /**
     * Same as setAxisTitle, except that formula references are parsed in the preferred-language
     * locale.
     */
    public void setAxisTitleLocal(short axisGroup, int index, String Str)
        throws ErrorTypes
    {
        J();
        try
        {
            CalcData divisionCalcData = getAxisData(axisGroup, index);
            setAxisTitleOrientation(axisGroup, index);
            divisionCalcData.setFormulaOrText(Str, true);
            S();
        }
        finally
        {
            G();
        }
    }

    /**
     * Regions, multi-level areas and empty formulas are all accepted. The formula is set on the
     * first series and then copied to every other series by propagateCategories, so all series
     * keep the same categories.
     */
    public void setCategoryFormula(String Str)
        throws ErrorTypes, InvalidOperationException
    {
        J();
        try
        {
            checkNotArray();
            categoryCalc().setFormula(Str, false, true, true, true);
            propagateCategories();
            S();
        }
        finally
        {
            G();
        }
    }

    /**
     * setConstRange swallows its own ErrorTypes, so a bad string leaves the series unchanged and
     * S() still runs. Passing keeprefs false means the whole-range formula is not kept afterwards.
     */
    public void setLinkRange(String Str, boolean seriesInRows)
        throws ErrorTypes
    {
        J();
        try
        {
            setConstRange(Str, seriesInRows, false, false);
            S();
        }
        finally
        {
            G();
        }
    }

    /**
     * The name slot gets a formula if the string validates as one, otherwise literal text.
     */
    public void setSeriesName(int ID, String Str)
        throws ErrorTypes
    {
        J();
        try
        {
            SeriesData divisionSeriesData = checkedSeries(ID);
            divisionSeriesData.getCalc(0).setFormulaOrText(Str, false);
            S();
        }
        finally
        {
            G();
        }
    }

    public void setTitle(String Str)
        throws ErrorTypes
    {
        J();
        try
        {
            titleData.setFormulaOrText(Str, false);
            S();
        }
        finally
        {
            G();
        }
    }

    public void setTitleLocal(String Str)
        throws ErrorTypes
    {
        J();
        try
        {
            titleData.setFormulaOrText(Str, true);
            S();
        }
        finally
        {
            G();
        }
    }

    /**
     * Needs K() to be true. The flags allow a region, reject multi-level ranges and accept an
     * empty formula.
     */
    public void setSeriesXValueFormula(int ID, String Str)
        throws ErrorTypes, InvalidOperationException
    {
        J();
        try
        {
            checkIsArray();
            SeriesData divisionSeriesData = checkedSeries(ID);
            divisionSeriesData.getCalc(2).setFormula(Str, false, true, false, true);
            S();
        }
        finally
        {
            G();
        }
    }

    /**
     * allowEmpty is false here, so a string that parses to no formula throws eBadFormula and the
     * old Y formula stays.
     */
    public void setSeriesYValueFormula(int ID, String Str)
        throws ErrorTypes
    {
        J();
        try
        {
            SeriesData divisionSeriesData = checkedSeries(ID);
            divisionSeriesData.getCalc(1).setFormula(Str, false, true, false, false);
            S();
        }
        finally
        {
            G();
        }
    }

    /**
     * Needs L() to be true. The flags match the X-value setter: region allowed, multi-level
     * rejected, empty accepted.
     */
    public void setSeriesSizeValueFormula(int ID, String Str)
        throws ErrorTypes, InvalidOperationException
    {
        J();
        try
        {
            checkIsArea();
            SeriesData divisionSeriesData = checkedSeries(ID);
            divisionSeriesData.getCalc(3).setFormula(Str, false, true, false, true);
            S();
        }
        finally
        {
            G();
        }
    }

    /**
     * The entry is always treated as a formula, with or without a leading '='. It is parsed in the
     * preferred-language locale and then shared with all series, as in setCategoryFormula.
     */
    public void setCategoryEntry(String Str)
        throws ErrorTypes, InvalidOperationException
    {
        J();
        try
        {
            checkNotArray();
            categoryCalc().setEntry(Str, true, true, true);
            propagateCategories();
            S();
        }
        finally
        {
            G();
        }
    }

    /**
     * Runs outside the J()/G() bracket and only forwards a fixed option value to C().chartWizard.
     */
    public void setDefaults()
        throws ResourceException
    {
        C().chartWizard(393216);
    }

    /**
     * An entry that starts with '=' becomes a formula. Any other non-empty string becomes literal
     * text, and an empty string just clears the name slot.
     */
    public void setSeriesNameEntry(int ID, String Str)
        throws ErrorTypes
    {
        J();
        try
        {
            SeriesData divisionSeriesData = checkedSeries(ID);
            divisionSeriesData.getCalc(0).setEntry(Str);
            S();
        }
        finally
        {
            G();
        }
    }

    /**
     * The value is always a formula, with the '=' optional. Regions are allowed, but multi-level
     * ranges and empty formulas are rejected.
     */
    public void setSeriesYValueEntry(int ID, String Str)
        throws ErrorTypes
    {
        J();
        try
        {
            SeriesData divisionSeriesData = checkedSeries(ID);
            divisionSeriesData.getCalc(1).setEntry(Str, true, false, false);
            S();
        }
        finally
        {
            G();
        }
    }

    /**
     * Fills vecCatValues with one vector of pointCount category values per level. Multi-level
     * categories come straight from the category reference. Otherwise a single level is built,
     * using I(i) for every point when the category reference is empty.
     */
    public void getAxisScaleCategoryValues(S_2 vecCatValues)
    {
        int pointCount = C().getCategoryDisplayValueCount();
        ValueRange catRef = categoryCalc().ref;
        boolean visibleOnly = C().isPlotVisibleValuesOnly();
        if(catRef.isMultipleLevels(visibleOnly))
        {
            catRef.getMultiLevelDataPoints(vecCatValues, pointCount, isMostlyColumns(), visibleOnly);
            // drop trailing levels that hold no values, keeping at least one
            for(int iDx = vecCatValues.getSize(); iDx-- > 0 && vecCatValues.getSize() > 1;)
            {
                // The do-loop scans this level from the last point down to point 0 and stops at
                // the first point that is neither null nor isEmpty(). If none is found, allEmpty
                // stays true. Example: with three all-empty levels, levels 2 and 1 are deleted and
                // the outer loop then stops because size is 1, so level 0 remains.
                S_2 arrDataPoints = (S_2)vecCatValues.getObject(iDx);
                boolean allEmpty = true;
                int count = pointCount;
                do
                {
                    if(count-- <= 0)
                    {
                        break;
                    }
                    AS dataPoint = (AS)arrDataPoints.getObject(count);
                    if(dataPoint == null || dataPoint.isEmpty())
                    {
                        continue;
                    }
                    allEmpty = false;
                    break;
                } while(true);
                if(allEmpty)
                {
                    vecCatValues.delete(iDx, 1);
                }
            }

            return;
        }
        boolean catEmpty = catRef.isEmpty();
        // Shapes vecCatValues as an array of arrays with one inner vector, then sizes that vector
        // to the display point count.
        setArrayOfArrays(vecCatValues, valueClass == null ? (valueClass = loadClass("CI.AS")) : valueClass, 1);
        S_2 vecValues = (S_2)vecCatValues.getObject(0);
        vecValues.setSize(pointCount, true);
        // Filled from the last point to the first. Every entry is either I(i) or the category
        // reference's point i under the plot's visible-only setting.
        for(int i = pointCount; i-- > 0;)
        {
            vecValues.setObject(i, catEmpty ? I(i) : catRef.getDataPoint(i, visibleOnly, false));
        }

    }

    /**
     * Group 0 gives the category title value and group 2 gives null. Any other group reads Y-axis
     * holder index, and getYAxisData grows the Y-axis list if index is past its end.
     */
    public AS getAxisTitleValue(short axisGroup, int index)
    {
        switch(axisGroup)
        {
        case 0: // '\0'
            return categoryData.getValue(0);

        case 2: // '\002'
            return null;

        default:
            return getYAxisData(index).getValue(0);
        }
    }

    /**
     * calcID is incremented before use, so callers number slots from the Y values. Example: calcID
     * 0 reads slot 1 and calcID 2 reads slot 3. There is no bounds check on seriesID here.
     */
    public AS getDataPointValue(int seriesID, int pointID, int calcID)
    {
        return getSeries(seriesID).getValue(pointID, ++calcID);
    }

    /**
     * The point count is taken from the Y-value slot only.
     */
    public int getDataPointCount(int seriesID)
    {
        return getSeries(seriesID).getCount(1);
    }

    public int getSeriesCount()
    {
        return seriesList.getSize();
    }

    /**
     * Reads the first point of the name slot with visible-only forced off, so a hidden name cell
     * is still returned.
     */
    public AS getSeriesNameValue(int seriesID)
    {
        return getSeries(seriesID).getFirstValue();
    }

    public AS getTitleValue()
    {
        return titleData.getValue(0);
    }

    public boolean isDataSeriesVisible(int seriesID)
    {
        return getSeries(seriesID).isVisible();
    }

    /**
     * Clearing is done by setting a null title. Any exception, including an invalid group or
     * index, is silently ignored.
     */
    public void deleteAxisTitle(short axisGroup, int index)
    {
        try
        {
            setAxisTitle(axisGroup, index, null);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * The index is not checked here; removeSeries checks it first. Before the removal, every
     * series still showing its index-based default name has its name emptied. The next refresh
     * with updateValues then fills the name with the default for the series' new index. Example:
     * after deleting series 0, the former series 1 gets the default name of index 0.
     */
    public void deleteSeries(int seriesID)
    {
        int i = getSeriesCount();
        for(int j = 0; j < i; j++)
        {
            SeriesData divisionSeriesData = getSeries(j);
            if(divisionSeriesData.isDefaultName(j))
            {
                divisionSeriesData.getRef(0).setEmpty();
            }
        }

        seriesList.delete(seriesID, 1);
        seriesList.shrink();
        // A() is told which index was removed after the list itself has shrunk, and S() runs last.
        A().removeSeriesFromID(seriesID);
        S();
    }

    /**
     * Any exception from setting a null title is ignored.
     */
    public void deleteTitle()
    {
        try
        {
            setTitle(null);
        }
        catch(Exception e) { }
    }

    public void validateData()
    {
        if(I)
        {
            if(hasMainData())
            {
                AG region1 = new AG();
                AG region2 = new AG();
                mainData.ref.getRegion(region1);
                mainData.refresh();
                mainData.ref.getRegion(region2);
                // When the region has changed, series are rebuilt from the new region without
                // re-detecting orientation. If the rebuild finds no areas, the series list is
                // emptied.
                if(!region1.equals(region2) && !buildSeries(region2.m_sheet, region2, false))
                {
                    seriesList.setSize(0, false);
                }
            }
            refreshData(true);
            I = false;
        }
    }

    /**
     * Relies on case fall-through. Group 0 with index 0 gives the category holder and group 2 with
     * index 0 gives the X holder. Any other index in groups 0, 1 or 2 falls through to the Y-axis
     * holders, limited by A().getYAxisCount(). Example: group 0, index 1, with two Y axes, returns
     * Y holder 1. Every other group throws eGeneric.
     */
    CalcData getAxisData(short axisGroup, int idivision)
        throws ErrorTypes
    {
        switch(axisGroup)
        {
        default:
            break;

        case 0: // '\0'
            if(idivision == 0)
            {
                return categoryData;
            }
            // falls through

        case 2: // '\002'
            if(idivision == 0)
            {
                return xAxisData;
            }
            // falls through

        case 1: // '\001'
            if(idivision >= 0 && idivision < A().getYAxisCount())
            {
                return getYAxisData(idivision);
            }
            break;
        }
        throw new ErrorTypes(ErrorTypes.eGeneric);
    }

    /**
     * Only a vertical axis whose title is not yet visible is changed: automatic orientation is
     * switched off and orientation type 2 is set. A title that is already showing keeps its
     * current orientation.
     */
    void setAxisTitleOrientation(short axisGroup, int idivision)
    {
        D_2 chartAxis = A().getAxisImpl(axisGroup, idivision);
        if(chartAxis.isVertical() && !chartAxis.m_title.isVisible())
        {
            QI wTextStyle = chartAxis.m_title.m_textStyle;
            wTextStyle.setOrientationAuto(false);
            wTextStyle.setOrientationType(2);
        }
    }

    /**
     * Validates the index before fetching, so callers never receive an out-of-range or null-list
     * lookup.
     */
    SeriesData checkedSeries(int ID)
        throws ErrorTypes
    {
        checkSeriesIndex(ID);
        return getSeries(ID);
    }

    /**
     * Throws when K() returns true.
     */
    void checkNotArray()
        throws InvalidOperationException
    {
        if(K())
        {
            throw new InvalidOperationException();
        } else
        {
            return;
        }
    }

    /**
     * Throws when L() returns false.
     */
    void checkIsArea()
        throws InvalidOperationException
    {
        if(!L())
        {
            throw new InvalidOperationException();
        } else
        {
            return;
        }
    }

    /**
     * Throws when K() returns false, the reverse of checkNotArray.
     */
    void checkIsArray()
        throws InvalidOperationException
    {
        if(!K())
        {
            throw new InvalidOperationException();
        } else
        {
            return;
        }
    }

    /**
     * Valid IDs run from 0 to count minus 1, so when there are no series every ID throws.
     */
    void checkSeriesIndex(int ID)
        throws ErrorTypes
    {
        if(ID < 0 || ID >= getSeriesCount())
        {
            throw new ErrorTypes(ErrorTypes.eGeneric);
        } else
        {
            return;
        }
    }

    /**
     * Rebuilds the series from region on H() with orientation detection on. S() runs whether or
     * not the build found any areas.
     */
    void setRegion(RG region)
    {
        buildSeries(H(), region, true);
        S();
    }

    /**
     * Sets axis titles by an int group number. Group 1 targets the Y holder at idivision, group 2
     * the X holder, and every other value the category holder.
     */
    public class RWChartRangeData
    {
        /**
         * The flags reject regions and multi-level ranges but accept an empty formula. For group
         * 1, getYAxisData grows the Y-axis list if needed.
         */
        public void setAxisTitleAsFormula(int axisGroup, int idivision, String Str)
            throws ErrorTypes
        {
            switch(axisGroup)
            {
            case 1: // '\001'
                getYAxisData(idivision).setFormula(Str, false, false, false, true);
                break;

            case 2: // '\002'
                xAxisData.setFormula(Str, false, false, false, true);
                break;

            case 0: // '\0'
            default:
                categoryData.setFormula(Str, false, false, false, true);
                break;
            }
        }

        /**
         * When the string fails as a formula, it is stored as literal text on the same holder.
         * Only ErrorTypes is caught, so other exceptions still propagate.
         */
        public void setAxisTitle(int axisGroup, int idivision, String Str)
        {
            try
            {
                setAxisTitleAsFormula(axisGroup, idivision, Str);
            }
            catch(ErrorTypes e)
            {
                switch(axisGroup)
                {
                case 1: // '\001'
                    getYAxisData(idivision).setText(Str);
                    break;

                case 2: // '\002'
                    xAxisData.setText(Str);
                    break;

                case 0: // '\0'
                default:
                    categoryData.setText(Str);
                    break;
                }
            }
        }

        RWChartRangeData()
        {
        }
    }

    /**
     * One series, made of four CalcData slots created by the constructor. Slot 0 is the name, 1
     * the Y values, 2 the X or category values and 3 the size values.
     */
    public class SeriesData extends JD
    {
        /**
         * The new series is created as an inner object of the EJ returned by getDstCopy(sI), not
         * of this one.
         */
        public KB newInstance(SI sI)
        {
            return ((EJ)EJ.this.getDstCopy(sI)).new SeriesData();
        }

        /**
         * Copies slot by slot from another SeriesData. Both have four slots from their
         * constructors, so the indexes line up.
         */
        public void copy(X_2 source, SI sI)
        {
            SeriesData divisionSeriesData = (SeriesData)source;
            for(int j = 0; j < getCalcCount(); j++)
            {
                getCalc(j).copy(divisionSeriesData.getCalc(j), sI);
            }

        }

        public CalcData getCalc(int ID)
        {
            return (CalcData)calcs.getObject(ID);
        }

        int getCalcCount()
        {
            return calcs.getSize();
        }

        RZ getFormula(int calcID)
        {
            return getCalc(calcID).formula;
        }

        ValueRange getRef(int calcID)
        {
            return getCalc(calcID).ref;
        }

        /**
         * Returns the slot's point value only when the slot has a formula and its type is not 3.
         * Otherwise it returns the outer I(pointID).
         */
        AS getValue(int pointID, int calcID)
        {
            CalcData divisionCalcData = getCalc(calcID);
            if(divisionCalcData.formula != null && divisionCalcData.type != 3)
            {
                return divisionCalcData.getValue(pointID);
            } else
            {
                return EJ.this.I(pointID);
            }
        }

        AS getFirstValue()
        {
            return getCalc(0).getValue(0, false);
        }

        int getCount(int calcID)
        {
            return getCalc(calcID).getCount();
        }

        /**
         * When the plot is not limited to visible values, every series counts as visible.
         * Otherwise visibility follows the first Y-value point.
         */
        boolean isVisible()
        {
            boolean visible = !EJ.this.C().isPlotVisibleValuesOnly() || getCalc(1).isVisible(0);
            return visible;
        }

        R_2 getDefaultName(int ID)
        {
            return EJ.this.C().getDefaultSeriesName(ID);
        }

        /**
         * Returns the formula text first. With no formula, the plain text is used unless it equals
         * the default name for ID, in which case null is returned.
         */
        String getName(int ID, boolean usePrefLangRef)
        {
            String str = getCalc(0).getFormulaText(usePrefLangRef);
            if(str == null && !isDefaultName(ID))
            {
                str = getNameText();
            }
            return str;
        }

        public String getNameText()
        {
            String str = getCalc(0).getPlainText();
            return str;
        }

        /**
         * Uses a case-sensitive string comparison between the name slot's plain text and the
         * default name for that index.
         */
        boolean isDefaultName(int idivision)
        {
            boolean isDefault = getNameText().equals(getDefaultName(idivision).toString());
            return isDefault;
        }

        /**
         * Every slot is re-evaluated. When updateValues is set, an empty name is filled with the
         * default name for idivision, and slot 2 has its text-or-numeric type re-detected. Slots 1
         * and 3 are only re-evaluated.
         */
        void refresh(boolean updateValues, int idivision)
        {
            for(short calcID = 0; calcID < getCalcCount(); calcID++)
            {
                CalcData divisionCalcData = getCalc(calcID);
                divisionCalcData.refresh();
                if(!updateValues)
                {
                    continue;
                }
                if(calcID == 0)
                {
                    ValueRange ref = divisionCalcData.ref;
                    if(ref.isEmpty())
                    {
                        ref.setValue(getDefaultName(idivision));
                    }
                    continue;
                }
                if(calcID == 2)
                {
                    divisionCalcData.updateType();
                }
            }

        }

        void setFormula(int calcID, RZ formula)
        {
            getCalc(calcID).setFormula(formula);
        }

        void setName(String Str)
        {
            getCalc(0).setText(Str);
        }

        /**
         * Creates exactly four empty slots. getCalc, copy and refresh rely on this fixed count.
         */
        SeriesData()
        {
            super();
            calcs = new S_2(calcDataClass == null ? (calcDataClass = loadClass("T.EJ$CalcData")) : calcDataClass);
            calcs.setSize(4, true);
            for(int i = 0; i < 4; i++)
            {
                calcs.setObject(i, new CalcData());
            }

        }

        private S_2 calcs;
    }

    /**
     * A holder that pairs a formula with the value reference it evaluates to, or with literal text
     * when there is no formula. type is 1 for numeric data and 3 once text values are found.
     */
    public class CalcData extends JD
        implements TZ
    {
        public KB newInstance(SI sI)
        {
            return ((EJ)EJ.this.getDstCopy(sI)).new CalcData();
        }

        /**
         * The source formula is cloned only when present, and sI must be an ED for that cast. The
         * value reference is copied from the source's.
         */
        public void copy(X_2 source, SI sI)
        {
            CalcData divisionCalcData = (CalcData)source;
            formula = divisionCalcData.hasFormula() ? divisionCalcData.formula.clone((ED)sI) : null;
            ref.copy(divisionCalcData.ref);
        }

        /**
         * Resets the type to numeric and then checks at most the smaller of the allowed maximum
         * and the point count. Example: with 10 points and a maximum of 5, a text value at point 7
         * is not seen and type stays 1. A holder without a formula always ends as 1.
         */
        void updateType()
        {
            type = 1;
            if(hasFormula())
            {
                int count = Math.min(EJ.this.C().getMaxDataPointCountAllowed(), getCount());
                for(int i = 0; i < count; i++)
                {
                    AS value = getValue(i);
                    if(value != null && value.isText())
                    {
                        type = 3;
                        break;
                    }
                }

                return;
            }
            return;
        }

        /**
         * Uses the plot's current visible-only setting.
         */
        AS getValue(int pointID)
        {
            return getValue(pointID, EJ.this.C().isPlotVisibleValuesOnly());
        }

        AS getValue(int pointID, boolean visibleOnly)
        {
            AS dataPoint = ref.getDataPoint(pointID, visibleOnly, false);
            return dataPoint;
        }

        int getCount()
        {
            return ref.getDataPointCount(EJ.this.C().isPlotVisibleValuesOnly(), false);
        }

        /**
         * Returns null when there is no formula, because unparse returns null for it.
         */
        public String getFormulaText(boolean usePrefLangRef)
        {
            R_2 text = unparse(formula, usePrefLangRef);
            return text == null ? null : text.toString();
        }

        /**
         * Falls back to the literal text, so titles set as plain strings still read back.
         */
        String getTitleText(boolean usePrefLangRef)
        {
            String str = getFormulaText(usePrefLangRef);
            if(str == null)
            {
                str = getPlainText();
            }
            return str;
        }

        String getPlainText()
        {
            R_2 text = new R_2();
            ref.getText(text);
            return text.toString();
        }

        boolean isVisible(int pointID)
        {
            return ref.isDataPointVisible(pointID);
        }

        boolean hasFormula()
        {
            return formula != null;
        }

        /**
         * With a formula, the reference is replaced by a fresh evaluation. Without one, literal
         * text is kept and any other content is emptied.
         */
        void refresh()
        {
            if(hasFormula())
            {
                ref.copy(evaluateRef(formula));
            } else
            if(!ref.isText())
            {
                ref.setEmpty();
            }
        }

        /**
         * Empties the reference, so values are absent until the next refresh evaluates the new
         * formula.
         */
        void setFormula(RZ formula)
        {
            this.formula = formula;
            ref.setEmpty();
        }

        /**
         * A leading '=' is stripped and the rest is parsed in the preferred-language locale, with
         * regions and multi-level ranges rejected and empty allowed. Without '=', the formula is
         * cleared and a non-empty string becomes text. The parser is released in finally.
         */
        void setEntry(String Str)
            throws ErrorTypes
        {
            LockableGroup iApp = EJ.this.getGroup();
            XJ stringParser = iApp.getStringParser(Str);
            try
            {
                if(stringParser.clipChar((short)61)) // '='
                {
                    setFormula(stringParser.toString(), true, false, false, true);
                } else
                {
                    setFormula(null);
                    if(Str.length() > 0)
                    {
                        setText(Str);
                    }
                }
            }
            finally
            {
                iApp.release(stringParser);
            }
        }

        /**
         * The '=' is stripped if present and the string is always parsed as a formula, so this
         * overload never stores literal text.
         */
        void setEntry(String Str, boolean allowRegion, boolean allowMultiLevel, boolean allowEmpty)
            throws ErrorTypes
        {
            LockableGroup iApp = EJ.this.getGroup();
            XJ stringParser = iApp.getStringParser(Str);
            stringParser.clipChar((short)61); // '='
            setFormula(stringParser.toString(), true, allowRegion, allowMultiLevel, allowEmpty);
            iApp.release(stringParser);
        }

        /**
         * Nothing changes until validation passes. A null parse result is only accepted with
         * allowEmpty; otherwise eBadFormula is thrown.
         */
        void setFormula(String Str, boolean usePrefLangRef, boolean allowRegion, boolean allowMultiLevel, boolean allowEmpty)
            throws ErrorTypes
        {
            RZ formula = parseFormula(Str, usePrefLangRef);
            if(formula == null)
            {
                if(!allowEmpty)
                {
                    throw new ErrorTypes(ErrorTypes.eBadFormula);
                }
            } else
            {
                // Evaluates the candidate formula to decide whether it is acceptable: a chart
                // sheet is refused, a single cell is accepted, and an area, region or array must
                // meet the flag rules below.
                ValueRange alias = evaluateRef(formula);
                Worksheet sheet = alias.getSheet();
                boolean valid;
                if(sheet != null && sheet.isChartSheet())
                {
                    valid = false;
                } else
                if(alias.isCell())
                {
                    valid = true;
                } else
                if(alias.isArea())
                {
                    // Example: a two-level area with allowMultiLevel false fails here, eGeneric is
                    // thrown, and the previous formula stays in place.
                    valid = allowMultiLevel || !alias.isMultipleLevels(EJ.this.C().isPlotVisibleValuesOnly());
                } else
                if(alias.isRegion())
                {
                    valid = allowRegion && (allowMultiLevel || !alias.isMultipleLevels(EJ.this.C().isPlotVisibleValuesOnly()));
                } else
                if(alias.isEitherArray())
                {
                    valid = !alias.getEitherArray().isMultipleLevels();
                } else
                {
                    valid = false;
                }
                if(!valid)
                {
                    throw new ErrorTypes(ErrorTypes.eGeneric);
                }
            }
            setFormula(formula);
        }

        /**
         * Tries a formula with regions and multi-level ranges rejected. Any failure, checked or
         * not, clears the formula instead of propagating. A non-empty string that did not become a
         * formula is then stored as literal text.
         */
        void setFormulaOrText(String Str, boolean usePrefLangRef)
            throws ErrorTypes
        {
            try
            {
                setFormula(Str, usePrefLangRef, false, false, true);
            }
            catch(ErrorTypes eo)
            {
                setFormula(null);
            }
            catch(Exception e)
            {
                setFormula(null);
            }
            if(formula == null && Str != null && Str.length() > 0)
            {
                setText(Str);
            }
        }

        /**
         * Dropping the formula first means a later refresh keeps this text instead of
         * re-evaluating.
         */
        void setText(String Str)
        {
            formula = null;
            ref.setText(Str);
        }

        public RZ getFormula()
        {
            return formula;
        }

        public Worksheet getSheet()
        {
            Worksheet sheet = EJ.this.H();
            return sheet;
        }

        /**
         * Unlike setFormula(RZ), this leaves the value reference as it is and returns the previous
         * formula.
         */
        public RZ swapFormula(RZ newFormula)
        {
            RZ formula = this.formula;
            this.formula = newFormula;
            return formula;
        }

        /**
         * Always reports that no change count is kept, and setLastChangeCount stores nothing.
         */
        public final boolean hasChangeCount()
        {
            return false;
        }

        public void setLastChangeCount(int count)
        {
        }

        ValueRange ref;
        RZ formula;
        short type;

        /**
         * The value reference comes from Z().getValue(), and every holder starts as numeric.
         */
        CalcData()
        {
            super();
            ref = EJ.this.Z().getValue();
            type = 1;
        }
    }


    public RWChartRangeData newRWChartRangeData()
    {
        return new RWChartRangeData();
    }

    B.UI B()
    {
        return super.B();
    }

    /**
     * Builds the formula against the sheet's own book.
     */
    RZ makeAreaFormula(Worksheet sheet, EK area)
    {
        RZ formula = Z().areaToFormula(sheet, sheet.m_book, area);
        return formula;
    }

    /**
     * References on different sheets are never adjacent. Type 0 compares point counts, type 1
     * needs ref1's first row just above ref2's with the same first column, and type 2 needs ref1's
     * first column just left of ref2's with the same first row. Example: rows 4 and 5 in the same
     * column pass type 1. Any other type value gives false.
     */
    boolean isAdjacent(ValueRange ref1, ValueRange ref2, short type)
    {
        if(ref1.getSheet() != ref2.getSheet())
        {
            return false;
        }
        boolean result;
        switch(type)
        {
        default:
            result = false;
            break;

        case 0: // '\0'
            result = ref1.getDataPointCount(C().isPlotVisibleValuesOnly(), false) == ref2.getDataPointCount(C().isPlotVisibleValuesOnly(), false);
            break;

        case 1: // '\001'
            result = ref1.getRow1() == ref2.getRow1() - 1 && ref1.getCol1() == ref2.getCol1();
            break;

        case 2: // '\002'
            result = ref1.getCol1() == ref2.getCol1() - 1 && ref1.getRow1() == ref2.getRow1();
            break;
        }
        return result;
    }

    SeriesData newSeriesData()
    {
        return new SeriesData();
    }

    /**
     * Decrementing i after a deletion re-checks the element that moved into that place. Example:
     * [a, null, null, b] becomes [a, b].
     */
    void removeEmptySeries()
    {
        for(int i = 0; i < getSeriesCount(); i++)
        {
            if(getSeries(i) == null)
            {
                seriesList.delete(i--, 1);
            }
        }

    }

    /**
     * The preferred-language form uses the no-argument locale info; the other form passes a fixed
     * flag.
     */
    E_2 getLocaleInfo(boolean usePrefLangRef)
    {
        LockableGroup iApp = getGroup();
        E_2 localeInfo = usePrefLangRef ? iApp.getBasicLocaleInfo() : iApp.getBasicLocaleInfo(536870912);
        return localeInfo;
    }

    /**
     * Categories are stored in slot 2 of series 0 and copied from there by propagateCategories.
     */
    CalcData categoryCalc()
    {
        CalcData divisionCalcData = firstSeries().getCalc(2);
        return divisionCalcData;
    }

    SeriesData firstSeries()
    {
        SeriesData divisionSeriesData = getSeries(0);
        return divisionSeriesData;
    }

    /**
     * Counts only holders that have a formula, in a fixed order: main range, title, category, X
     * axis, then Y axes from last to first, then series from last to first with slots 3 down to 0.
     * Example: with only the main and title formulas set, index 1 gives the title formula.
     * getCalcAt and countFormulas must keep the same order.
     */
    RZ getFormulaAt(int index)
    {
        int i = 0;
        if(hasMainData())
        {
            if(i++ == index)
            {
                return mainData.formula;
            }
        }
        if(titleData.hasFormula())
        {
            if(i++ == index)
            {
                return titleData.formula;
            }
        }
        if(categoryData.hasFormula())
        {
            if(i++ == index)
            {
                return categoryData.formula;
            }
        }
        if(xAxisData.hasFormula())
        {
            if(i++ == index)
            {
                return xAxisData.formula;
            }
        }
        for(int l = yAxisData.getSize(); l-- > 0;)
        {
            RZ formula = getYAxisData(l).formula;
            if(formula != null && i++ == index)
            {
                return formula;
            }
        }

        for(int j = getSeriesCount(); j-- > 0;)
        {
            SeriesData divisionSeriesData = getSeries(j);
            for(int k = divisionSeriesData.getCalcCount(); k-- > 0;)
            {
                RZ formula = divisionSeriesData.getFormula(k);
                if(formula != null && i++ == index)
                {
                    return formula;
                }
            }

        }

        return null;
    }

    /**
     * Uses the same order and counting as getFormulaAt but returns the holder, so index n from
     * both methods refers to the same formula.
     */
    TZ getCalcAt(int index)
    {
        int i = 0;
        if(hasMainData())
        {
            if(i++ == index)
            {
                return mainData;
            }
        }
        if(titleData.hasFormula())
        {
            if(i++ == index)
            {
                return titleData;
            }
        }
        if(categoryData.hasFormula())
        {
            if(i++ == index)
            {
                return categoryData;
            }
        }
        if(xAxisData.hasFormula())
        {
            if(i++ == index)
            {
                return xAxisData;
            }
        }
        for(int l = yAxisData.getSize(); l-- > 0;)
        {
            CalcData divisionCalcData = getYAxisData(l);
            if(divisionCalcData.hasFormula() && i++ == index)
            {
                return divisionCalcData;
            }
        }

        for(int j = getSeriesCount(); j-- > 0;)
        {
            SeriesData divisionSeriesData = getSeries(j);
            for(int k = divisionSeriesData.getCalcCount(); k-- > 0;)
            {
                CalcData seriesCalcData = divisionSeriesData.getCalc(k);
                if(seriesCalcData.hasFormula() && i++ == index)
                {
                    return seriesCalcData;
                }
            }

        }

        return null;
    }

    /**
     * The total that getFormulaAt and getCalcAt accept as indexes, from 0 up to this count minus
     * 1.
     */
    int countFormulas()
    {
        int i = 0;
        if(hasMainData())
        {
            i++;
        }
        if(titleData.hasFormula())
        {
            i++;
        }
        if(categoryData.hasFormula())
        {
            i++;
        }
        if(xAxisData.hasFormula())
        {
            i++;
        }
        for(int j = yAxisData.getSize(); j-- > 0;)
        {
            CalcData divisionCalcData = getYAxisData(j);
            if(divisionCalcData.hasFormula())
            {
                i++;
            }
        }

        for(int k = getSeriesCount(); k-- > 0;)
        {
            SeriesData divisionSeriesData = getSeries(k);
            for(int l = divisionSeriesData.getCalcCount(); l-- > 0;)
            {
                if(divisionSeriesData.getFormula(l) != null)
                {
                    i++;
                }
            }

        }

        return i;
    }

    // Returns one range formula covering all series, or null when the series do not form a single block.
    String getFormulaText(boolean usePrefLangRef)
    {
        // A stored whole-range formula wins outright. Without one, the series are checked to form
        // one rectangle: each Y range must match the previous series in point count and sit
        // directly below or to the right of it.
        if(hasMainData())
        {
            return mainData.getFormulaText(usePrefLangRef);
        }
        validateData();
        EK region = new EK();
        ValueRange previousRef = null;
        Worksheet sheet = H();
        boolean inRows = seriesInRows;
        int sid = 0;
        for(int count = getSeriesCount(); sid < count; sid++)
        {
            SeriesData divisionSeriesData = getSeries(sid);
            // X or size formulas cannot be expressed as one range when K() is true.
            if(K() && (divisionSeriesData.getFormula(2) != null || divisionSeriesData.getFormula(3) != null))
            {
                return null;
            }
            ValueRange ref = divisionSeriesData.getRef(1);
            if(!ref.isCell() && !ref.isArea())
            {
                return null;
            }
            if(sid == 0)
            {
                // Series 0 sets the starting rectangle and the orientation. A single cell counts
                // as a row, and an area counts as a row when it has no more rows than columns.
                ref.getArea(region);
                sheet = ref.getSheet();
                inRows = ref.isCell() ? true : ref.getRowCount() <= ref.getColCount();
                // A category range must match the Y point count and sit directly above the values,
                // which extends the rectangle up, or directly left of them, which extends it left.
                if(!K() && divisionSeriesData.getFormula(2) != null)
                {
                    ValueRange categoryRef = divisionSeriesData.getRef(2);
                    if(!categoryRef.isCell() && !categoryRef.isArea() || !isAdjacent(categoryRef, ref, (short)0))
                    {
                        return null;
                    }
                    if(isAdjacent(categoryRef, ref, (short)1))
                    {
                        region.setRow1(region.getRow1() - 1);
                        inRows = true;
                    } else
                    if(isAdjacent(categoryRef, ref, (short)2))
                    {
                        region.setCol1(region.getCol1() - 1);
                        inRows = false;
                    } else
                    {
                        return null;
                    }
                }
            } else
            if(isAdjacent(previousRef, ref, (short)0))
            {
                // Each later series grows the rectangle by one row when it sits below the previous
                // one, or by one column when it sits to its right.
                if(isAdjacent(previousRef, ref, (short)1))
                {
                    region.setRow2(region.getRow2() + 1);
                    inRows = true;
                } else
                if(isAdjacent(previousRef, ref, (short)2))
                {
                    region.setCol2(region.getCol2() + 1);
                    inRows = false;
                } else
                {
                    return null;
                }
            } else
            {
                return null;
            }
            // A name formula must be a single cell directly above or left of the values; only
            // series 0 extends the rectangle for it. A series without a name formula must still
            // carry its default name. Example: values B2:B5 and C2:C5, names B1 and C1, categories
            // A2:A5 give A1:C5 with series in columns.
            if(divisionSeriesData.getFormula(0) != null)
            {
                ValueRange nameRef = divisionSeriesData.getRef(0);
                if(!nameRef.isCell())
                {
                    return null;
                }
                if(isAdjacent(nameRef, ref, (short)1))
                {
                    if(sid == 0)
                    {
                        region.setRow1(region.getRow1() - 1);
                    }
                    inRows = false;
                } else
                if(isAdjacent(nameRef, ref, (short)2))
                {
                    if(sid == 0)
                    {
                        region.setCol1(region.getCol1() - 1);
                    }
                    inRows = true;
                } else
                {
                    return null;
                }
            } else
            if(!divisionSeriesData.isDefaultName(sid))
            {
                return null;
            }
            previousRef = ref;
        }

        // seriesInRows is written only when the whole check succeeds.
        seriesInRows = inRows;
        RZ formula = makeAreaFormula(sheet, region);
        R_2 text = unparse(formula, usePrefLangRef);
        return text.toString();
    }

    /**
     * No bounds check. Entries can be null after setSeriesAt or getOrCreateSeries leave gaps.
     */
    public SeriesData getSeries(int ID)
    {
        return (SeriesData)seriesList.getObject(ID);
    }

    /**
     * Reading past the end grows the Y-axis list to ID plus 1 with new holders, so this getter can
     * add entries.
     */
    CalcData getYAxisData(int ID)
    {
        if(ID >= yAxisData.getSize())
        {
            ensureYAxisCount(ID + 1);
        }
        return (CalcData)yAxisData.getObject(ID);
    }

    /**
     * Counts Y ranges, and each area of a Y region, that are wider than tall against those taller
     * than wide; square shapes count for neither. A tie gives true, so two wide and two tall
     * ranges, or no series at all, give true.
     */
    boolean isMostlyColumns()
    {
        int wideCount = 0;
        int tallCount = 0;
        for(int sid = getSeriesCount(); sid-- > 0;)
        {
            SeriesData divisionSeriesData = getSeries(sid);
            ValueRange ref = divisionSeriesData.getRef(1);
            if(ref.isArea())
            {
                int rows = ref.getRowCount();
                int cols = ref.getColCount();
                if(cols > rows)
                {
                    wideCount++;
                } else
                if(rows > cols)
                {
                    tallCount++;
                }
            } else
            if(ref.isRegion())
            {
                AG region = ref.getRegion();
                for(int iDx = region.getAreaCount(); iDx-- > 0;)
                {
                    EK area = region.getArea(iDx);
                    int rows = area.getNrRows();
                    int cols = area.getNrCols();
                    if(cols > rows)
                    {
                        wideCount++;
                    } else
                    if(rows > cols)
                    {
                        tallCount++;
                    }
                }

            }
        }

        return wideCount >= tallCount;
    }

    /**
     * A null cell never qualifies. A numeric cell qualifies only when its value format type is 3
     * or 4, and any other non-null cell qualifies.
     */
    boolean isSeriesCell(DC dCell)
    {
        if(dCell == null)
        {
            return false;
        }
        if(dCell.isNumber())
        {
            short valueFormatType = dCell.getValueFormat().getType();
            if(valueFormatType != 3 && valueFormatType != 4)
            {
                return false;
            }
        }
        return true;
    }

    boolean hasMainData()
    {
        return mainData.hasFormula();
    }

    /**
     * An area with more rows or more columns than the allowed point maximum gives true without
     * scanning. Otherwise every cell, column by column, must pass isSeriesCell.
     */
    boolean allCellsAreSeries(EK area, DH pDataSource)
    {
        int nrCols = area.getNrCols();
        int nrRows = area.getNrRows();
        int maxDataPointCountAllowed = C().getMaxDataPointCountAllowed();
        if(nrCols > maxDataPointCountAllowed || nrRows > maxDataPointCountAllowed)
        {
            return true;
        }
        for(int col = 0; col < nrCols; col++)
        {
            for(int row = 0; row < nrRows; row++)
            {
                DC dCell = pDataSource.getCell(area.getRow1() + row, area.getCol1() + col);
                if(!isSeriesCell(dCell))
                {
                    return false;
                }
            }
        }

        return true;
    }

    ValueRange evaluateRef(RZ formula)
    {
        // Evaluated on sheet H() at offset 0, 0.
        ValueRange alias = Z().evaluate(formula, H(), 0, 0, false);
        return alias;
    }

    RZ parseFormula(String Str, boolean usePrefLangRef)
        throws ErrorTypes
    {
        // Parsed against I() and H() with fixed option flags and the chosen locale.
        RZ formula = Z().parse(Str, I(), H(), 0, 0, 3211264, null, getLocaleInfo(usePrefLangRef));
        return formula;
    }

    /**
     * Returns false and leaves the series untouched when the region has no areas. Otherwise the
     * list is cleared and each area adds its series. Only the first area builds its own category
     * formula; later areas reuse it.
     */
    boolean buildSeries(Worksheet sheet, B_2 region, boolean detectOrientation)
    {
        boolean built = false;
        int count = region.getAreaCount();
        if(count > 0)
        {
            I().checkRecalc();
            seriesList.setSize(0, false);
            for(int iDx = 0; iDx < count; iDx++)
            {
                addRange(sheet, region.getAreaConst(iDx), iDx == 0, detectOrientation);
            }

            // Values are evaluated here without filling default names or re-detecting types.
            refreshData(false);
            if(!K())
            {
                CalcData firstData = firstSeries().getCalc(2);
                if(firstData.formula == null)
                {
                    int seriesCount = getSeriesCount();
                    if(seriesCount > 1)
                    {
                        // When K() is false, no category was found and every consecutive pair of Y
                        // ranges has the same point count, the first series whose cells all pass
                        // isSeriesCell is removed. Its Y formula then becomes the categories of
                        // all the others. Example: three columns whose first holds labels give two
                        // series with those labels as categories.
                        boolean allAdjacent = true;
                        for(int i = 1; i < seriesCount; i++)
                        {
                            if(isAdjacent(getSeries(i).getRef(1), getSeries(i - 1).getRef(1), (short)0))
                            {
                                continue;
                            }
                            allAdjacent = false;
                            break;
                        }

                        // a series made only of label cells becomes the categories of the others
                        if(allAdjacent)
                        {
                            int i = 0;
                            do
                            {
                                if(i >= seriesCount)
                                {
                                    break;
                                }
                                SeriesData divisionSeriesData = getSeries(i);
                                ValueRange ref = divisionSeriesData.getRef(1);
                                EK area = new EK();
                                ref.getArea(area);
                                if(allCellsAreSeries(area, sheet))
                                {
                                    RZ categoryFormula = divisionSeriesData.getFormula(1);
                                    seriesList.delete(i, 1);
                                    int count2 = getSeriesCount();
                                    for(int jDx = 0; jDx < count2; jDx++)
                                    {
                                        getSeries(jDx).setFormula(2, categoryFormula);
                                    }

                                    break;
                                }
                                i++;
                            } while(true);
                        }
                    }
                }
            }
            seriesList.shrink();
            built = true;
        }
        return built;
    }

    // Adds one series per row or column of the range; a leading label row or column supplies names or categories.
    void addRange(Worksheet sheet, GK range, boolean first, boolean detectOrientation)
    {
        SeriesData divisionSeriesData = null;
        EK seriesNamesRange = null;
        EK categoryRange = null;
        EK area = new EK(range);
        boolean wholeRows = area.isWholeRows();
        boolean wholeCols = area.isWholeCols();
        if(wholeRows || wholeCols)
        {
            EK activeRange = new EK();
            sheet.getActiveRange(activeRange);
            if(!area.intersect(activeRange))
            {
                return;
            }
            if(detectOrientation)
            {
                detectOrientation = false;
                seriesInRows = !wholeCols;
            }
        }
        if(!area.isSingleCell())
        {
            boolean hasHeaderRow = false;
            boolean hasHeaderCol = false;
            boolean multiRow = area.getNrRows() > 1;
            boolean multiCol = area.getNrCols() > 1;
            DC cell = sheet.getCell(area.getRow1(), area.getCol1());
            // An empty top-left cell marks a header row when there are several rows and a header
            // column when there are several columns. Otherwise, with both, the top-right cell
            // decides the header row and the bottom-left cell decides the header column. A single
            // row or column is decided by its first cell.
            if(cell == null || cell.isEmpty())
            {
                hasHeaderCol = multiCol;
                hasHeaderRow = multiRow;
            } else
            if(multiCol)
            {
                if(multiRow)
                {
                    hasHeaderRow = isSeriesCell(sheet.getCell(area.getRow1(), area.getCol2()));
                    hasHeaderCol = isSeriesCell(sheet.getCell(area.getRow2(), area.getCol1()));
                } else
                {
                    hasHeaderCol = isSeriesCell(cell);
                }
            } else
            {
                hasHeaderRow = isSeriesCell(cell);
            }
            // A header column supplies categories and a header row supplies names. When both
            // exist, the shared corner belongs to neither, and the data starts one row down and
            // one column right.
            if(hasHeaderCol)
            {
                if(hasHeaderRow)
                {
                    categoryRange = new EK(area.getRow1() + 1, area.getCol1(), area.getRow2(), area.getCol1());
                    seriesNamesRange = new EK(area.getRow1(), area.getCol1() + 1, area.getRow1(), area.getCol2());
                    area.setRow1(area.getRow1() + 1);
                    area.setCol1(area.getCol1() + 1);
                } else
                {
                    categoryRange = new EK(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol1());
                    area.setCol1(area.getCol1() + 1);
                }
            } else
            if(hasHeaderRow)
            {
                seriesNamesRange = new EK(area.getRow1(), area.getCol1(), area.getRow1(), area.getCol2());
                area.setRow1(area.getRow1() + 1);
            }
        }
        // Example: A1:C4 with A1 empty gives data B2:C4, width 2 and height 3. Since 3 is more
        // than 2, series run in columns. When series run in rows, the count becomes the height and
        // the header column supplies names while the header row supplies categories.
        int width = area.getNrCols();
        int height = area.getNrRows();
        if(detectOrientation)
        {
            seriesInRows = height <= width;
        }
        if(seriesInRows)
        {
            width = height;
            EK swap = categoryRange;
            categoryRange = seriesNamesRange;
            seriesNamesRange = swap;
        }
        EK seriesArea = new EK();
        // One series per data column, or per data row when seriesInRows is set. col counts series
        // in both cases.
        for(int col = 0; col < width; col++)
        {
            divisionSeriesData = newSeriesData();
            seriesList.add(divisionSeriesData);
            if(seriesInRows)
            {
                seriesArea.set(area.getRow1() + col, area.getCol1(), area.getRow1() + col, area.getCol2());
            } else
            {
                seriesArea.set(area.getRow1(), area.getCol1() + col, area.getRow2(), area.getCol1() + col);
            }
            divisionSeriesData.setFormula(1, makeAreaFormula(sheet, seriesArea));
            if(seriesNamesRange != null)
            {
                // Each series' name is the single cell of the names range at the same offset as
                // the series.
                int row = seriesNamesRange.getRow1();
                int column = seriesNamesRange.getCol1();
                if(seriesInRows)
                {
                    row += col;
                } else
                {
                    column += col;
                }
                seriesArea.set(row, column);
                divisionSeriesData.setFormula(0, makeAreaFormula(sheet, seriesArea));
            }
            if(categoryRange != null)
            {
                RZ categoryFormula;
                if(first)
                {
                    categoryFormula = makeAreaFormula(sheet, categoryRange);
                } else
                {
                    categoryFormula = firstSeries().getFormula(2);
                }
                divisionSeriesData.setFormula(2, categoryFormula);
            }
        }

    }

    /**
     * Only calls S(); the data itself is not re-evaluated.
     */
    public void refresh()
    {
        S();
    }

    // After a file's series were set one by one: series never given drop out, and the values are read.
    public void refreshSeries()
    {
        removeEmptySeries();
        refreshData(true);
    }

    /**
     * Refreshes the title, category, X and every Y holder, then every series. updateValues only
     * affects the series.
     */
    void refreshData(boolean updateValues)
    {
        titleData.refresh();
        categoryData.refresh();
        xAxisData.refresh();
        for(int i = 0; i < yAxisData.getSize(); i++)
        {
            getYAxisData(i).refresh();
        }

        updateSeries(seriesList, updateValues);
    }

    /**
     * Works on the list passed in, not on the field of the same name. Each series' position is
     * passed as its default-name index.
     */
    void updateSeries(S_2 seriesList, boolean updateValues)
    {
        int i = seriesList.getSize();
        for(int j = 0; j < i; j++)
        {
            SeriesData divisionSeriesData = (SeriesData)seriesList.getObject(j);
            divisionSeriesData.refresh(updateValues, j);
        }

    }

    /**
     * Any ErrorTypes, whether from parsing, from a result that is not a region, or from building,
     * ends the call silently and leaves the series as they were.
     */
    void setConstRange(String Str, boolean seriesInRows, boolean refInPrefLang, boolean keeprefs)
        throws ErrorTypes
    {
        try
        {
            RZ formula = parseFormula(Str, refInPrefLang);
            if(formula == null)
            {
                throw new ErrorTypes(ErrorTypes.eGeneric);
            }
            ValueRange alias = evaluateRef(formula);
            AG region = new AG();
            if(!alias.getRegion(region))
            {
                throw new ErrorTypes(ErrorTypes.eGeneric);
            }
            // seriesInRows is set before building because addRange reads it when detection is off.
            // It is restored if the region had no areas.
            boolean oldSeriesInRows = this.seriesInRows;
            this.seriesInRows = seriesInRows;
            if(buildSeries(region.m_sheet, region, false))
            {
                // Without keeprefs, the whole-range formula is cleared and refresh then empties
                // its reference.
                RZ rztemp = keeprefs ? formula : null;
                mainData.setFormula(rztemp);
                mainData.refresh();
            } else
            {
                this.seriesInRows = oldSeriesInRows;
            }
        }
        catch(ErrorTypes eo)
        {
            return;
        }
    }

    /**
     * An ID past the end grows the list, leaving null gaps, and the series is placed at ID. A null
     * slot at ID is filled. An occupied slot sends the series to the end instead. Example: with 3
     * series and ID 1 taken, it lands at index 3.
     */
    void setSeriesAt(SeriesData divisionSeriesData, int ID)
    {
        int j = getSeriesCount();
        if(ID >= j)
        {
            seriesList.setSize(ID + 1, true);
            seriesList.setObject(ID, divisionSeriesData);
        } else
        if(getSeries(ID) == null)
        {
            seriesList.setObject(ID, divisionSeriesData);
        } else
        {
            setSeriesAt(divisionSeriesData, j);
        }
    }

    /**
     * Growing fills each new slot with a fresh holder. A smaller num just shrinks the list,
     * because the fill loop then does not run.
     */
    void ensureYAxisCount(int num)
    {
        int i = yAxisData.getSize();
        if(i != num)
        {
            yAxisData.setSize(num, true);
            for(int j = i; j < num; j++)
            {
                yAxisData.setObject(j, new CalcData());
            }

        }
    }

    /**
     * Every later series is given the same formula object as series 0. setFormula empties each
     * reference, so values return on the next refresh.
     */
    void propagateCategories()
    {
        int i = getSeriesCount();
        RZ categoryFormula = firstSeries().getFormula(2);
        for(int j = 1; j < i; j++)
        {
            getSeries(j).getCalc(2).setFormula(categoryFormula);
        }

    }

    R_2 unparse(RZ formula, boolean usePrefLangRef)
    {
        if(formula != null)
        {
            R_2 text = Z().unparse(formula, I(), null, 0, 0, getLocaleInfo(usePrefLangRef));
            return text;
        } else
        {
            return null;
        }
    }

    /**
     * Only type 1 reports "numeric"; every other type reports "text".
     */
    public String getDataType(int seriesID, int calcID)
    {
        String str = getSeries(seriesID).getCalc(calcID).type != 1 ? "text" : "numeric";
        return str;
    }

    /**
     * Returns the reference's read-only array only when it holds an array, otherwise null.
     */
    public ES getValueArray(int seriesID, int calcID)
    {
        SeriesData divisionSeriesData = getSeries(seriesID);
        CalcData divisionCalcData = divisionSeriesData.getCalc(calcID);
        if(divisionCalcData.ref.isEitherArray())
        {
            ES arrayValue = (ES)divisionCalcData.ref.getROArray();
            return arrayValue;
        } else
        {
            return null;
        }
    }

    /**
     * Creates the series on demand and accepts regions, multi-level ranges and empty formulas in
     * the preferred-language locale. A rejected string is ignored, and the slot keeps its previous
     * content.
     */
    public void setValueFormula(int seriesID, int calcID, String Str)
    {
        try
        {
            SeriesData divisionSeriesData = getOrCreateSeries(seriesID);
            divisionSeriesData.getCalc(calcID).setFormula(Str, true, true, true, true);
        }
        catch(ErrorTypes eo) { }
    }

    public void setValueText(int seriesID, int calcID, String Str)
    {
        SeriesData divisionSeriesData = getOrCreateSeries(seriesID);
        divisionSeriesData.getCalc(calcID).setText(Str);
    }

    /**
     * An ID past the end grows the list with null gaps, which refreshSeries later removes through
     * removeEmptySeries. An existing series at ID is returned unchanged.
     */
    private SeriesData getOrCreateSeries(int ID)
    {
        S_2 vecSeries = seriesList;
        SeriesData divisionSeriesData = ID < vecSeries.getSize() ? (SeriesData)vecSeries.getObject(ID) : null;
        if(divisionSeriesData == null)
        {
            divisionSeriesData = newSeriesData();
            if(ID >= vecSeries.getSize())
            {
                vecSeries.setSize(ID + 1, true);
            }
            vecSeries.setObject(ID, divisionSeriesData);
        }
        return divisionSeriesData;
    }

    /**
     * A null array is ignored and creates no series. Otherwise the array is turned into a formula
     * for that slot, and setFormula empties the slot's reference.
     */
    public void setValueArray(int seriesID, int calcID, ES pArray)
        throws ResourceException
    {
        if(pArray != null)
        {
            SeriesData divisionSeriesData = getOrCreateSeries(seriesID);
            RZ formula = Z().arrayToFormula(pArray);
            divisionSeriesData.setFormula(calcID, formula);
            return;
        } else
        {
            return;
        }
    }

    /**
     * True only when the formula's range has more than one row and more than one column. Without a
     * formula, the area from EK() is measured.
     */
    public boolean isMultiLevelFormula(int seriesID, int calcID)
    {
        EK area = new EK();
        RZ formula = getSeries(seriesID).getCalc(calcID).formula;
        if(formula != null)
        {
            formula.getRange(area);
        }
        return area.getNrCols() > 1 && area.getNrRows() > 1;
    }

    /**
     * A missing class surfaces as NoClassDefFoundError, with the ClassNotFoundException kept as
     * its cause.
     */
    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * The whole-range formula. It is kept by setConstRange only when keeprefs is true; hasMainData
     * and getFormulaText test it.
     */
    CalcData mainData;
    CalcData titleData;
    CalcData categoryData;
    CalcData xAxisData;
    /**
     * One holder per Y axis, grown on demand by getYAxisData and ensureYAxisCount.
     */
    S_2 yAxisData;
    /**
     * May hold null entries between setSeriesAt or getOrCreateSeries and the next
     * removeEmptySeries.
     */
    private S_2 seriesList;
    /**
     * Set by addRange during orientation detection, by setConstRange, by copyFrom and by a
     * successful getFormulaText.
     */
    boolean seriesInRows;
    /**
     * Loaded on first use through loadClass and then reused by every instance.
     */
    static Class calcDataClass;
    static Class seriesDataClass;
    static Class valueClass;


}
