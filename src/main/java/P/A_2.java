package P;

import CI.KB;
import CI.LZ;
import CI.MC;
import CI.MZ;
import CI.SI;
import CI.X_2;
import app.core.ResourceException;

/**
 * The alignment part of a format: horizontal and vertical alignment, word wrap, rotation and
 * reading order, and which of them are defined.
 */
public class A_2 extends MZ implements S_2
{
	protected final CI_2 book;
	protected S_2.EHorizontal I;
	// 0 top, 1 centre, 2 bottom, 3 justify, 4 distributed
	private short vertical;
	private boolean wordWrap;
	private short rotation;
	// 0 by context, 1 left to right, 2 right to left
	private short readingOrder;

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
		super.init();
		this.I = eHorizontalLeft;
		this.vertical = 2;
		this.wordWrap = false;
		this.rotation = eOrientationNone.getValue();
		this.readingOrder = 0;
	}

	public KB newInstance(SI si)
	{
		return new A_2(this, si);
	}

	public void copy(X_2 source, SI si)
	{
		A_2 that = (A_2)source;
		this.I = that.I;
		this.vertical = that.vertical;
		this.wordWrap = that.wordWrap;
		this.rotation = that.rotation;
		this.readingOrder = that.readingOrder;
		super.copy(source, si);
	}

	public S_2.EHorizontal getHorizontalAlignment()
	{
		return this.I;
	}

	public void setHorizontalAlignment(S_2.EHorizontal eHorizontal)
	{
		this.I = eHorizontal;
		this.setDefineProp(eHorizontalAlignment, true);
	}

	// The alignment by its file code; a code this format does not know throws.
	public void setHorizontalAlignment(short code) throws ResourceException
	{
		this.setHorizontalAlignment(this.getEHorizontal(code));
	}

	public short getVerticalAlignment()
	{
		return this.vertical;
	}

	public void setVerticalAlignment(short value)
	{
		this.vertical = value;
		this.setDefineProp(eVerticalAlignment, true);
	}

	public boolean isWordWrap()
	{
		return this.wordWrap;
	}

	public void setWordWrap(boolean value)
	{
		this.wordWrap = value;
		this.setDefineProp(eWordWrap, true);
	}

	public short getRotation()
	{
		return this.rotation;
	}

	public void setRotation(short value)
	{
		this.rotation = value;
		this.setDefineProp(eOrientation, true);
	}

	public short getReadingOrder()
	{
		return this.readingOrder;
	}

	public void setReadingOrder(short value)
	{
		this.readingOrder = value;
		this.setDefineProp(eReadingOrder, true);
	}

	public void validateProperty(LZ.EProperty eProperty) throws MC
	{
		if(eProperty != eHorizontalAlignment && eProperty != eWordWrap && eProperty != eVerticalAlignment
			&& eProperty != eOrientation && eProperty != eReadingOrder)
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
