/*
 * Holds one cell entry: a value, optional runs and formula, a format index and two flags. clear
 * resets all of these, and copy takes them from another ZJ. moveValue hands the entry to a DC and
 * then empties its own value.
 */
package app.shape;

import T.RZ;
import CI.JC;
import T.DC;
import CI.SI;
import P.PI;
import CI.AS;
import CI.X_2;
import CI.JD;
import CI.KB;

public class ZJ extends JD
{

	protected ZJ(ZJ zj, SI ed)
	{
		super(zj, ed);
		// Starts with a fresh empty value; this constructor takes no fields from zj itself.
		m_value = new AS();
	}

	public ZJ()
	{
		m_value = new AS();
		clear();
	}

	public void clear()
	{
		// Creating the value when it is absent lets clear run before m_value has been assigned.
		if(m_value == null)
			m_value = new AS();
		m_value.clear();
		m_runs = null;
		m_formula = null;
		m_valueFormatIndex[0] = -1;
		m_bWordWrap = false;
		m_b123Prefix = false;
	}

	public KB newInstance(SI ed)
	{
		return new ZJ();
	}

	public void copy(X_2 object, SI ed)
	{
		ZJ zj = (ZJ)object;
		SI ed1 = SI.getCopyInfo(ed, null);
		m_value.copy(zj.m_value, ed1);
		// Runs are cloned with ed itself, while the value and formula use the copy info from
		// SI.getCopyInfo(ed, null).
		m_runs = (PI)JC.clone(zj.m_runs, ed);
		m_formula = zj.isFormula() ? zj.m_formula.clone(ed1) : null;
		m_b123Prefix = zj.m_b123Prefix;
		m_bWordWrap = zj.m_bWordWrap;
		m_valueFormatIndex[0] = zj.m_valueFormatIndex[0];
	}

	public void moveValue(DC dc)
	{
		dc.setEntry(this);
		m_value.clear();
	}

	public AS getValue()
	{
		return m_value;
	}

	public short getValueFormatIndex()
	{
		return m_valueFormatIndex[0];
	}

	public RZ getFormula()
	{
		return m_formula;
	}

	public void setFormula(RZ rect)
	{
		// A different formula first clears the entry, dropping the value, runs, format index and
		// flags; passing the same formula changes nothing.
		if(rect != m_formula)
		{
			clear();
			m_formula = rect;
		}
	}

	public boolean isFormula()
	{
		return m_formula != null;
	}

	public boolean is123Prefix()
	{
		return m_b123Prefix;
	}

	public boolean isWordWrap()
	{
		return m_bWordWrap;
	}

	public AS m_value;
	public PI m_runs;
	public RZ m_formula;
	public short m_valueFormatIndex[] = {
			-1
	};
	public boolean m_b123Prefix;
	public boolean m_bWordWrap;
	/**
	 * Computed once when the class loads, from the class's desiredAssertionStatus.
	 */
	static final boolean assertionsDisabled = !(ZJ.entryClass == null ? (ZJ.entryClass = loadClassByName("app.shape.ZJ")) : ZJ.entryClass).desiredAssertionStatus();
	static Class entryClass;

	static Class loadClassByName(String s)
	{
		try
		{
			return Class.forName(s);
		}
		catch (ClassNotFoundException classnotfoundexception)
		{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
		}
	}

}
