/*
 * Escapes and unescapes strings for XML using the _xHHHH_ form. Escaping writes that form for each
 * character XML cannot hold, for each lone carriage return and for each underscore that already
 * starts a valid escape, so unescaping restores the exact input. Both public methods first scan
 * for the first position that needs work and return the input itself when there is none; otherwise
 * they copy the prefix and process from there. A valid surrogate pair is kept as it is, while a
 * lone surrogate is escaped.
 */
package CI;

public class JF
{
	/**
	 * Null gives null, and loUppercase picks the case of the hex digits. For example, "a_x0041_b"
	 * becomes "a_x005f_x0041_b", because the underscore at index 1 begins a valid escape.
	 */
	public static String escapeString(String loEscapee, boolean loUppercase)
	{
		if(loEscapee == null)
		{
			return null;
		}
		else
		{
			int loPos = indexOfFirstEscape(loEscapee);
			return loPos < 0?loEscapee:escapeFrom(loEscapee, loPos, loUppercase);
		}
	}

	/**
	 * For example, "a_x005f_x0041_b" becomes "a_x0041_b": the escape at index 1 becomes '_', and
	 * the rest is copied as it is.
	 */
	public static String unescapeString(String loEscaped)
	{
		if(loEscaped == null)
		{
			return null;
		}
		else
		{
			int loPos = indexOfEscape(loEscaped);
			return loPos < 0?loEscaped:unescapeSTXChars(loEscaped, loPos);
		}
	}

	private static int indexOfFirstEscape(CharSequence loEscapee)
	{
		for(int loPos = 0; loPos < loEscapee.length(); ++loPos)
		{
			// CR followed by LF passes; a CR alone counts as needing an escape.
			if(!isEscapeAt(loEscapee, loPos) && !isLoneCarriageReturn(loEscapee, loPos))
			{
				char loCh = loEscapee.charAt(loPos);
				if(!isXmlChar(loCh))
				{
					// A high surrogate followed by a low one is a valid pair, so both chars are
					// skipped.
					if(loPos < loEscapee.length() - 1 && Character.isHighSurrogate(loCh) && Character.isLowSurrogate(loEscapee.charAt(loPos + 1)))
					{
						++loPos;
					}
					else
					{
						return loPos;
					}
				}
			}
			else
			{
				return loPos;
			}
		}

		return -1;
	}

	private static String escapeFrom(CharSequence loEscapee, int loPos, boolean loUppercase)
	{
		// The 20 extra chars leave room for a few escapes (each adds six chars) before the builder
		// grows.
		StringBuilder loReturn = new StringBuilder(loEscapee.length() + 20);
		loReturn.append(loEscapee, 0, loPos);

		for(int loIndex = loPos; loIndex < loEscapee.length(); ++loIndex)
		{
			char loCh = loEscapee.charAt(loIndex);
			if(!isEscapeAt(loEscapee, loIndex) && !isLoneCarriageReturn(loEscapee, loIndex))
			{
				if(isXmlChar(loCh))
				{
					loReturn.append(loCh);
				}
				else if(loIndex < loEscapee.length() - 1 && Character.isHighSurrogate(loCh) && Character.isLowSurrogate(loEscapee.charAt(loIndex + 1)))
				{
					loReturn.append(loCh);
					++loIndex;
					loReturn.append(loEscapee.charAt(loIndex));
				}
				else
				{
					appendHexEscape(loReturn, loCh, loUppercase);
				}
			}
			else
			{
				appendHexEscape(loReturn, loCh, loUppercase);
			}
		}

		return loReturn.toString();
	}

	public static String unescapeSTXChars(CharSequence loEscaped, int loPos)
	{
		StringBuilder loReturn = new StringBuilder(loEscaped.length());
		loReturn.append(loEscaped, 0, loPos);

		for(int loIndex = loPos; loIndex < loEscaped.length(); ++loIndex)
		{
			if(isEscapeAt(loEscaped, loIndex))
			{
				char loCh = decodeEscape(loEscaped, loIndex);
				loReturn.append(loCh);
				// This skips the remaining six chars of the seven-char escape, and the loop's ++
				// moves past it; in the example above, index 1 becomes 7 and then 8.
				loIndex += 6;
			}
			else
			{
				loReturn.append(loEscaped.charAt(loIndex));
			}
		}

		return loReturn.toString();
	}

	private static int indexOfEscape(CharSequence loEscaped)
	{
		for(int loPos = 0; loPos < loEscaped.length(); ++loPos)
		{
			if(isEscapeAt(loEscaped, loPos))
			{
				return loPos;
			}
		}

		return -1;
	}

	// Writes the character as "_xHHHH_" with four hex digits.
	private static void appendHexEscape(StringBuilder loEscape, char loCh, boolean loUppercase)
	{
		String loHex = loUppercase?Integer.toHexString(loCh).toUpperCase():Integer.toHexString(loCh);
		// Padding goes up to four digits, which is enough because a char never needs more than
		// four; 0x9 gives "_x0009_".
		int loPadding = 4 - loHex.length();
		loEscape.append("_x");

		for(int loIndex = 0; loIndex < loPadding; ++loIndex)
		{
			loEscape.append('0');
		}

		loEscape.append(loHex);
		loEscape.append('_');
	}

	private static boolean isXmlChar(char loCh)
	{
		// Accepts tab, LF, CR, 0x20 to 0xD7FF and 0xE000 to 0xFFFD; surrogates, other control
		// chars, 0xFFFE and 0xFFFF fail.
		return loCh >= 32 && loCh <= '\ud7ff' || loCh == 9 || loCh == 10 || loCh == 13 || loCh >= '\ue000' && loCh <= '\ufffd';
	}

	private static boolean isLoneCarriageReturn(CharSequence htmlValue, int pos)
	{
		if(pos >= 0 && pos < htmlValue.length())
		{
			return htmlValue.charAt(pos) == 13 && (pos + 1 >= htmlValue.length() || htmlValue.charAt(pos + 1) != 10);
		}
		else
		{
			throw new AssertionError("Program error; position out of range");
		}
	}

	private static boolean isEscapeAt(CharSequence htmlValue, int pos)
	{
		// Needs seven chars from pos: '_' (95), 'x' (120), four hex digits of either case, and
		// '_'; it is false when fewer than seven remain.
		return htmlValue.length() < pos + 7?false:(htmlValue.charAt(pos) != 95?false:(htmlValue.charAt(pos + 1) != 120?false:(Character.digit(htmlValue.charAt(pos + 2), 16) == -1?false:(Character.digit(htmlValue.charAt(pos + 3), 16) == -1?false:(Character.digit(htmlValue.charAt(pos + 4), 16) == -1?false:(Character.digit(htmlValue.charAt(pos + 5), 16) == -1?false:htmlValue.charAt(pos + 6) == 95))))));
	}

	private static char decodeEscape(CharSequence htmlValue, int pos)
	{
		if(!isEscapeAt(htmlValue, pos))
		{
			throw new AssertionError();
		}
		else
		{
			// Parses the four digits at pos+2 through pos+5 as hex; "_x0041_" gives 'A'.
			char escapedChar = (char)Integer.parseInt(htmlValue.subSequence(pos + 2, pos + 6).toString(), 16);
			return escapedChar;
		}
	}
}
