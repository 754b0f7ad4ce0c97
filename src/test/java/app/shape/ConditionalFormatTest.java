/*
 * Tests conditional format rules (QB) on a sheet. Value and formula conditions carry custom bold
 * or fill formats, and the first rule that is met sets the shown format. Colour scales and icon
 * sets stay with the range they were set on. rule() builds a rule with its type, operator and
 * formulas relative to cell (0, 0). shown() applies the rules to a cell's base format and returns
 * the bold flag and fill pattern.
 */
package app.shape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import T.AS;
import T.CZ;
import T.GD;
import T.QB;
import org.junit.jupiter.api.Test;

class ConditionalFormatTest
{
    private static QB rule(Worksheet sheet, int type, int operator, String formula1, String formula2) throws Exception
    {
        // The formulas are given relative to A1, so a formula such as MOD(A1,20)=0 is shifted to
        // each cell it is tested on.
        QB rule = new QB(sheet);
        rule.setType((short)type);
        rule.setOperator((short)operator);
        rule.setFormula1(formula1, 0, 0);
        rule.setFormula2(formula2, 0, 0);
        return rule;
    }

    // what the cell at row, col shows: bold, fill pattern
    private static String shown(Worksheet sheet, int row, int col)
    {
        // getTmpFormat gives the cell's own format, and applyConditionalFormats returns that
        // format with any matching rule laid over it.
        AS format = sheet.applyConditionalFormats(sheet.getCell(row, col), row, col, sheet.getTmpFormat(sheet.getCell(row, col), row, col, 0));
        return (format.getFont().m_bBold ? "B" : "-") + format.m_nFillPattern;
    }

    @Test
    void aValueOrFormulaConditionChangesTheShownFormat() throws Exception
    {
        CZ book = new CZ();
        Worksheet sheet = book.sheetImpl();
        for (int r = 0; r < 5; r++)
            book.setNumber(r, 0, r * 10);
        // Type 1 with operator 1 tests whether the value lies between 15 and 30.
        QB between = rule(sheet, 1, 1, "15", "30");
        GD bold = new GD(sheet);
        bold.setIsFontDefined(true);
        bold.setIsFontStyleDefined(true);
        bold.setIsFontBoldDefined(true);
        bold.setIsFontBold(true);
        between.setCustomFormat(bold);
        // Type 2 is a formula rule; it is true for 0, 20 and 40.
        QB even = rule(sheet, 2, 0, "MOD(A1,20)=0", null);
        GD fill = new GD(sheet);
        fill.setIsPatternDefined(true);
        fill.setIsPatternFGDefined(true);
        fill.setFGColor(new P.SZ(10));
        even.setCustomFormat(fill);
        book.setSelection(0, 0, 4, 0);
        book.setConditionalFormats(new QB[] {between, even});
        // the first condition met wins: 20 is between 15 and 30 and also even
        assertEquals("-1 -0 B0 B0 -1", shown(sheet, 0, 0) + " " + shown(sheet, 1, 0) + " " + shown(sheet, 2, 0) + " " + shown(sheet, 3, 0)
                + " " + shown(sheet, 4, 0));
        book.setSelection(2, 0, 2, 0);
        // A single cell inside the range reports both rules of that range.
        assertEquals(2, book.getConditionalFormats().length);
    }

    @Test
    void colourScalesAndIconSetsAreHeldPerRange() throws Exception
    {
        CZ book = new CZ();
        Worksheet sheet = book.sheetImpl();
        // Type 3 rules carry a colour scale and type 6 rules carry an icon set.
        QB red = rule(sheet, 3, 0, null, null);
        red.getColorScale().getCriteria().add(new ColorCriterion(1, null, java.awt.Color.RED));
        QB blue = rule(sheet, 3, 0, null, null);
        blue.getColorScale().getCriteria().add(new ColorCriterion(1, null, java.awt.Color.BLUE));
        QB icons = rule(sheet, 6, 0, null, null);
        icons.getIconSet().setIconSet(13);
        QB[][] rules = {{red}, {blue}, {icons}};
        // Each column gets value 1 in row 0 and its own rule over rows 0 and 1.
        for (int c = 0; c < 3; c++)
        {
            book.setNumber(0, c, 1);
            book.setSelection(0, c, 1, c);
            book.setConditionalFormats(rules[c]);
        }
        book.setSelection(1, 1, 1, 1);
        assertEquals(java.awt.Color.BLUE, ((ColorCriterion)book.getConditionalFormats()[0].getColorScale().getCriteria().get(0)).getFormatColorRGB());
        book.setSelection(1, 2, 1, 2);
        // The icon set chosen here holds 5 icon criteria.
        assertEquals(5, book.getConditionalFormats()[0].getIconSet().getIconCriteria().length);
        AS base = sheet.getTmpFormat(sheet.getCell(0, 0), 0, 0, 0);
        // With a one-criterion colour scale, applying the rules to A1 returns the same base object
        // it was given.
        assertSame(base, sheet.applyConditionalFormats(sheet.getCell(0, 0), 0, 0, base));
    }
}
