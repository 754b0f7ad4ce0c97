/*
 * Keeps the number-format group of a format: its one property, eFormat, is the value format, and
 * validation rejects any other property.
 */
package CI;

/**
 * The number-format group of a format: the value format and whether it is defined.
 */
public class DD extends MZ implements BD
{
	private GS valueFormat;

	public DD(HZ owner)
	{
		super(owner);
	}

	protected DD(DD source, SI si)
	{
		super(source, si);
	}

	public void init()
	{
		super.init();
		this.valueFormat = null;
	}

	public KB newInstance(SI si)
	{
		return new DD(this, si);
	}

	public void copy(X_2 source, SI si)
	{
		// The copy shares the source's format object.
		this.valueFormat = ((DD)source).valueFormat;
		super.copy(source, si);
	}

	public GS getValueFormatObject()
	{
		return this.valueFormat;
	}

	public void setValueFormatObject(GS valueFormat)
	{
		this.valueFormat = valueFormat;
		// Even a null format marks eFormat as defined.
		this.setDefineProp(eFormat, true);
	}

	public void validateProperty(LZ.EProperty property) throws MC
	{
		if(property != eFormat)
		{
			throw new MC();
		}
	}
}
