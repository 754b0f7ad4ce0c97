package app.core;

import CI.E_2;
import CI.XJ;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

/**
 * Scratch date and time of a group. Dates are serial day numbers: day 1 is 1 January 1900, and
 * day 60 is the 29 February 1900 that the file formats count although it never was. The fraction
 * of a day is the time.
 */
public class DateTimeHelper
{
    public int m_nYear;
    public int m_nMonth;
    public int m_nDay;
    public int m_nHour;
    public int m_nMinute;
    public int m_nSecond;
    public double m_nNumber;

    public DateTimeHelper()
    {
    }

    public DateTimeHelper(double value)
    {
        numberToDateTime(null,value,3);
    }

    /**
     * Splits a serial number into its fields: with flag 1 the date, with flag 2 the time to the
     * nearest second.
     */
    public void numberToDateTime(E_2 localeInfo,double value,int flags)
    {
        m_nNumber=value;
        int days=(int)Math.floor(value);
        long seconds=Math.round((value-days)*86400);
        if (seconds==86400)
        {
            days++;
            seconds=0;
        }
        if ((flags&1)!=0)
        {
            int[] date=fromSerial(days);
            m_nYear=date[0];
            m_nMonth=date[1];
            m_nDay=date[2];
        }
        if ((flags&2)!=0)
        {
            m_nHour=(int)(seconds/3600);
            m_nMinute=(int)(seconds/60%60);
            m_nSecond=(int)(seconds%60);
        }
    }

    // Splits the number held again.
    public void numberToDateTime(int flags)
    {
        numberToDateTime(m_nNumber,flags);
    }

    // Flag 0 splits both the date and the time.
    public void numberToDateTime(double value,int flags)
    {
        numberToDateTime(null,value,flags==0? 3: flags);
    }

    /**
     * Reads a date (m/d/yyyy or yyyy-m-d), a time (h:mm[:ss] with an optional AM or PM) or a date
     * followed by a time into the fields; a missing date leaves year 0. False when the text is
     * neither, or has more after it.
     */
    public boolean stringToDateTime(LockableGroup group,XJ parser,E_2 localeInfo)
    {
        char timeSeparator=group.getExtendedLocaleInfo().m_ctTimeSeparator.m_ch;
        m_nYear=m_nMonth=m_nDay=m_nHour=m_nMinute=m_nSecond=0;
        parser.clipWhiteSpace();
        int start=parser.m_nNext;
        boolean date=false;
        if (parser.clipInt(0,9999))
        {
            int first=parser.m_nInt;
            short separator=parser.getNextWeightWithoutAdvance();
            if ((separator=='/' || separator=='-') && parser.clipChar(separator) && parser.clipInt(1,31)
                    && parser.clipChar(separator) && parser.clipInt(0,9999))
            {
                int second=parser.m_nInt;
                if (first>31)
                {
                    m_nYear=first;
                    m_nMonth=second;
                    m_nDay=parser.m_nInt;
                }
                else
                {
                    m_nMonth=first;
                    m_nDay=second;
                    m_nYear=parser.m_nInt<30? 2000+parser.m_nInt: parser.m_nInt<100? 1900+parser.m_nInt: parser.m_nInt;
                }
                if (m_nMonth<1 || m_nMonth>12 || m_nDay<1 || m_nYear<1900 || m_nYear>9999
                        || m_nDay>LocalDate.of(m_nYear,m_nMonth,1).lengthOfMonth() && !(m_nYear==1900 && m_nMonth==2 && m_nDay==29))
                    return false;
                date=true;
                parser.clipWhiteSpace();
            }
            else
                parser.m_nNext=start;
        }
        if (!parser.atEnd())
        {
            if (!parser.clipInt(0,23) || !parser.clipChar((short)timeSeparator))
                return false;
            m_nHour=parser.m_nInt;
            if (!parser.clipInt(0,59))
                return false;
            m_nMinute=parser.m_nInt;
            if (parser.clipChar((short)timeSeparator))
            {
                if (!parser.clipInt(0,59))
                    return false;
                m_nSecond=parser.m_nInt;
            }
            parser.clipWhiteSpace();
            String rest=parser.toString().trim().toUpperCase();
            if (rest.equals("AM") || rest.equals("PM"))
            {
                if (m_nHour<1 || m_nHour>12)
                    return false;
                m_nHour=m_nHour%12+(rest.equals("PM")? 12: 0);
                parser.skip(parser.getNrCharsLeft());
            }
            else if (rest.length()>0)
                return false;
        }
        else if (!date)
            return false;
        return true;
    }

    // Makes m_nNumber the serial number of the fields.
    public void dateTimeToNumber()
    {
        double days=0;
        if (m_nYear!=0)
        {
            if (m_nYear==1900 && m_nMonth==2 && m_nDay==29)
                days=60;
            else
                days=toSerial(LocalDate.of(m_nYear,m_nMonth,m_nDay));
        }
        m_nNumber=days+(m_nHour*3600+m_nMinute*60+m_nSecond)/86400.0;
    }

    // Serial numbers from 0 to 31 December 9999 are dates.
    public static boolean isValidDate(double value)
    {
        return value>=0 && value<2958466;
    }

    // Whether the serial number has a day part to show: a valid date from 1 January 1900 on.
    public static boolean hasDisplayableDateComponent(double value)
    {
        return value>=1 && isValidDate(value);
    }

    // Whether the serial number has a time of day.
    public static boolean hasValidTimeComponent(double value)
    {
        return value-Math.floor(value)!=0;
    }

    // The current local date and time as a serial number.
    public static double getCurrentExcelTime()
    {
        LocalDateTime now=LocalDateTime.now();
        return toSerial(now.toLocalDate())+now.toLocalTime().toSecondOfDay()/86400.0;
    }

    // The serial day number of a date.
    public static long toSerial(LocalDate date)
    {
        long days=ChronoUnit.DAYS.between(LocalDate.of(1899,12,31),date);
        return days>=60? days+1: days;
    }

    // Year, month and day of a serial day number.
    public static int[] fromSerial(long days)
    {
        if (days==60)
            return new int[] {1900,2,29};
        LocalDate date=LocalDate.of(1899,12,31).plusDays(days<60? days: days-1);
        return new int[] {date.getYear(),date.getMonthValue(),date.getDayOfMonth()};
    }

    public static boolean isLeapYear(int year)
    {
        return year%4==0 && (year%100!=0 || year%400==0);
    }
}
