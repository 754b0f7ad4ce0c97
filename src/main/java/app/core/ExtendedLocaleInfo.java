package app.core;

import CI.DB;

/**
 * The further settings of a locale, kept per group like the basic ones.
 */
public class ExtendedLocaleInfo extends DB
{
	public ExtendedLocaleInfo(int objType, int lcid, int lcidUI)
	{
		super(objType, lcid, lcidUI);
	}
}
