package CI;

import T.EK;
import T.HK;

/**
 * Reads A1-style cell and area references as files write them (such as "B3" or "$A$1:C10") and
 * loads classes by name.
 */
public class BS
{
	/** Loads the class; a missing class is a NoClassDefFoundError carrying the cause. */
	public static Class classForName(String className)
	{
		return app.core.ClassUtil.classForName(className);
	}

	/** The cell of a reference such as "B3"; null when the text is not one. */
	public HK getCell(String ref)
	{
		int[] rc = new int[2];
		if (ref == null || readCell(ref.trim(), 0, rc) != ref.trim().length())
			return null;
		return new HK(rc[0], rc[1]);
	}

	/**
	 * The area of a reference such as "A1:C10", "B3", "2:5" (whole rows) or "B:D" (whole columns). Of a
	 * list of areas separated by spaces, the first is taken. Null when the text is not a reference.
	 */
	public EK getArea(String ref)
	{
		if (ref == null)
			return null;
		ref = ref.trim();
		int space = ref.indexOf(' ');
		if (space >= 0)
			ref = ref.substring(0, space);
		int[] a = new int[2], b = new int[2];
		int end = readCell(ref, 0, a);
		if (end < 0)
			return readLines(ref);
		if (end == ref.length())
			return new EK(a[0], a[1], a[0], a[1]);
		if (ref.charAt(end) != ':' || readCell(ref, end + 1, b) != ref.length())
			return null;
		return new EK(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]));
	}

	// Whole rows such as "2:5" or whole columns such as "B:D"; null when the text is neither.
	private static EK readLines(String ref)
	{
		String[] ends = ref.replace("$", "").split(":");
		if (ends.length != 2)
			return null;
		if (ends[0].matches("[0-9]{1,8}") && ends[1].matches("[0-9]{1,8}"))
		{
			int r1 = Integer.parseInt(ends[0]) - 1, r2 = Integer.parseInt(ends[1]) - 1;
			return new EK(Math.min(r1, r2), 0, Math.max(r1, r2), T.GK.MAX_COL);
		}
		int[] a = new int[2], b = new int[2];
		if (readCell(ends[0] + "1", 0, a) != ends[0].length() + 1 || readCell(ends[1] + "1", 0, b) != ends[1].length() + 1)
			return null;
		return new EK(0, Math.min(a[1], b[1]), T.GK.MAX_ROW, Math.max(a[1], b[1]));
	}

	// Reads a cell reference at pos into row and column (from 0); returns the end or -1.
	private static int readCell(String s, int pos, int[] rc)
	{
		int i = pos;
		if (i < s.length() && s.charAt(i) == '$')
			i++;
		int col = 0, letters = 0;
		while (i < s.length() && Character.isLetter(s.charAt(i)) && letters < 3)
		{
			col = col * 26 + (Character.toUpperCase(s.charAt(i++)) - 'A' + 1);
			letters++;
		}
		if (i < s.length() && s.charAt(i) == '$')
			i++;
		int row = 0, digits = 0;
		while (i < s.length() && Character.isDigit(s.charAt(i)) && digits < 8)
		{
			row = row * 10 + (s.charAt(i++) - '0');
			digits++;
		}
		if (letters == 0 || digits == 0 || row == 0)
			return -1;
		rc[0] = row - 1;
		rc[1] = col - 1;
		return i;
	}
}
