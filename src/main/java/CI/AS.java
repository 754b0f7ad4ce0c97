package CI;

/**
 * A cell value: empty, a number or a text.
 */
public class AS
{
	public static final int eEmpty = 0;
	public static final int eNumber = 1;
	public static final int eText = 2;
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
