package CI;

import app.core.CharTable;
import app.core.ExtendedLocaleInfo;
import app.core.LockableGroup;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

/**
 * Locale registry: maps the library's locale ids to Java locales and code pages, and makes the
 * locale infos of a group. The built-in default locale is always registered.
 */
public class CB
{
	static final int defaultLocale = 1415342;
	private static final HashMap locales = new HashMap();
	private static final HashMap codePages = new HashMap();
	private static final int basicInfoType = DB.I();
	private static final int extendedInfoType = DB.I();

	static
	{
		setDefaultLocaleInfoFactory();
	}

	public static int getDefault()
	{
		return defaultLocale;
	}

	public static boolean isKindOfRegionalLocale(int locale)
	{
		return locales.containsKey(Integer.valueOf(locale));
	}

	public static boolean isAvailableUILocale(int locale)
	{
		return locales.containsKey(Integer.valueOf(locale));
	}

	public static void setDefaultLocaleInfoFactory()
	{
		synchronized(locales)
		{
			if(locales.isEmpty())
			{
				locales.put(Integer.valueOf(defaultLocale), Locale.US);
				codePages.put(Integer.valueOf(defaultLocale), Short.valueOf((short)1252));
			}
		}
	}

	// Unregistered ids fall back to the default locale.
	static Locale getLocale(int locale)
	{
		Locale found = (Locale)locales.get(Integer.valueOf(locale));
		return found != null?found:(Locale)locales.get(Integer.valueOf(defaultLocale));
	}

	public static short getCodePage(int locale)
	{
		Short found = (Short)codePages.get(Integer.valueOf(locale));
		return found != null?found.shortValue():(short)1252;
	}

	// The font the user interface of a locale is shown in: Java's dialog font, which takes the
	// glyphs of each script from the fonts the system has for it.
	public static String getUIFont(int locale)
	{
		return java.awt.Font.DIALOG;
	}

	public static String getLanguage(int locale)
	{
		return getLocale(locale).getLanguage();
	}

	public static String getCountry(int locale)
	{
		return getLocale(locale).getCountry();
	}

	public static OJ getStringComparator(LockableGroup group)
	{
		return new OJ(WeightTable.getWeightTable(group));
	}

	// The info of the group's own format and UI locales.
	public static E_2 getBasicLocaleInfo(LockableGroup group)
	{
		return getBasicLocaleInfo(group, group.getFormatLocale(), group.getUILocale());
	}

	// A converter to and from the code page.
	public static IS getTextConverter(short codePage)
	{
		return IS.forCodePage(codePage);
	}

	// A converter to and from the code page of the group's locale.
	public static IS getTextConverter(LockableGroup group)
	{
		return IS.forCodePage(group.getCodePage());
	}

	/**
	 * Each group keeps one info per pair of format and UI locale.
	 */
	public static E_2 getBasicLocaleInfo(LockableGroup group, int formatLocale, int uiLocale)
	{
		E_2 info = (E_2)group.getLocaleObj(basicInfoType, formatLocale, uiLocale);
		if(info == null)
		{
			Locale locale = getLocale(formatLocale);
			info = new E_2(basicInfoType, formatLocale, uiLocale);
			info.m_ctDecimalSeparator = new CharTable(WeightTable.getWeightTable(group), DecimalFormatSymbols.getInstance(locale).getDecimalSeparator());
			// Only the United States, Liberia and Myanmar do not measure in metric units.
			String country = locale.getCountry();
			info.m_bMetric = !country.equals("US") && !country.equals("LR") && !country.equals("MM");
			group.addLocaleObj(info);
		}

		return info;
	}

	// The character between the hours and the minutes in the locale's short time pattern.
	private static char timeSeparator(Locale locale)
	{
		String pattern = ((java.text.SimpleDateFormat)java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, locale)).toPattern();
		int i = pattern.indexOf('m');
		return i > 0 && !Character.isLetter(pattern.charAt(i - 1)) ? pattern.charAt(i - 1) : ':';
	}

	public static ExtendedLocaleInfo getExtendedLocaleInfo(LockableGroup group, int formatLocale, int uiLocale)
	{
		ExtendedLocaleInfo info = (ExtendedLocaleInfo)group.getLocaleObj(extendedInfoType, formatLocale, uiLocale);
		if(info == null)
		{
			Locale locale = getLocale(formatLocale);
			info = new ExtendedLocaleInfo(extendedInfoType, formatLocale, uiLocale);
			info.init(locale, new CharTable(WeightTable.getWeightTable(group), timeSeparator(locale)));
			group.addLocaleObj(info);
		}

		return info;
	}

	/**
	 * Finds the class made for a locale or code page: the base class name followed by the
	 * locale's language, by its id, or by its language and country. Without such a class the
	 * base class is made when the group falls back to it.
	 */
	public static class ClassGroup
	{
		private final boolean byLanguage;
		private final boolean byId;
		private final boolean byCountry;
		private final boolean fallBack;

		public ClassGroup(boolean byLanguage, boolean byId, boolean byCountry, boolean fallBack)
		{
			this.byLanguage = byLanguage;
			this.byId = byId;
			this.byCountry = byCountry;
			this.fallBack = fallBack;
		}

		public Object createLocalizedInstance(Class base, int id) throws IllegalAccessException, InstantiationException
		{
			String name = base.getName();
			String[] candidates = {this.byCountry?name + "_" + getLanguage(id) + "_" + getCountry(id):null, this.byId?name + "_" + id:null, this.byLanguage?name + "_" + getLanguage(id):null};
			for(int index = 0; index < candidates.length; ++index)
			{
				if(candidates[index] != null)
				{
					try
					{
						Class found = Class.forName(candidates[index]);
						if(base.isAssignableFrom(found))
						{
							return found.newInstance();
						}
					}
					catch(ClassNotFoundException e)
					{
					}
				}
			}

			if(!this.fallBack)
			{
				throw new InstantiationException(name + " has no class for " + id);
			}

			return base.newInstance();
		}
	}
}
