package CI;

/**
 * Text converter for code page 1200, Unicode text as little-endian UTF-16. fromUnicode starts the
 * text with the byte order mark; an odd byte left at the end of a decode waits for the next one.
 */
public class IS_1200 extends IS
{
	public boolean isSupportedCodePage(short codePage)
	{
		return codePage == 1200;
	}

	public void setCodePage(short codePage)
	{
	}

	public int fromUnicode(byte[] bytes, R_2 text, int offset, int length, byte replacement)
	{
		return this.encode(bytes, 2, text, offset, length);
	}

	public int continueFromUnicode(byte[] bytes, R_2 text, int offset, int length, byte replacement)
	{
		return this.encode(bytes, 0, text, offset, length);
	}

	// Writes the mark when start is 2. A null buffer asks for the room the text needs; one too
	// short gives a negative count.
	private int encode(byte[] bytes, int start, R_2 text, int offset, int length)
	{
		int count = start + 2 * length;
		if(bytes == null || bytes.length < count)
		{
			return bytes == null?count:-count;
		}

		if(start == 2)
		{
			bytes[0] = (byte)0xFF;
			bytes[1] = (byte)0xFE;
		}

		for(int index = 0; index < length; ++index)
		{
			char ch = text.m_chars[offset + index];
			bytes[start + 2 * index] = (byte)ch;
			bytes[start + 2 * index + 1] = (byte)(ch >> 8);
		}

		return count;
	}

	public R_2 continueToUnicode(R_2 text, byte[] bytes, int offset, int length, char replacement)
	{
		for(int index = 0; index < length; ++index)
		{
			if(this.state == 0)
			{
				this.pendingBytes[0] = bytes[offset + index];
				this.state = 1;
			}
			else
			{
				text.append((char)(this.pendingBytes[0] & 0xFF | (bytes[offset + index] & 0xFF) << 8));
				this.state = 0;
			}
		}

		return text;
	}
}
