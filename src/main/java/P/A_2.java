package P;

import CI.KB;
import CI.LZ;
import CI.MC;
import CI.MZ;
import CI.SI;
import CI.X_2;
import app.core.ResourceException;

/**
 * The alignment part of a format: the horizontal alignment and which properties are defined.
 */
public class A_2 extends MZ implements S_2
{
	protected final CI_2 book;
	protected S_2.EHorizontal I;

	public A_2(CI_2 book)
	{
		this.book = book;
		this.init();
	}

	protected A_2(A_2 that, SI si)
	{
		super(that, si);
		this.book = that.book;
	}

	public void init()
	{
		this.I = eHorizontalLeft;
		this.setDefineProp(eHorizontalAlignment, false);
		this.setDefineProp(eWordWrap, false);
	}

	public KB newInstance(SI si)
	{
		return new A_2(this, si);
	}

	public void copy(X_2 source, SI si)
	{
		this.I = ((A_2)source).I;
		super.copy(source, si);
	}

	public void setHorizontalAlignment(S_2.EHorizontal eHorizontal)
	{
		this.I = eHorizontal;
		this.setDefineProp(eHorizontalAlignment, true);
	}

	public void validateProperty(LZ.EProperty eProperty) throws MC
	{
		if(eProperty != eHorizontalAlignment && eProperty != eWordWrap)
		{
			throw new MC();
		}
	}

	// General, fill and centre across cells belong to cell formats, which map them themselves.
	public S_2.EHorizontal getEHorizontal(short code) throws ResourceException
	{
		switch(code)
		{
			case 1:
				return eHorizontalLeft;
			case 2:
				return eHorizontalCenter;
			case 3:
				return eHorizontalRight;
			case 5:
				return eHorizontalJustify;
			default:
				throw new MC();
		}
	}
}
