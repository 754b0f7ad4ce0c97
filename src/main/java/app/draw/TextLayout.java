package app.draw;

import CI.R_2;

/**
 * Per-character layout flags for drawing text one character at a time. 0x10000000 marks a
 * character that cannot be placed on its own (right-to-left text), 0x200000 a character that
 * takes no advance of its own (format characters such as joiners) and 0x400000 a mark drawn
 * together with the character before it (combining marks).
 */
public class TextLayout
{
	private static final java.util.Map<Integer, TextLayout> layouts = new java.util.HashMap<Integer, TextLayout>();

	private final int lcid;

	private TextLayout(int lcid)
	{
		this.lcid = lcid;
	}

	/**
	 * Returns the shared layout information for the locale id.
	 */
	public static synchronized TextLayout getTextLayoutInfo(int lcid)
	{
		TextLayout layout = layouts.get(lcid);
		if (layout == null)
		{
			layout = new TextLayout(lcid);
			layouts.put(lcid, layout);
		}
		return layout;
	}

	/**
	 * Returns one flag word per character of text.
	 */
	public int[] getTextLayoutInfo(Object context, R_2 text)
	{
		int[] flags = new int[text.m_nLength];
		for (int i = 0; i < text.m_nLength; i++)
		{
			char ch = text.m_chars[i];
			byte dir = Character.getDirectionality(ch);
			int type = Character.getType(ch);
			if (dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT || dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC)
			{
				flags[i] = 0x10000000;
			}
			else if (type == Character.FORMAT)
			{
				flags[i] = 0x200000;
			}
			else if (type == Character.NON_SPACING_MARK || type == Character.ENCLOSING_MARK
					|| type == Character.COMBINING_SPACING_MARK)
			{
				flags[i] = 0x400000;
			}
		}
		return flags;
	}
}
