package app.util;

/**
 * Reads a text one character at a time, from the start again after restart.
 */
public abstract class CharScanner
{
	/** Goes back to the first character. */
	public abstract void restart();

	/** The next character; '\0' at the end of the text. */
	public abstract char getNextChar();
}
