package app.core;

import CI.WeightTable;

/**
 * A localized string token with the weight table it is compared by.
 */
public class LocaleString
{
    public final WeightTable m_table;
    public final String m_string;

    public LocaleString(WeightTable table,String string)
    {
        this.m_table=table;
        this.m_string=string;
    }
}
