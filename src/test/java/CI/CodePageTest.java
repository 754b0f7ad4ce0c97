/*
 * Runs code page 1252 both ways: U+0100, which has no byte, encodes as 63, and the unassigned byte
 * 0x81 decodes to U+FFFD.
 */
package CI;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CodePageTest
{
	@Test
	void convertsCodePage1252BothWays()
	{
		IS converter = IS.forCodePage((short)1252);
		byte[] bytes = new byte[4];
		assertEquals(4, converter.fromUnicode(bytes, new R_2("A\u20ac\u00e9\u0100"), 0, 4));
		assertArrayEquals(new byte[]{65, (byte)0x80, (byte)0xe9, 63}, bytes);
		assertEquals("A\u20ac\u00e9?", converter.toUnicode(new R_2(), bytes, 0, 4).toString());
		assertEquals("\ufffd", converter.toUnicode(new R_2(), new byte[]{(byte)0x81}, 0, 1).toString());
	}
}
