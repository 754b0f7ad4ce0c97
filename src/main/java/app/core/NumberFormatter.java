package app.core;

import CI.R_2;

/**
 * Writes numbers in their shortest general form with a locale's decimal separator.
 */
public class NumberFormatter
{
    public void appendDoubleToBuf(double d,R_2 buf,CharTable decimalSeparator)
    {
        // Whole numbers within the exact range of a long are written without a fraction.
        String text=(d==Math.rint(d) && Math.abs(d)<1e15)? Long.toString((long)d): Double.toString(d);
        buf.append(decimalSeparator!=null? text.replace('.',decimalSeparator.m_ch): text);
    }
}
