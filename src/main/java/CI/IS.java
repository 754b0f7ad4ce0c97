/*
 * Abstract converter between bytes and R_2 text in a code page. Subclasses supply
 * continueFromUnicode and continueToUnicode, and the other methods delegate to them. toUnicode
 * resets state to 0 before converting, while the continue variants keep it, so a conversion split
 * over several buffers starts with toUnicode and goes on with continueToUnicode. Overloads without
 * a replacement use '?' (63) for bytes and U+FFFD for characters. forCodePage builds a converter
 * through the class group and returns a code page 1252 ZS when that fails.
 */
package CI;

abstract public class IS
{
	protected int state;
	protected byte[] pendingBytes;
	private static CB.ClassGroup classGroup;
	static Class textConverterClass;

	public IS()
	{
		this.state = 0;
		this.pendingBytes = new byte[3];
	}

	abstract public boolean isSupportedCodePage(short codePage);

	abstract public void setCodePage(short codePage);

	public int fromUnicode(byte[] bytes, R_2 text, int offset, int length, byte replacement)
	{
		// Unlike toUnicode, this does not reset state before delegating, so it behaves exactly
		// like continueFromUnicode.
		return this.continueFromUnicode(bytes, text, offset, length, replacement);
	}

	abstract public int continueFromUnicode(byte[] bytes, R_2 text, int offset, int length, byte replacement);

	abstract public R_2 continueToUnicode(R_2 text, byte[] bytes, int offset, int length, char replacement);

	public int fromUnicode(byte[] bytes, R_2 text, int offset, int length)
	{
		return this.fromUnicode(bytes, text, offset, length, (byte)63);
	}

	public int continueFromUnicode(byte[] bytes, R_2 text, int offset, int length)
	{
		return this.continueFromUnicode(bytes, text, offset, length, (byte)63);
	}

	public R_2 toUnicode(R_2 text, byte[] bytes, int offset, int length)
	{
		// The reset keeps a new conversion from using what an earlier partial call left in state.
		this.state = 0;
		return this.continueToUnicode(text, bytes, offset, length, '\ufffd');
	}

	public R_2 continueToUnicode(R_2 text, byte[] bytes, int offset, int length)
	{
		return this.continueToUnicode(text, bytes, offset, length, '\ufffd');
	}

	// Falls back to a code page 1252 converter when no localized converter can be created.
	static IS forCodePage(short codePage)
	{
		try
		{
			// An exception from creating the localized instance, or from setCodePage just below,
			// is caught and gives the 1252 fallback instead.
			IS converter = (IS)classGroup.createLocalizedInstance(textConverterClass == null?(textConverterClass = classForName("CI.IS")):textConverterClass, codePage);
			converter.setCodePage(codePage);
			return converter;
		}
		catch(Exception e)
		{
			ZS fallback = new ZS();
			fallback.setCodePage((short)1252);
			return fallback;
		}
	}

	static Class classForName(String className)
	{
		Class loaded;
		try
		{
			loaded = Class.forName(className);
		}
		catch(ClassNotFoundException e)
		{
			throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
		}

		return loaded;
	}

	static
	{
		classGroup = new CB.ClassGroup(false, true, true, false);
	}
}
