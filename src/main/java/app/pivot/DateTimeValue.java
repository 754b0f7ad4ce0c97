/*
 * Holds a date and time packed into one long and converts it to a serial day number, a Calendar or
 * its single fields. The constructor, pack and packDateTime build one bit layout, and
 * createInstance, toSerialDate and the static getters read it back, so their shifts must stay in
 * step. Comparisons work on the raw long, which orders by year, month, day, hour, minute and
 * second because those fields sit from the highest bits down.
 */
package app.pivot;

import W.WZ;
import CI.AS;
import CI.R_2;
import CI.SI;
import CI.X_2;
import app.core.DateTimeHelper;
import app.core.LockableGroup;
import CI.KB;

import java.util.Calendar;

public class DateTimeValue extends WZ {
    /**
     * Cumulative days before each month in a non-leap year, indexed by month minus one; the last
     * entry is the full year, 365.
     */
    private static final short[] daysBeforeMonth;
    static {
        daysBeforeMonth = new short[]{
                0, 31, 59, 90,
                120, 151, 181, 212,
                243, 273, 304, 334,
                365};
    }

    // Layout: year << 48 | month << 32 | day << 24 | hour << 16 | minute << 8 | second
    private transient long packed;

    public DateTimeValue(int year, int month, int day, int hour, int min, int sec) {
        // Year and month are joined in an int and shifted into the upper half, while second,
        // minute, hour and day fill the lower 32 bits one byte each from the bottom.
        this.packed = sec + (min << 8) + (hour << 16) + (day << 24) + ((long) ((year << 16) + month) << 32);
    }

    public KB createInstance(SI ctx) {
        return new DateTimeValue(
                (int) ((this.packed >> 48) & 0x0000FFFF),
                (int) ((this.packed >> 32) & 0x0000FFFF),
                ((int) this.packed >> 24) & 0x000000FF,
                ((int) this.packed >> 16) & 0x000000FF,
                ((int) this.packed >> 8) & 0x000000FF,
                ((int) this.packed) & 0x000000FF);
    }

    protected static Object pack(int year, int month, int day, int hour, int min, int sec) {
        return new Long(sec + (min << 8) + (hour << 16) + (day << 24) + ((long) ((year << 16) + month) << 32));
    }

    protected Object getKey() {
        return new Long(this.packed);
    }

    public int compare(X_2 cp) {
        if (cp instanceof DateTimeValue) {
            // Packed values compare in calendar order, and any argument that is not a
            // DateTimeValue counts as smaller, so a date sorts after it.
            long result = this.packed - ((DateTimeValue) cp).packed;
            return result == 0 ? 0 : (result > 0 ? 1 : -1);
        } else {
            return 1;
        }
    }

    public boolean isNumeric() {
        return true;
    }

    public double asDouble() {
        return toSerialDate(this.packed);
    }

    public static long packDateTime(LockableGroup group, double value) {
        DateTimeHelper d = new DateTimeHelper(value);
        d.numberToDateTime(group.getBasicLocaleInfo(), value, 3);
        return d.m_nSecond + (d.m_nMinute << 8) +
                (d.m_nHour << 16) + (d.m_nDay << 24) +
                ((long) (d.m_nMonth + (d.m_nYear << 16)) << 32);
    }

    // Converts a packed date/time to a serial day number with the time as fraction.
    public static double toSerialDate(long value) {
        // A packed value of zero maps straight to 0.0 without going through the formula.
        if (value == 0) {
            return 0.0D;
        }
        int year = (int) ((value >> 48) & 0x0000FFFF);
        int month = (int) ((value >> 32) & 0x0000FFFF);
        // Days since 1900, plus one leap day per four years, minus century days after 2001, then
        // the month offset, a leap day past February, the day and the time as a fraction. Example:
        // 1900-01-01 12:00:00 gives 0 + 0 + 0 + 1 + 43200/86400 = 1.5.
        return ((year - 1900) * 365 + (year - 1897) / 4 -
                (year <= 2001 ? 0 : ((year - 2001) / 100 - (year - 2001) / 400))) +
                daysBeforeMonth[(month - 1)] + ((DateTimeHelper.isLeapYear(year)) && (month > 2) ? 1 : 0) +
                (((int) value >> 24) & 0x000000FF) +
                (((((int) value >> 16) & 0x000000FF) * 60.0D + (((int) value >> 8) & 0x000000FF)) * 60.0D + ((int) value & 0x000000FF)) / 86400.0D;
    }

    protected R_2 getValueAsCharBuffer(LockableGroup group) {
        return null;
    }

    public long asLong() {
        return this.packed;
    }

    protected void getValueInValue(AS value) {
        value.setValue(asDouble());
    }

    protected int getSortingPriority() {
        return 5;
    }

    protected int compare(LockableGroup group, WZ cValue2a, boolean ignoreCase, boolean cmpCase) {
        long val2 = ((DateTimeValue) cValue2a).packed;
        return val2 == this.packed ? 0 : (this.packed > val2 ? 1 : -1);
    }

    Calendar getCalendar() {
        return toCalendar(this.packed);
    }

    static Calendar toCalendar(long value) {
        Calendar instance = Calendar.getInstance();
        // Calendar months count from zero, so the stored month is shifted down by one.
        instance.set(getYear(value), getMonth(value) - 1, getDay(value), getHour(value), getMinute(value), getSecond(value));
        return instance;
    }

    static short getYear(long value) {
        // The mask drops the sign bit, so the year always reads as non-negative.
        return (short) (int) ((value & 0x7FFF000000000000L) >> 48);
    }

    static short getMonth(long value) {
        return (short) (int) ((value & 0xFF00000000L) >> 32);
    }

    static short getDay(long value) {
        return (short) (int) ((value & 0xFF000000L) >> 24);
    }

    static short getHour(long value) {
        return (short) (int) ((value & 0xFF0000L) >> 16);
    }

    static short getMinute(long value) {
        return (short) (int) ((value & 0xFF00L) >> 8);
    }

    static short getSecond(long value) {
        return (short) (int) (value & 0xFFL);
    }
}
