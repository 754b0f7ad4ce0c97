package app.util;

import CI.R_2;
import P.NI;
import P.PI;

/**
 * A text with its font runs, kept as it was, to see later whether a text still reads the same.
 */
public class RichText extends NI
{
	public RichText(R_2 text, PI runs)
	{
		super(text, runs);
	}

	/** The font runs of a text that has them; null for a plain text. */
	public static PI getTextRuns(R_2 text)
	{
		return text instanceof NI ? ((NI) text).m_textRuns : null;
	}

	/** Whether the other text has the same characters and the same runs. */
	public boolean equals(Object other)
	{
		return other instanceof R_2 && toString().equals(other.toString()) && getTextRuns((R_2) other) == m_textRuns;
	}

	public int hashCode()
	{
		return toString().hashCode();
	}
}
