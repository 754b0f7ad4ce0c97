package app.core;

/**
 * Tests on strings that may be null.
 */
public class StringUtil
{
    // With trim set, a string of blanks counts as empty.
    public static boolean isNullOrEmpty(String s, boolean trim)
    {
        return s == null || (trim ? s.trim() : s).length() == 0;
    }

    public static boolean isNotNullOrEmpty(String s, boolean trim)
    {
        return !isNullOrEmpty(s, trim);
    }
}
