package CI;

import app.core.LockableGroup;

/**
 * A cell value: empty, a number, a text, a logical or an error code.
 */
public class AS implements X_2
{
	public static final int eEmpty = 0;
	public static final int eNumber = 1;
	public static final int eText = 2;
	public static final int eLogical = 3;
	public static final int eError = 4;
	// Error codes 1 to 7, as the file formats write them.
	private static final String[] errorTokens = {"#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A"};
	protected int m_type;
	protected double m_number;
	protected String m_text;

	public int getType()
	{
		return this.m_type;
	}

	public boolean isEmpty()
	{
		return this.m_type == eEmpty;
	}

	public double getNumber()
	{
		return this.m_number;
	}

	public String getText()
	{
		return this.m_text;
	}

	public void setEmpty()
	{
		this.m_type = eEmpty;
		this.m_number = 0;
		this.m_text = null;
	}

	public void setNumber(double number)
	{
		this.setEmpty();
		this.m_type = eNumber;
		this.m_number = number;
	}

	public void setText(String text)
	{
		this.setEmpty();
		this.m_type = eText;
		this.m_text = text;
	}

	public void setValue(double number)
	{
		this.setNumber(number);
	}

	// A logical keeps 1 or 0 as its number.
	public void setValue(boolean value)
	{
		this.setEmpty();
		this.m_type = eLogical;
		this.m_number = value?1:0;
	}

	public void setError(int error)
	{
		this.setEmpty();
		this.m_type = eError;
		this.m_number = error;
	}

	public void setCharBuffer(R_2 text)
	{
		this.setText(text.toString());
	}

	// The text of error code 1 to 7.
	public static String getValueErrorToken(short error, LockableGroup group)
	{
		return errorTokens[error - 1];
	}

	public X_2 clone(SI si)
	{
		AS copy = new AS();
		copy.copy(this);
		return copy;
	}

	public void copy(AS source)
	{
		this.m_type = source.m_type;
		this.m_number = source.m_number;
		this.m_text = source.m_text;
	}

	public boolean equals(AS other)
	{
		return this.m_type == other.m_type && this.m_number == other.m_number && (this.m_text == null?other.m_text == null:this.m_text.equals(other.m_text));
	}
}
