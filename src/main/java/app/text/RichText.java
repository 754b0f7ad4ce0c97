package app.text;

import P.NI;
import P.PI;
import P.QI;

/**
 * Rich text as a file's text body gives it: the characters with their font runs, and the text
 * style of the body.
 */
public class RichText
{
	private final QI style = new QI();
	private NI chars = new NI();

	public QI getStyle()
	{
		return style;
	}

	public String getText()
	{
		return chars.toString();
	}

	public NI getCharBuffer()
	{
		return chars;
	}

	public void setCharBuffer(NI chars)
	{
		this.chars = chars;
	}

	public void setRuns(PI runs)
	{
		chars.m_textRuns = runs;
	}
}
