/*
 * Groups a date/time category field into buckets by second, minute, hour, day, month, quarter or
 * year, chosen by formatString, and maps each record to the bucket item it falls in. rebuildItems
 * fills allItems in label order: index 0 is the formatted initial value, then one item per bucket,
 * and the last entry is the formatted final value. findItem unpacks a packed date/time (one byte
 * each for second, minute, hour, day and month, and the year from bit 48 up) and turns it into an
 * index into that list. The per-unit lists cache bucket items, so a rebuild that is not writing
 * re-adds the existing items instead of creating new ones. finishRead rebuilds the items, unless
 * clear is set, and then assigns every base record to its item.
 */
package W;

import app.pivot.DateTimeValue;
import CI.AS;
import CI.CB;
import CI.GS;
import app.core.ExtendedLocaleInfo;
import app.core.LockableGroup;
import app.core.DateTimeHelper;
import CI.KB;
import CI.NZ;
import CI.OJ;
import CI.R_2;
import CI.S_2;
import CI.SI;
import CI.X_2;

import Y.I_2;

public class HC extends DD {

    public static final int[] BIT_FLAGS = { 1, 2, 4, 8, 16, 32, 64 };

    //  Format indices
    private static final int SECOND_INDEX = 1;
    private static final int MINUTE_INDEX = 2;
    private static final int HOUR_INDEX = 3;
    private static final int DAY_INDEX = 4;
    private static final int MONTH_INDEX = 5;
    private static final int QUARTER_INDEX = 6;
    /**
     * These are the values formatString can hold; they select the branches in findItem,
     * findDerivedItem and rebuildItems and index MESSAGE_IDS.
     */
    private static final int YEAR_INDEX = 7;

    //  Lookup table to convert field size code to index
    private static final int[] FORMAT_CODE_INDEX =
        { 0, SECOND_INDEX, MINUTE_INDEX, 0, HOUR_INDEX, 0, 0, 0,
          DAY_INDEX, 0, 0, 0, 0, 0, 0, 0,
          MONTH_INDEX, 0, 0, 0, 0, 0, 0, 0,
          0, 0, 0, 0, 0, 0, 0, 0,
          QUARTER_INDEX, 0, 0, 0, 0, 0, 0, 0,
          0, 0, 0, 0, 0, 0, 0, 0,
          0, 0, 0, 0, 0, 0, 0, 0,
          0, 0, 0, 0, 0, 0, 0, 0,
          YEAR_INDEX };

    private static final int[] FORMAT_STEP_SIZES =
        { 0, 62, 62, 26, 368, 14, 6, 2 };

    /**
     * Days before each month in a leap year, indexed by month 1 to 12, with index 0 as padding;
     * day plus this offset gives the day of the year, e.g. March 1 is 1 + 60 = 61.
     */
    private static final int[] DAYS_BEFORE_MONTH = {
        0, 0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335 };

    /**
     * Indexed by formatString in B() to choose the resource text for the generated field name.
     */
    protected static final int[] MESSAGE_IDS = {
        0, 0, 1073741861,
        1073741862,
        1073741863,
        1073741864,
        1073741865,
        1073741866
    };

    /**
     * The initial value split into date fields by finishRead; the year and multi-day lookups
     * measure from it, so it must be set before any record is matched.
     */
    private transient DateTimeHelper initialDate = new DateTimeHelper();
    /**
     * Scratch target that findItem overwrites on every call to unpack the packed time.
     */
    private transient DateTimeHelper dateScratch = new DateTimeHelper();
    /**
     * Scratch value that rebuildItems reuses for every label it formats.
     */
    private transient AS cellValue = new AS((byte) 1, 0.0);
    /**
     * While true, finishRead skips its own rebuild; resetEntries2 sets it only around D().l(),
     * right after it has rebuilt the items.
     */
    private boolean clear = false;
    /**
     * Set when day grouping with an increment above one finds no date format; C() then runs
     * finishRead.
     */
    private boolean compareNeeded = false;

    /**
     * Every item in label order: the initial-value label, the bucket items, then the final-value
     * label; findItem indexes into it directly.
     */
    private final S_2 allItems =
        new S_2(cacheItemClass == null
                  ? (cacheItemClass = classForName("W.WZ"))
                  : cacheItemClass);

    /**
     * Cached minute items, which second grouping also uses; they are rebuilt only when writing or
     * when the list is empty.
     */
    private final S_2 minuteItems =
        new S_2(cacheItemClass == null
                  ? (cacheItemClass = classForName("W.WZ"))
                  : cacheItemClass);

    private final S_2 hourItems =
        new S_2(cacheItemClass == null
                  ? (cacheItemClass = classForName("W.WZ"))
                  : cacheItemClass);

    private final S_2 dayItems =
        new S_2(cacheItemClass == null
                  ? (cacheItemClass = classForName("W.WZ"))
                  : cacheItemClass);

    private final S_2 monthItems =
        new S_2(cacheItemClass == null
                  ? (cacheItemClass = classForName("W.WZ"))
                  : cacheItemClass);

    private final S_2 quarterItems =
        new S_2(cacheItemClass == null
                  ? (cacheItemClass = classForName("W.WZ"))
                  : cacheItemClass);

    /**
     * Holds one of the format index constants, not text.
     */
    private int formatString;
    /**
     * Null only when the values field given to the constructor was null; the increment and
     * default-flag accessors fall back to the superclass in that case.
     */
    private final II_2 getAutomaticFormat;

    static Class cacheItemClass;

    /**
     * getInitialValue and getFinalValue read getAutomaticFormat without a check, so they need an
     * instance built with a non-null xpstrValues.
     */
    public HC(BZ xpstrCategory, BZ xpstrValues, int xNumCategories,
            int xSeriesType) {
        super(xpstrCategory, xpstrValues, xNumCategories,
                xSeriesType);
        D().D(true);
        if (xpstrValues != null) {
            getAutomaticFormat = (II_2) xpstrValues.W();
            D().I(true);
        }
        else {
            getAutomaticFormat = null;
        }
    }

    /**
     * The copy does not receive formatString from the constructor; copyFrom carries it over.
     */
    public KB createCopy(SI theSheet) {
        return new HC((BZ) D().getDstCopy(theSheet),
                      (BZ) F().getDstCopy(theSheet),
                      getNumDerivedItems(),
                      D().Q().M());
    }

    /**
     * formatString is set before the superclass copy runs, so that code already sees the copied
     * grouping.
     */
    public void copyFrom(X_2 theSBItem, SI theSheet) {
        formatString = ((HC) theSBItem).formatString;
        super.copyFrom(theSBItem, theSheet);
    }

    public int Z() {
        return formatString;
    }

    protected void I(int xVal) {
        formatString = xVal;
    }

    protected void Z(int xVal) {
        formatString = xVal;
    }

    /**
     * Seconds, minutes and hours are shifted by one, months and quarters are passed as they are,
     * and years are taken relative to initialDate's year, e.g. 2021 with an initial year of 2019
     * gives 3; days go through findItem with the packed date and no clipping.
     */
    protected WZ findDerivedItem(AS cv, LockableGroup locale) {
        short index = (short) cv.m_nNumber;
        switch (formatString) {
            case SECOND_INDEX:
            case MINUTE_INDEX:
            case HOUR_INDEX:
                return getDerivedItem(index + 1);
            case MONTH_INDEX:
            case QUARTER_INDEX:
                return getDerivedItem(index);
            case YEAR_INDEX:
                return getDerivedItem(index + 1 - initialDate.m_nYear);
            default:
                return findItem(DateTimeValue.packDateTime(locale, cv.m_nNumber),
                                cv.m_nNumber, false);
        }
    }

    /**
     * This accessor and the five after it go to getAutomaticFormat when it exists and to the
     * superclass otherwise.
     */
    public double getIncrement() {
        if (getAutomaticFormat != null) {
            return getAutomaticFormat.getIncrement();
        }
        else {
            return super.getIncrement();
        }
    }

    public void setIncrement(double xVal) {
        if (getAutomaticFormat != null) {
            getAutomaticFormat.setIncrement(xVal);
        }
        else {
            super.setIncrement(xVal);
        }
    }

    public boolean useDefaultInitialValue() {
        if (getAutomaticFormat != null) {
            return getAutomaticFormat.useDefaultInitialValue();
        }
        else {
            return super.useDefaultInitialValue();
        }
    }

    public void setUseDefaultInitialValue(boolean xbUseDefault) {
        if (getAutomaticFormat != null) {
            getAutomaticFormat.setUseDefaultInitialValue(xbUseDefault);
        }
        else {
            super.setUseDefaultInitialValue(xbUseDefault);
        }
    }

    public boolean useDefaultFinalValue() {
        if (getAutomaticFormat != null) {
            return getAutomaticFormat.useDefaultFinalValue();
        }
        else {
            return super.useDefaultFinalValue();
        }
    }

    public void setUseDefaultFinalValue(boolean xbUseDefault) {
        if (getAutomaticFormat != null) {
            getAutomaticFormat.setUseDefaultFinalValue(xbUseDefault);
        }
        else {
            super.setUseDefaultFinalValue(xbUseDefault);
        }
    }

    /**
     * Unlike the increment accessors there is no superclass fallback; the value is always whatever
     * getAutomaticFormat reports.
     */
    public double getInitialValue() {
        return getAutomaticFormat.getInitialValue();
    }

    public long getInitialValueAsLong() {
        return getAutomaticFormat.getInitialValueAsLong();
    }

    /**
     * Does nothing, so the floored value rebuildItems passes here is not stored by this class; the
     * initial value comes only from getAutomaticFormat.
     */
    public void setInitialValue(double xVal) {
    }

    public void setInitialValue(int xMonth, int xDay, int xYear,
            int xHour, int xMinute, int xSecond) {
    }

    public double getFinalValue() {
        return getAutomaticFormat.getFinalValue();
    }

    public long getFinalValueAsLong() {
        return getAutomaticFormat.getFinalValueAsLong();
    }

    /**
     * Does nothing, like setInitialValue; the final value comes only from getAutomaticFormat.
     */
    public void setFinalValue(double xVal) {
    }

    public void setFinalValue(int xMonth, int xDay, int xYear,
            int xHour, int xMinute, int xSecond) {
    }

    protected void resetEntries(boolean xbWriting) throws JC {
    }

    /**
     * The rebuild runs first, and clear stays set only for the D().l() call.
     */
    protected void resetEntries2(boolean xbWriting) throws JC {
        rebuildItems(xbWriting);
        clear = true;
        D().l();
        clear = false;
    }

    /**
     * The old range is read before anything changes, so each new label can be flagged by comparing
     * it against that range.
     */
    private void rebuildItems(boolean xbWriting) throws JC {
        LockableGroup locale = D().Q().L();
        ExtendedLocaleInfo extendedLocale = locale.getExtendedLocaleInfo();
        GS formatter = new GS();
        NZ formatValue = new NZ();
        NZ endFormatValue = new NZ();
        double oldInitial = getInitialValue();
        double oldFinal = getFinalValue();
        long oldInitialAsLong = getInitialValueAsLong();
        long oldFinalAsLong = getFinalValueAsLong();
        double initial;
        double finalMinusOne;
        double value1, value2;
        long initialAsLong, finalAsLong;

        // Sentinels for the min/max scan. -Double.MAX_VALUE is the most negative finite double,
        // so any value of the category field, including values at or below zero, replaces it.
        initial = Double.MAX_VALUE;
        finalMinusOne = -Double.MAX_VALUE;
        allItems.clear();

        // The scan runs only when a default bound is needed; each value from the category field
        // can move the minimum and the maximum.
        if (useDefaultInitialValue() || useDefaultFinalValue()) {
            //  Find the smallest and largest value of the category field
            int i, end = D().z();
            for (i = 0; i < end; i++) {
                double value;
                value = D().C(i).asDouble();
                if (value < initial) {
                    initial = value;
                }
                if (value > finalMinusOne) {
                    finalMinusOne = value;
                }
            }
        }

        if (useDefaultInitialValue()) {
            setInitialValue(Math.floor(initial));
        }

        if (useDefaultFinalValue()) {
            // The end is the day after the largest value, e.g. a maximum of 35070.75 gives 35071.
            setFinalValue(Math.floor(finalMinusOne + 1.0));
        }

        // On an inverted range the grouping is undone before the error is raised.
        if (getInitialValue() > getFinalValue()) {
            ungroup();
            throw new JC(JC.eEndingLessThanStart);
        }

        if (xbWriting) {
            L();
        }
        else {
            M();
        }

        value1 = getInitialValue();
        value2 = getFinalValue();
        initialAsLong = getInitialValueAsLong();
        finalAsLong = getFinalValueAsLong();

        // First label: the initial value in automatic format 16, flagged when writing or when the
        // initial value changed.
        cellValue.setValue(value1);
        formatter.parse(locale, new R_2(extendedLocale.getAutomaticFormat
                ((short) 16)),
                null, extendedLocale);

        formatter.format(locale, cellValue, formatValue);
        allItems.add(D().I(formatValue,
                xbWriting || (oldInitialAsLong != initialAsLong)));

        // Iterate. The year is kept in the top two bytes of the packed value
        if (formatString == YEAR_INDEX) {
            // Example: an initial year of 2019 and a final year of 2021 add three year items, so
            // findItem's 2020 gives 2020 + 1 - 2019 = 2, the second year item after the initial
            // label.
            int endYear = (int) ((finalAsLong >> 48) & 0xFFFFL);
            int startYear = (int) ((initialAsLong >> 48) & 0xFFFFL);
            int finalThreshold = (int) ((oldFinalAsLong >> 48) & 0xFFFFL);
            int initialThreshold = (int) ((oldInitialAsLong >> 48) & 0xFFFFL);
            int i;

            for (i = startYear; i <= endYear; i++) {
                formatValue.clear();
                formatValue.append(i);
                allItems.add(D().I(formatValue,
                        xbWriting || (i < initialThreshold) ||
                        (i > finalThreshold)));
            }
        }
        else if (formatString == DAY_INDEX && getIncrement() > 1.0) {
            GS dateFormatter =
                D().Q().K().getValueFormat(14);

            // Without a date format no day ranges are built; H() runs and compareNeeded makes C()
            // finish the read later.
            if (! dateFormatter.isDate()) {
                H();
                compareNeeded = true;
            }
            else {
                // Increment is > 1 for at least one day
                int numItems, i;
                int start, oldStart, oldEnd;
                double increment = getIncrement();
                double delta = increment - 1.0;

                // If the start moved by an amount that is not a multiple of the increment, the old
                // ranges no longer line up, so the rebuild switches to writing mode.
                if (! xbWriting) {
                    if ((((int) value1) - ((int) oldInitial)) % getIncrement() != 0) {
                        xbWriting = true;
                        K();
                    }
                }

                // Bucket count plus the two end labels, e.g. start 100, end 110, increment 7
                // (delta 6): (110 + 6 - 100) / 7 + 2 = 4.28, so 4, which is buckets 100 and 107
                // plus both labels.
                numItems = (int)
                    (((value2 + delta - value1) / increment) + 2.0);
                // Ranges that would need more than 32500 items are refused after ungrouping.
                if (numItems > 32500) {
                    ungroup();
                    throw new JC(JC.eTooManyItems);
                }

                B(numItems);
                start = (int) value1;
                oldEnd = (int) oldFinal;
                oldStart = (int) oldInitial;

                // Each label is the range start, a resource separator and the range end, i +
                // delta, cut back to the final value, e.g. with the numbers above 107 to 113
                // becomes 107 to 110.
                for (i = start; i <= value2; i = (int) (i + increment)) {
                    cellValue.m_nNumber = i;
                    dateFormatter.format(locale, cellValue, formatValue);
                    formatValue.append(I_2.getResources(locale).getString
                            (1073741862));
                    cellValue.m_nNumber = i + delta;
                    if (cellValue.m_nNumber > value2) {
                        cellValue.m_nNumber = (int) value2;
                    }
                    dateFormatter.format(locale, cellValue, endFormatValue);
                    formatValue.append(endFormatValue);
                    allItems.add(D().I(formatValue,
                            xbWriting || (i < oldStart) ||
                            (i > oldEnd)));
                }
            }
        }
        else {
            // Midnight, the starting point for the minute and hour labels.
            cellValue.setValue(0.0); // 00:00

            switch (formatString) {
                case SECOND_INDEX:
                case MINUTE_INDEX:
                    // Sixty labels, each the time separator and a two-digit number, e.g. 5 becomes
                    // the separator followed by 05; findItem adds one to skip the initial label.
                    if (xbWriting || minuteItems.isEmpty()) {
                        minuteItems.clear();
                        for (int i = 0; i < 60; i++) {
                            formatValue.init(extendedLocale.m_ctTimeSeparator.m_ch);
                            formatValue.appendZeroFill(i, 2);
                            addItem(formatValue, minuteItems);
                        }
                    }
                    else {
                        reuseEntries(minuteItems);
                    }
                    break;

                case HOUR_INDEX:
                    formatter.parse(locale, new R_2(extendedLocale.getAutomaticFormat
                            ((short) 12)),
                            null, extendedLocale);
                    cellValue.m_nNumber = 0;
                    if (xbWriting || hourItems.isEmpty()) {
                        hourItems.clear();
                        // Each step adds one hour as 1/24 of a day to the value being formatted.
                        for (int i = 0; i < 24; i++, cellValue.m_nNumber += (1.0/24.0)) {
                            formatter.format(locale, cellValue, formatValue);
                            addItem(formatValue, hourItems);
                        }
                    }
                    else {
                        reuseEntries(hourItems);
                    }
                    break;

                case DAY_INDEX:
                    // 1996 is a leap year, so its 366 days include February 29 and match the
                    // DAYS_BEFORE_MONTH offsets in findItem.
                    cellValue.setValue(35065.0); // 1/1/1996
                    formatter.parse(locale, new R_2(extendedLocale.getAutomaticFormat
                            ((short) 13)),
                            null, extendedLocale);
                    if (xbWriting || dayItems.isEmpty()) {
                        dayItems.clear();
                        for (int i = 0; i < 366; i++, cellValue.m_nNumber += 1) {
                            formatter.format(locale, cellValue, formatValue);
                            addItem(formatValue, dayItems);
                        }
                    }
                    else {
                        reuseEntries(dayItems);
                    }
                    break;

                case MONTH_INDEX:
                    // Month 1 lands at allItems index 1, so findItem can use the month number as
                    // the index without shifting it.
                    if (xbWriting || monthItems.isEmpty()) {
                        monthItems.clear();
                        for (int i = 1; i <= 12; i++) {
                            formatValue.init(extendedLocale.getShortMonthName(i));
                            addItem(formatValue, monthItems);
                        }
                    }
                    else {
                        reuseEntries(monthItems);
                    }
                    break;

                case QUARTER_INDEX:
                    // Four resource labels; findItem picks one with (month + 2) / 3, e.g. May
                    // gives 7 / 3 = 2.
                    if (xbWriting || quarterItems.isEmpty()) {
                        quarterItems.clear();
                        formatValue.init(I_2.getResources(locale).getString
                                (1073741844));
                        addItem(formatValue, quarterItems);
                        formatValue.init(I_2.getResources(locale).getString
                                (1073741845));
                        addItem(formatValue, quarterItems);
                        formatValue.init(I_2.getResources(locale).getString
                                (1073741846));
                        addItem(formatValue, quarterItems);
                        formatValue.init(I_2.getResources(locale).getString
                                (1073741847));
                        addItem(formatValue, quarterItems);
                    }
                    else {
                        reuseEntries(quarterItems);
                    }
                    break;
            }
        }

        // End date
        cellValue.setValue(value2);
        formatter.parse(locale, new R_2(extendedLocale.getAutomaticFormat
                ((short) 17)),
                null, extendedLocale);
        formatter.format(locale, cellValue, formatValue);
        // The end label is flagged when writing or when the final value changed.
        allItems.add(D().I(formatValue,
                xbWriting || finalAsLong != oldFinalAsLong));

        if (xbWriting) {
            D().P();
        }
        else {
            K();
        }
    }

    /**
     * A new item goes into allItems and the cache list together, which keeps the cache order equal
     * to its slice of allItems for later reuse.
     */
    private void addItem(R_2 name, S_2 list) {
        WZ item = D().I(name, true);
        allItems.add(item);
        list.add(item);
    }

    /**
     * Re-adds the cached items in their original order, marked as used, instead of creating new
     * ones.
     */
    private void reuseEntries(S_2 list) {
        int index, size = list.getSize();

        for (index = 0; index < size; index++) {
            WZ item = (WZ) list.getObject(index);
            item.setUsedIndexFlag();
            allItems.add(item);
        }
    }

    protected void C() {
        if (compareNeeded) {
            finishRead();
        }
    }

    /**
     * A failed rebuild is ignored here; rebuildItems has already ungrouped before throwing.
     */
    protected void finishRead() {
        int i, numBaseRecords;
        DateTimeValue pBaseRecord;
        if (! clear) {
            try {
                rebuildItems(false);
            }
            catch (JC e) {/* ignore */}
        }

        BZ pstrCategory = D();
        if (! pstrCategory.G()) {
            if (E() == null) {
                if (getAutomaticFormat.G() == null) {
                    getAutomaticFormat.C(pstrCategory);
                    Z(F());
                }
                else {
                    Z(getAutomaticFormat.J());
                    getAutomaticFormat.J().W().C
                        (pstrCategory);
                }
            }
            F().W().I(pstrCategory);
        }

        // findItem and findDerivedItem measure years and multi-day ranges from initialDate, so it
        // must be set before the records are matched.
        initialDate.numberToDateTime(getInitialValue(), 0);

        numBaseRecords = pstrCategory.Q().M();
        D(numBaseRecords);
        // Every base record is matched with clipping, so values outside the range go to the end
        // labels.
        for (i = 0; i < numBaseRecords; i++) {
            pBaseRecord = (DateTimeValue) getBaseRecord(i);
            I(i, findItem(pBaseRecord.asLong(),
                    pBaseRecord.asDouble(), true));
        }
    }

    private WZ getItem(int index) {
        return (WZ) allItems.getObject(index);
    }

    /**
     * With needClip, a value whose day lies before the initial day maps to the first label and one
     * after the final day maps to the last label.
     */
    private WZ findItem(long time, double number, boolean needClip) {
        if (needClip) {
            if (Math.floor(number) < Math.floor(getInitialValue())) {
                return getItem(0);
            }
            if (Math.floor(number) > Math.floor(getFinalValue())) {
                return getItem(getNumDerivedItems() - 1);
            }
        }

        // The packed time holds second, minute, hour, day and month in the low five bytes and the
        // year in bits 48 to 62.
        dateScratch.m_nSecond = (short) (time &
                                        (long) 0xFF);
        dateScratch.m_nMinute = (short) ((time &
                                         (long) 0xFF00) >> 8);
        dateScratch.m_nHour   = (short) ((time &
                                         (long) 0xFF0000) >> 16);
        dateScratch.m_nDay    = (short) ((time &
                                         0xFF000000L) >> 24);
        dateScratch.m_nMonth  = (short) ((time &
                                         (long) 0xFF00000000L) >> 32);
        dateScratch.m_nYear   = (short) ((time &
                                         (long) 0x7FFF000000000000L) >> 48);
        dateScratch.m_nNumber = number;

        switch (formatString) {
            case SECOND_INDEX:
                return getItem(dateScratch.m_nSecond + 1);

            case MINUTE_INDEX:
                return getItem(dateScratch.m_nMinute + 1);

            case HOUR_INDEX:
                return getItem(dateScratch.m_nHour + 1);

            case DAY_INDEX:
                // Day of the year: February 29 is 29 + 31 = 60, the 60th day item after the
                // initial label.
                if (getIncrement() <= 1.0) {
                    return getItem(dateScratch.m_nDay +
                            DAYS_BEFORE_MONTH[dateScratch.m_nMonth]);
                }
                else {
                    // Range index from the start, e.g. start 100, increment 7, value 108: (108 -
                    // 100) / 7 = 1, plus 1 gives the second range.
                    return getItem((int)
                            ((Math.floor(dateScratch.m_nNumber) - Math.floor(initialDate.m_nNumber))
                            / getIncrement()) + 1);
                }

            case MONTH_INDEX:
                return getItem(dateScratch.m_nMonth);

            case QUARTER_INDEX:
                return getItem((dateScratch.m_nMonth + 2) / 3);

            case YEAR_INDEX:
                return getItem(dateScratch.m_nYear + 1 - initialDate.m_nYear);

            // Only the seven format indices have a mapping; any other formatString yields null.
            default:
                return null;
        }
    }

    protected void ungroup() {
        BZ pstrValues = A() ? D() : F();
        UZ pValuesBook = pstrValues.Q();

        pstrValues.P();

        for (BZ pRemoved = pstrValues.W().G(); pRemoved != null;
             pRemoved = pRemoved.W().G()) {
            pValuesBook.I(pRemoved);
        }
        pstrValues.D(false);
        pstrValues.B(false);
        pstrValues.I((PC) null);
    }

    /**
     * Builds a field name from the resource text for the grouping, adding a counter from 2 up
     * until no other field in the book matches it, e.g. with the plain name and the one numbered 2
     * both taken, the result uses 3.
     */
    protected void B() {
        int numSheets = D().Q().N();
        int formatID = MESSAGE_IDS[formatString];
        OJ osuStringComparison =
            CB.getStringComparator(D().Q().L());
        R_2 baseName =
            new R_2(I_2.getResources
                    (D().Q().L()).getString(formatID));
        R_2 sheetName = null;

        int index;
        BZ poSheet;
        int countIndex = 1;
        boolean found = true;

        while (found) {
            sheetName = new R_2(I_2.formatString
                    (baseName.toString(),
                            (countIndex != 1) ? Integer.toString(countIndex) : ""));
            // a blank name text has no place for the number, so it goes after it
            if (baseName.m_nLength == 0 && countIndex != 1)
                sheetName.append(Integer.toString(countIndex));
            found = false;

            for (index = 0; index < numSheets; index++) {
                poSheet = D().Q().J(index);

                if (poSheet == D()) {
                    continue;
                }

                R_2 poSheetName = poSheet.getName();
                if (osuStringComparison.compare(sheetName.m_chars,
                             sheetName.m_nLength,
                             poSheetName.m_chars,
                             poSheetName.m_nLength,
                             true) == 0) {
                    // On a clash the counter goes up and the scan starts again over every field.
                    countIndex++;
                    found = true;
                    break;
                }
            }
        }

        D().I(sheetName);
    }

    /**
     * The field initializers use this to fill the shared cacheItemClass the first time one of them
     * runs; a missing class is raised as NoClassDefFoundError with the original exception as its
     * cause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
