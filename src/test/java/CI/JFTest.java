package CI;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class JFTest
{
	@Test
	void escapesWhatXmlCannotHoldAndUnescapesItBack()
	{
		String loText = "a\u0001b\rc\r\nd_x0041_e";
		String loEscaped = JF.escapeString(loText, true);
		assertEquals("a_x0001_b_x000D_c\r\nd_x005F_x0041_e", loEscaped);
		assertEquals(loText, JF.unescapeString(loEscaped));
		assertEquals("plain", JF.escapeString("plain", false));
	}
}
