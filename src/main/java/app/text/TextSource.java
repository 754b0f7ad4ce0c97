package app.text;

import app.util.CharScanner;

/**
 * A text held in a string, read one character at a time.
 */
public class TextSource extends CharScanner
{
	private String text;
	private int position;

	public TextSource(String text)
	{
		this.text = text;
	}

	public void restart()
	{
		position = 0;
	}

	public char getNextChar()
	{
		return text != null && position < text.length() ? text.charAt(position++) : '\0';
	}

	/** Lets go of the text; the source reads as empty after. */
	public void release()
	{
		text = null;
		position = 0;
	}
}
