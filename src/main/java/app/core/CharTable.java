package app.core;

import CI.WeightTable;

/**
 * A localized character token with the weight table it is compared by.
 */
public class CharTable
{
    public final WeightTable m_table;
    public final char m_ch;

    public CharTable(WeightTable table,char ch)
    {
        this.m_table=table;
        this.m_ch=ch;
    }
}
