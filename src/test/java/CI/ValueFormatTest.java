/*
 * Formats numbers, text and date serials through GS codes and compares the shown strings.
 */
package CI;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ValueFormatTest
{
    /**
     * Each value gets a fresh GS, and every result is followed by '|', so three values give three
     * bars.
     */
    private static String shown(String code, double... values)
    {
        StringBuilder b = new StringBuilder();
        for (double value : values)
            b.append(new GS(code).format(value, new R_2())).append('|');
        return b.toString();
    }

    @Test
    void sectionsPickByTheSignAndTextHasItsOwn()
    {
        GS format = new GS("0.00;(0.00);\"zero\";\"t:\"@");
        assertEquals("1.50|(1.50)|zero|", shown(format.getFormatCode(), 1.5, -1.5, 0));
        AS text = new AS();
        text.setText("abc");
        assertEquals("t:abc", format.format(null, text, new R_2()).toString());
        assertEquals("-$1,234.57|12.5|", shown("$#,##0.00", -1234.567) + shown("@", 12.5));
        int[] error = {-1};
        // The quote at index 3 of 0.0"x is never closed, so parsing fails and reports that index.
        assertEquals(false, format.parse(null, new R_2("0.0\"x"), error, null));
        assertEquals(3, error[0]);
    }

    @Test
    void numbersRoundHalfUpAtTheShownDigits()
    {
        // 1.005 and 2.675 sit just below halfway in binary, yet they show 1.01 and 2.68.
        assertEquals("1.01|2.68|", shown("0.00", 1.005, 2.675));
        // Each trailing comma divides by 1000: under #,##0.0,, the value 1234567 becomes 1.234567
        // and shows as 1.2.
        assertEquals("1,234,568|1.2|13%|3.1|3.14|007|1.23E+04|", shown("#,##0", 1234567.891) + shown("#,##0.0,,", 1234567)
                + shown("0%", 0.125) + shown("0.0#", 3.1, 3.14159) + shown("000", 7) + shown("0.00E+00", 12345));
        assertEquals("1234567.891|0.123456789|1.23457E+11|-1.2345E-11|",
                shown("General", 1234567.891, 0.1234567890123, 123456789012.0, -0.000000000012345));
    }

    @Test
    void roundedUpExponentsTextSectionsAndWholeFractionsShowRight()
    {
        // 9.999 rounds to 1.00E+01, a section of text alone shows no digits, and ?/? has no whole part to carry into
        assertEquals("1.00E+01|neg|1/1|", shown("0.00E+00", 9.999) + shown("0;\"neg\"", -5) + shown("?/?", 0.99));
    }

    @Test
    void dateSerialsCountTheLeapDayOf1900()
    {
        assertEquals("1/0/1900|1/1/1900|2/29/1900|3/1/1900|3/15/2024|", shown("m/d/yyyy", 0, 1, 60, 61, 45366));
        // 1.5 days under [h] is 36 hours, and 0.75 of a day is 6 PM.
        assertEquals("Saturday Mar 15, 2024|36:00|6:00:00 PM|", shown("dddd", 0).replace("|", " ") + shown("mmm d, yyyy", 45366)
                + shown("[h]:mm", 1.5) + shown("h:mm:ss AM/PM", 0.75));
    }
}
