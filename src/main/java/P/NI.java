package P;

import CI.R_2;

/**
 * A text with font runs (rich text).
 */
public class NI extends R_2
{
	public PI m_textRuns;

	public NI()
	{
	}

	public NI(R_2 text, PI runs)
	{
		super(text);
		this.m_textRuns = runs;
	}
}
