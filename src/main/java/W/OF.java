/*
 * Describes where a pivot table goes and what feeds it: the source worksheet, a target cell, the
 * target sheet, the location mode, table options and data source info. Every public getter and
 * setter takes the sheet lock, reads or writes a field and releases the lock in a finally block.
 * The string location setters parse text into a formula and then into a sheet, row and column.
 * build turns these settings into a pivot range on the target sheet, creating a new sheet when
 * asked, and binds the data source to it; loadFrom reads the settings back from an existing range.
 */
package W;

import app.pivot.PivotLocation;
import app.core.ResourceException;

import T.DH;
import T.ED;
import T.EK;
import T.GK;
import T.HK;
import T.RZ;
import T.UI;
import app.shape.Worksheet;

public class OF implements PivotLocation
{
    private final Worksheet sheet;
    private final HK location;
    /**
     * Null means the table goes onto a new sheet; the first constructor derives locationType from
     * this.
     */
    private Worksheet locationSheet;
    private ELocationType locationType;
    private BJ options;
    private GC dataSourceInfo;
    private app.shape.ZJ parsedEntry;

    /**
     * A null aLocationSheet selects eNewSheet, any other sheet eExistingSheet; the data source
     * info is built on the source sheet with the given range.
     */
    protected OF(final Worksheet sheet,
                                     final HK aLocation,
                                     final Worksheet aLocationSheet,
                                     final GK aDataSourceRange)
    {
        this.sheet = sheet;
        this.location = aLocation;
        this.locationSheet = aLocationSheet;
        this.locationType = locationSheet != null ? ELocationType.eExistingSheet : ELocationType.eNewSheet;
        BJ table = new BJ(this);
        this.options = table;
        this.dataSourceInfo = new GC(this.sheet, aDataSourceRange);
    }

    /**
     * Starts with a placeholder location of -1, -1 that loadFrom then replaces with the range's
     * top-left cell.
     */
    protected OF(XF aIWB)
    {
        sheet = aIWB.getSheet();
        BJ pivotRangeOptions = new BJ(this);
        this.options = pivotRangeOptions;
        this.dataSourceInfo = new GC(sheet, aIWB.getBounds());
        location = new HK(-1, -1);
        loadFrom(aIWB);
    }

    /**
     * Each accessor below pairs this with releaseLock in a finally block, so the lock is released
     * even when the body throws.
     */
    public void getLock() { sheet.getLock(); }
    public void releaseLock() { sheet.releaseLock(); }

    protected final Worksheet getSheet() { return sheet; }
    protected final UI getBook() { return (UI)sheet.getBook(); }

    //  NF  methods
    //
    public EC getDataSourceInfo()
    {
        getLock();
        try
        {
            return dataSourceInfo;
        }
        finally
        {
            releaseLock();
        }
    }
    public int getLocationRow()
    {
        getLock();
        try
        {
            return location.getRow();
        }
        finally
        {
            releaseLock();
        }
    }
    public int getLocationColumn()
    {
        getLock();
        try
        {
            return location.getCol();
        }
        finally
        {
            releaseLock();
        }
    }
    public DH getLocationSheet()
    {
        getLock();
        try
        {
            return locationSheet;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Returns an empty string in new-sheet mode; otherwise renders the location formula with the
     * given locale. Callers hold the lock.
     */
    private String getLocationText(CI.E_2 aLImpl)
    {
        if (locationSheet == null)
            return "";
        else
        {
             return getBook().getCalcEngine().unparse
                (getLocationFormula(),
                 getBook(),
                 null,
                 0,
                 0,
                 aLImpl
                 ).toString();
        }
    }
    public String getLocation()
    {
        getLock();
        try
        {
            // Uses the locale info obtained with a fixed flag argument; getLocationLocal uses the
            // default basic locale info instead.
            return getLocationText(getBook().getGroup().getBasicLocaleInfo(536870912));
        }
        finally
        {
            releaseLock();
        }
    }
    public RZ getLocationFormula()
    {
        getLock();
        try
        {
            // Builds a one-cell area at the stored row and column; with no location sheet the
            // result is null.
            if (locationSheet != null)
            {
                EK r1 = new EK(location.getRow(), location.getCol(), location.getRow(), location.getCol());
                // areaToFormula doesn't care whether we're passing single cell or range - but we know it's the single cell at beginning of dest range.
                return getBook().getCalcEngine().areaToFormula(locationSheet, getBook(), r1);
            } else
                return null;
        }
        finally
        {
            releaseLock();
        }
    }
    public String getLocationLocal()
    {
        getLock();
        try
        {
            return getLocationText(getBook().getGroup().getBasicLocaleInfo());
        }
        finally
        {
            releaseLock();
        }
    }
    public ELocationType getLocationType()
    {
        getLock();
        try
        {
            return locationType;
        }
        finally
        {
            releaseLock();
        }
    }
    public CJ getOptions()
    {
        getLock();
        try
        {
            return options;
        }
        finally
        {
            releaseLock();
        }
    }
    public void setLocation(final DH aSheet, final int r, final int c)
    {
        getLock();
        try
        {
            // A null sheet puts the table on the source sheet itself.
            if (aSheet == null)
                locationSheet = getSheet();
            else
                locationSheet = (Worksheet) aSheet;
            location.setRow(r);
            location.setCol(c);
        }
        finally
        {
            releaseLock();
        }
    }
    public void setLocation(final RZ aFromml) throws TB
    {
        getLock();
        try
        {
            // The formula's range is reduced to its top-left cell and its 3D sheet is passed on,
            // so a formula without one falls back to the source sheet; the nested setLocation
            // takes the lock a second time.
            if (aFromml == null)
                throw new TB(TB.eGeneric);
            EK srcRange = new EK();
            aFromml.getRange(srcRange);
            setLocation(aFromml.get3dSheet(), srcRange.getRow1(), srcRange.getCol1());
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The previous parsedEntry is passed back to parseEntry and replaced by its result; callers
     * hold the lock.
     */
    private void parseLocation(final String s, final CI.E_2 aLimpl) throws ResourceException
    {
        parsedEntry = getSheet().parseEntry(s,
                0,
                0,
                1076887553,
                parsedEntry,
                aLimpl);
        setLocation(parsedEntry.getFormula());
    }
    public void setLocation(final String aLocation) throws ResourceException
    {
        getLock();
        try
        {
            parseLocation(aLocation, getBook().getGroup().getBasicLocaleInfo(536870912));
        }
        finally
        {
            releaseLock();
        }
    }
    public void setLocationLocal(final String aLocation) throws ResourceException
    {
        getLock();
        try
        {
            parseLocation(aLocation, getBook().getGroup().getBasicLocaleInfo());
        }
        finally
        {
            releaseLock();
        }
    }
    public void setLocationType(final ELocationType aLocation)
    {
        getLock();
        try
        {
            this.locationType = aLocation;
        }
        finally
        {
            releaseLock();
        }
    }
    public void setOptions(final CJ aOptions)
    {
        getLock();
        try
        {
            options = (BJ)aOptions;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Checks the data source first. In new-sheet mode a sheet is inserted at index 0 and the table
     * placed at row 2, column 0. Otherwise, if a range already uses the options' name, the name is
     * reset to a default when aPTPIWB is null, and LC with eDuplicatePivotRangeName is thrown when
     * that range is not aPTPIWB. A new range is created when aPTPIWB is null or lives on another
     * sheet; the range is then set to the single location cell, bound and given the options.
     */
    protected XF build(final XF aPTPIWB) throws ResourceException
    {
        dataSourceInfo.checkDataSource();
        UI wb = getBook();
        if (locationType == ELocationType.eNewSheet)
        {
            wb.insertSheets(0, 1);
            locationSheet = (Worksheet) wb.getSheet(0);
            location.setRow(2);
            location.setCol(0);
        }
        else
        {
            XF oldPivotRange = locationSheet.getPivotRangeImpl(new CI.R_2(options.getName()));
            if (oldPivotRange != null)
            {
                if (aPTPIWB == null)
                    options.setName(locationSheet.getPivotRangeDefaultName(null).toString());
                else if (oldPivotRange != aPTPIWB)
                    throw new LC(LC.eDuplicatePivotRangeName);
            }
        }
        XF ourPivotRange;
        if ((aPTPIWB == null)
            || (locationSheet != aPTPIWB.getSheet()))
        {
            XF tmpPivotRange = new XF((UI) locationSheet.getBook(), locationSheet);
            if (aPTPIWB != null)
            {
                // The ED share table pairs the target sheet with aPTPIWB's sheet for the copy, and
                // the old range gets die(true) only after its contents are copied.
                tmpPivotRange.copy(aPTPIWB, new ED(locationSheet, aPTPIWB.getSheet()));
                aPTPIWB.die(true);
            }
            tmpPivotRange.I();

            ourPivotRange = tmpPivotRange;
            locationSheet.addPivotRange(ourPivotRange);
        } else
            ourPivotRange = aPTPIWB;
        // else pivot table already exists in the right place
        ourPivotRange.I(location.getRow(), location.getCol(),
                location.getRow(), location.getCol());
        // The range returned by bind, not ourPivotRange, is the one that receives the options and
        // is returned.
        XF pivotTablePIWB = dataSourceInfo.bind(ourPivotRange);
        options.Z(pivotTablePIWB);
        pivotTablePIWB.Z(); // The PivotTableIWB has had all of it contents copied (or generated into it)
        return pivotTablePIWB;
    }

    /**
     * Does nothing for null. Otherwise the location becomes the range's top-left cell on its sheet
     * in existing-sheet mode, and the data source and options are restored from the same range.
     */
    protected void loadFrom(XF pivotTableIWB)
    {
        if (pivotTableIWB != null)
        {
            EK r = pivotTableIWB.getBounds();
            location.setRow(r.getRow1());
            location.setCol(r.getCol1());
            locationSheet = pivotTableIWB.getSheet();
            locationType = ELocationType.eExistingSheet;
            dataSourceInfo.restore(pivotTableIWB);
            options.I(pivotTableIWB);
        }
    }
}
