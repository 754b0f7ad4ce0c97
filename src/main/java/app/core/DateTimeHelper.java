package app.core;

import CI.E_2;

import java.time.LocalDate;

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
        int days=(int)Math.floor(value);
        long seconds=Math.round((value-days)*86400);
        if (seconds==86400)
        {
            days++;
            seconds=0;
        }
        if ((flags&1)!=0)
        {
            if (days==60)
            {
                m_nYear=1900;
                m_nMonth=2;
                m_nDay=29;
            }
            else
            {
                LocalDate date=LocalDate.of(1899,12,31).plusDays(days<60? days: days-1);
                m_nYear=date.getYear();
                m_nMonth=date.getMonthValue();
                m_nDay=date.getDayOfMonth();
            }
        }
        if ((flags&2)!=0)
        {
            m_nHour=(int)(seconds/3600);
            m_nMinute=(int)(seconds/60%60);
            m_nSecond=(int)(seconds%60);
        }
    }

    public static boolean isLeapYear(int year)
    {
        return year%4==0 && (year%100!=0 || year%400==0);
    }
}
