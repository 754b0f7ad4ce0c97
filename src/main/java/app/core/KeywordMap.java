package app.core;

import java.util.HashMap;
import java.util.Locale;

/**
 * A table of keywords and the values they stand for. A subclass fills it in its constructor and
 * tells whether keywords match with their case.
 */
public abstract class KeywordMap
{
    private final HashMap keywords = new HashMap();

    public abstract boolean isCaseSensitive();

    // The value that stands for a keyword that is not in the table.
    public abstract int invalidValue();

    protected void addKeyword(String keyword, int value)
    {
        keywords.put(isCaseSensitive() ? keyword : keyword.toLowerCase(Locale.ROOT), Integer.valueOf(value));
    }
}
