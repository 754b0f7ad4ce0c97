package CI;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/**
 * Text converter for code page 1252. Bytes the code page leaves undefined decode to the
 * replacement character, and characters it cannot hold encode to the replacement byte.
 */
public class ZS extends IS
{
	private static final char[] byteToChar = new char[256];
	private short codePage = 1252;

	public boolean isSupportedCodePage(short codePage)
	{
		return codePage == 1252;
	}

	public void setCodePage(short codePage)
	{
		this.codePage = codePage;
	}

	// A null buffer asks for the room the text needs; one too short gives a negative count.
	public int continueFromUnicode(byte[] bytes, R_2 text, int offset, int length, byte replacement)
	{
		if(bytes == null || bytes.length < length)
		{
			return bytes == null?length:-length;
		}

		for(int index = 0; index < length; ++index)
		{
			int encoded = encode(text.m_chars[offset + index]);
			bytes[index] = encoded < 0?replacement:(byte)encoded;
		}

		return length;
	}

	public R_2 continueToUnicode(R_2 text, byte[] bytes, int offset, int length, char replacement)
	{
		for(int index = 0; index < length; ++index)
		{
			char decoded = byteToChar[bytes[offset + index] & 0xFF];
			text.append(decoded == '\ufffd'?replacement:decoded);
		}

		return text;
	}

	// Returns the byte for the character, or -1 when the code page has none.
	private static int encode(char ch)
	{
		if(ch < 128 || ch >= 160 && ch < 256)
		{
			return ch;
		}

		for(int index = 128; index < 160; ++index)
		{
			if(byteToChar[index] == ch && ch != '\ufffd')
			{
				return index;
			}
		}

		return -1;
	}

	static
	{
		byte[] all = new byte[256];
		for(int index = 0; index < 256; ++index)
		{
			all[index] = (byte)index;
		}

		CharBuffer decoded = Charset.forName("windows-1252").decode(ByteBuffer.wrap(all));
		decoded.get(byteToChar);
	}
}
