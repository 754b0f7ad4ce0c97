package CI;

import app.core.CharTable;

/**
 * The basic settings of a locale: decimal separator and measuring units.
 */
public class E_2 extends DB
{
	public CharTable m_ctDecimalSeparator;
	public boolean m_bMetric;

	E_2(int objType, int lcid, int lcidUI)
	{
		super(objType, lcid, lcidUI);
	}
}
