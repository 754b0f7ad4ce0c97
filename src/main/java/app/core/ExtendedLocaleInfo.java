package app.core;

import CI.DB;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * The further settings of a locale, kept per group like the basic ones: the time separator, the
 * month names and the built-in value formats by their index.
 */
public class ExtendedLocaleInfo extends DB
{
	public CharTable m_ctTimeSeparator;
	public String[] m_valueFormats;
	private String[] shortMonthNames;

	public ExtendedLocaleInfo(int objType, int lcid, int lcidUI)
	{
		super(objType, lcid, lcidUI);
	}

	/**
	 * Called once when the info is made for a locale.
	 */
	public void init(Locale locale, CharTable timeSeparator)
	{
		m_ctTimeSeparator=timeSeparator;
		shortMonthNames=DateFormatSymbols.getInstance(locale).getShortMonths();
		m_valueFormats=new String[50];
		for (int i=0;i<m_valueFormats.length;i++) m_valueFormats[i]="General";
		m_valueFormats[1]="0";
		m_valueFormats[2]="0.00";
		m_valueFormats[3]="#,##0";
		m_valueFormats[4]="#,##0.00";
		m_valueFormats[5]="$#,##0_);($#,##0)";
		m_valueFormats[6]="$#,##0_);[Red]($#,##0)";
		m_valueFormats[7]="$#,##0.00_);($#,##0.00)";
		m_valueFormats[8]="$#,##0.00_);[Red]($#,##0.00)";
		m_valueFormats[9]="0%";
		m_valueFormats[10]="0.00%";
		m_valueFormats[11]="0.00E+00";
		m_valueFormats[12]="# ?/?";
		m_valueFormats[13]="# ??/??";
		m_valueFormats[14]="m/d/yyyy";
		m_valueFormats[15]="d-mmm-yy";
		m_valueFormats[16]="d-mmm";
		m_valueFormats[17]="mmm-yy";
		m_valueFormats[18]="h:mm AM/PM";
		m_valueFormats[19]="h:mm:ss AM/PM";
		m_valueFormats[20]="h:mm";
		m_valueFormats[21]="h:mm:ss";
		m_valueFormats[22]="m/d/yyyy h:mm";
		m_valueFormats[37]="#,##0_);(#,##0)";
		m_valueFormats[38]="#,##0_);[Red](#,##0)";
		m_valueFormats[39]="#,##0.00_);(#,##0.00)";
		m_valueFormats[40]="#,##0.00_);[Red](#,##0.00)";
		m_valueFormats[41]="_(* #,##0_);_(* (#,##0);_(* \"-\"_);_(@_)";
		m_valueFormats[42]="_($* #,##0_);_($* (#,##0);_($* \"-\"_);_(@_)";
		m_valueFormats[43]="_(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)";
		m_valueFormats[44]="_($* #,##0.00_);_($* (#,##0.00);_($* \"-\"??_);_(@_)";
		m_valueFormats[45]="mm:ss";
		m_valueFormats[46]="[h]:mm:ss";
		m_valueFormats[47]="mm:ss.0";
		m_valueFormats[48]="##0.0E+0";
		m_valueFormats[49]="@";
	}

	/**
	 * The index in m_valueFormats of the time format that edits show: "h:mm:ss" with seconds,
	 * else "h:mm".
	 */
	public int getPreferredTimeFormatIndex(boolean withSeconds)
	{
		return withSeconds?21:20;
	}

	/**
	 * month counts from 1 for January.
	 */
	public String getShortMonthName(int month)
	{
		return shortMonthNames[month-1];
	}

	/**
	 * The formats that label grouped dates: 12 an hour, 13 a day of the year, 16 the start and 17
	 * the end of a date range.
	 */
	public String getAutomaticFormat(short kind)
	{
		switch (kind)
		{
			case 12:
				return "h AM/PM";
			case 13:
				return "d-mmm";
			case 16:
			case 17:
				return m_valueFormats[14];
		}
		return m_valueFormats[0];
	}
}
