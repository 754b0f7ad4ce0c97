package CI;

import java.io.StringWriter;

/**
 * Writes XML text. Each attribute is written as name="value" and a space, the value as it is given;
 * one whose value equals the default given is left out. Logical values are written as 1 and 0.
 */
public class MB
{
	private final StringWriter out;

	public MB(StringWriter out)
	{
		this.out = out;
	}

	public void write(String text)
	{
		this.out.write(text);
	}

	public void writeAttribute(String name, String value)
	{
		this.write(name + "=\"" + value + "\" ");
	}

	/** A text value; null, or one equal to the default, is left out. */
	public void writeAttribute(String name, String value, String defaultValue)
	{
		if(value != null && !value.equals(defaultValue))
		{
			this.writeAttribute(name, value);
		}
	}

	public void writeAttribute(String name, R_2 value)
	{
		this.writeAttribute(name, value.toString());
	}

	public void writeAttribute(String name, int value)
	{
		this.writeAttribute(name, String.valueOf(value));
	}

	public void writeAttribute(String name, int value, int defaultValue)
	{
		if(value != defaultValue)
		{
			this.writeAttribute(name, value);
		}
	}

	public void writeAttribute(String name, boolean value)
	{
		this.writeAttribute(name, value?"1":"0");
	}

	public void writeAttribute(String name, boolean value, boolean defaultValue)
	{
		if(value != defaultValue)
		{
			this.writeAttribute(name, value);
		}
	}
}
