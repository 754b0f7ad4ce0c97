/*
 * Drives pivot tables end to end through the book: a test fills a list on the sheet, selects it,
 * builds a table from the range model's default definition, places fields into areas and reads the
 * pivot sheet's formatted cells back as comma-joined columns. The helpers sales, make, put and
 * column all work on the one book field, so a test calls them in that order: fill, make, arrange,
 * read. Later tests cover grouping, detail sheets, calculations and .xlsx round trips, and through
 * lockFree they check that calls which fail leave the book's lock free for another thread.
 */
package W;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.pivot.PivotTable;
import T.CZ;

/**
 * Pivot tables made through CZ.getPivotRangeModel() over a list of sales; the table goes on a new
 * sheet in front of the list. The resource texts are blank: the grand total has no caption, and
 * a subtotal line shows its item and a blank "total".
 */
class PivotTableTest
{
    /**
     * JUnit makes a new instance for each test method, so every test starts from an empty book.
     */
    private final CZ book = new CZ();

    /**
     * Header in row 0 and five records in rows 1-5, columns 0-3, then a table over that whole
     * block. Totals used below: East Amount 10+30+50=90, West 5+40=45, all 135; Ink 30+40=70, Pen
     * 10+5+50=65.
     */
    private PivotTable sales() throws Exception
    {
        String[] region = {"East", "West", "East", "West", "East"};
        String[] product = {"Pen", "Pen", "Ink", "Ink", "Pen"};
        double[] qty = {2, 1, 3, 4, 5};
        double[] amount = {10, 5, 30, 40, 50};
        book.setText(0, 0, "Region");
        book.setText(0, 1, "Product");
        book.setText(0, 2, "Qty");
        book.setText(0, 3, "Amount");
        for (int r = 0; r < 5; r++)
        {
            book.setText(r + 1, 0, region[r]);
            book.setText(r + 1, 1, product[r]);
            book.setNumber(r + 1, 2, qty[r]);
            book.setNumber(r + 1, 3, amount[r]);
        }
        return make(5, 3);
    }

    /**
     * The selection includes the header row, and the default definition is applied unchanged.
     * After this the list is on sheet 1, which is why later tests switch there to edit it.
     */
    private PivotTable make(int row2, int col2) throws Exception
    {
        book.setSelection(0, 0, row2, col2);
        YF model = book.getPivotRangeModel();
        return model.applyPivotRangeDef(model.getPivotRangeDef());
    }

    /**
     * Fields go in the order given; on the rows the first named becomes the outer field.
     */
    private void put(PivotTable pivot, PivotTable.EArea area, String... fields) throws Exception
    {
        for (String field : fields)
            pivot.getArea(area).addField(pivot.getField(field));
    }

    // The texts of a column of the pivot sheet, rows row1..row2.
    private String column(int col, int row1, int row2) throws Exception
    {
        // Reading always switches to sheet 0 first, so it finds the pivot sheet even after a test
        // has moved to another sheet.
        book.setSheet(0);
        StringBuilder texts = new StringBuilder();
        for (int r = row1; r <= row2; r++)
            texts.append(r > row1 ? "," : "").append(book.getFormattedText(r, col));
        return texts.toString();
    }

    @Test
    void rowColumnAndDataFieldsGiveTheCrossTotals() throws Exception
    {
        PivotTable pivot = sales();
        put(pivot, PivotTable.EArea.row, "Region");
        put(pivot, PivotTable.EArea.column, "Product");
        put(pivot, PivotTable.EArea.data, "Amount");
        // The new pivot sheet plus the list.
        assertEquals(2, book.getNumSheets());
        assertEquals("Product", column(1, 2, 2));
        // Row 3 holds the row header, rows 4-5 the regions and row 6 the grand total, whose
        // caption is blank.
        assertEquals("Region,East,West,", column(0, 3, 6));
        // Ink: East 30, West 40, total 70. Pen: East 10+50=60, West 5, total 65.
        assertEquals("Ink,30,40,70", column(1, 3, 6));
        assertEquals("Pen,60,5,65", column(2, 3, 6));
        // The grand total column, with a blank header: East 90, West 45, all 135.
        assertEquals(",90,45,135", column(3, 3, 6));
    }

    @Test
    void aPageFieldFiltersTheRecords() throws Exception
    {
        PivotTable pivot = sales();
        put(pivot, PivotTable.EArea.row, "Region");
        put(pivot, PivotTable.EArea.page, "Product");
        put(pivot, PivotTable.EArea.data, "Amount");
        OC product = pivot.getField("Product");
        // Ink and Pen.
        assertEquals(2, product.getPageItems().length);
        // With every product counted, East 90, West 45, total 135, two rows lower than without a
        // page field.
        assertEquals("90,45,135", column(1, 4, 6));
        product.setPage(product.getItem("Ink"));
        // The page field's name and its chosen item appear in the top-left cells.
        assertEquals("Product,Ink", column(0, 0, 0) + "," + column(1, 0, 0));
        // Only the Ink records count: East 30, West 40, together 70.
        assertEquals("30,40,70", column(1, 4, 6));
    }

    @Test
    void aDataFieldSumsOrCountsAndFollowsTheSourceOnRefresh() throws Exception
    {
        PivotTable pivot = sales();
        put(pivot, PivotTable.EArea.row, "Region");
        put(pivot, PivotTable.EArea.data, "Amount");
        OC data = pivot.getArea(PivotTable.EArea.data).getField(0);
        ZA settings = data.getSummaryFieldSettings();
        settings.setFunction(CI_2.EFunctionType.eCount);
        data.setSummaryFieldSettings(settings);
        // Counting records: East has 3, West 2, together 5.
        assertEquals("3,2,5", column(1, 4, 6));
        settings.setFunction(CI_2.EFunctionType.eSum);
        data.setSummaryFieldSettings(settings);
        // Row 3, column 3 of the list is the third record's Amount, East Ink 30.
        book.setSheet(1);
        book.setNumber(3, 3, 1000);
        // The table keeps its old sums until it is refreshed.
        assertEquals("90,45,135", column(1, 4, 6));
        pivot.refresh();
        // East becomes 10+1000+50=1060, and the grand total becomes 1060+45=1105.
        assertEquals("1060,45,1105", column(1, 4, 6));
        // Row 4, column 1 of the pivot sheet (column switched back to sheet 0) is East's value, so
        // the model reports this table as active.
        book.setActiveCell(4, 1);
        assertEquals(pivot, book.getPivotRangeModel().getActivePivotRange());
    }

    @Test
    void twoRowFieldsGiveSubtotalsAndAGrandTotal() throws Exception
    {
        PivotTable pivot = sales();
        put(pivot, PivotTable.EArea.row, "Region", "Product");
        put(pivot, PivotTable.EArea.data, "Amount");
        // Each region, its two products, then its subtotal line; the last line is the grand total.
        assertEquals("East,,East ,West,,West ,", column(0, 4, 10));
        assertEquals("Ink,Pen,,Ink,Pen,,", column(1, 4, 10));
        // East: Ink 30, Pen 10+50=60, subtotal 90; West: Ink 40, Pen 5, subtotal 45; grand total
        // 135.
        assertEquals("30,60,90,40,5,45,135", column(2, 4, 10));
    }

    @Test
    void hiddenItemsLeaveTheTotals() throws Exception
    {
        PivotTable pivot = sales();
        put(pivot, PivotTable.EArea.row, "Region");
        put(pivot, PivotTable.EArea.data, "Amount");
        // West is hidden by setting the item's visibility.
        pivot.getField("Region").getItem("West").setVisibility(false);
        assertEquals("East,,", column(0, 4, 6));
        // With West hidden the grand total equals East's 90, and the row below it stays blank.
        assertEquals("90,90,", column(1, 4, 6));
    }

    // Text items in order of their text, numbers by value; an item moved by hand keeps its place,
    // and a field sorted descending turns the order round.
    @Test
    void itemOrder() throws Exception
    {
        PivotTable pivot = sales();
        put(pivot, PivotTable.EArea.row, "Qty");
        put(pivot, PivotTable.EArea.column, "Product");
        put(pivot, PivotTable.EArea.data, "Amount");
        // Each quantity from 1 to 5 occurs once, so each is its own row item, in ascending order.
        assertEquals("1,2,3,4,5", column(0, 4, 8));
        assertEquals("Ink,Pen", column(1, 3, 3) + "," + column(2, 3, 3));
        // Moving Pen to position 0 puts it in front of Ink without a refresh.
        pivot.getField("Product").getItem("Pen").setPosition(0);
        assertEquals("Pen,Ink", column(1, 3, 3) + "," + column(2, 3, 3));
        ((CB)pivot.getField("Qty").getField()).setSortType(2);
        // The refresh lays the rows out again in the sort order set just above.
        pivot.refresh();
        assertEquals("5,4,3,2,1", column(0, 4, 8));
        // Column 3 is the grand total; each quantity has a single record, so the rows read 5→50,
        // 4→40, 3→30, 2→10, 1→5.
        assertEquals("50,40,30,10,5", column(3, 4, 8));
    }

    @Test
    void numbersGroupIntoRanges() throws Exception
    {
        PivotTable pivot = sales();
        put(pivot, PivotTable.EArea.row, "Qty");
        put(pivot, PivotTable.EArea.data, "Amount");
        OC qty = pivot.getField("Qty");
        // The new group definition takes its type from the field's values, here numbers.
        TC group = qty.createFieldGroupDef();
        assertEquals(TC.EType.eNumeric, group.getType());
        group.setInitialValue(0);
        group.setFinalValue(5);
        // From 0 to 5 in steps of 3 gives the ranges 0-2 and 3-5.
        group.setIncrement(3);
        qty.applyFieldGroupDef(group);
        assertTrue(qty.isGrouped());
        assertEquals("0-2,3-5,,", column(0, 4, 7));
        // Quantities 1 and 2 give 5+10=15, and 3, 4 and 5 give 30+40+50=120; the total 135 is
        // followed by a blank row.
        assertEquals("15,120,135,", column(1, 4, 7));
    }

    // Dates group by months and years into fields of their own (named by blank resource texts),
    // the coarser in front; each record counts in its month and in its year.
    @Test
    void datesGroupByMonthsAndYears() throws Exception
    {
        String[] dates = {"1/15/2023", "2/10/2023", "1/3/2024", "7/7/2024"};
        book.setText(0, 0, "Date");
        book.setText(0, 1, "Amount");
        for (int r = 0; r < dates.length; r++)
        {
            // The amounts are 10, 20, 30 and 40. setEntry lets the cell be read as a date, which
            // the eDate group type below confirms.
            book.setEntry(r + 1, 0, dates[r]);
            book.setNumber(r + 1, 1, (r + 1) * 10);
        }
        PivotTable pivot = make(4, 1);
        put(pivot, PivotTable.EArea.row, "Date");
        put(pivot, PivotTable.EArea.data, "Amount");
        OC date = pivot.getField("Date");
        TC group = date.createFieldGroupDef();
        assertEquals(TC.EType.eDate, group.getType());
        // Months are enabled in a new date group definition; years are added by hand.
        assertTrue(group.isDateTypeEnabled(TC.EDateType.eMonths));
        group.setDateTypeEnabled(TC.EDateType.eYears, true);
        date.applyFieldGroupDef(group);
        // The two grouping fields are added after the two source fields.
        assertEquals(4, pivot.getFieldCount());
        OC months = pivot.getField(2);
        OC years = pivot.getField(3);
        // years, then months, then the dates themselves
        assertEquals("2023,,2024,", column(0, 4, 7));
        assertEquals("Jan,Feb,Jan,Jul", column(1, 4, 7));
        // Column 3 holds the sums, one per date, then the total 10+20+30+40=100.
        assertEquals("10,20,30,40,100", column(3, 4, 8));
        date.hide();
        months.hide();
        // Only years remain on the rows: 2023 has 10+20=30, 2024 has 30+40=70.
        assertEquals("2023,2024,", column(0, 4, 6));
        assertEquals("30,70,100", column(1, 4, 6));
        years.hide();
        put(pivot, PivotTable.EArea.row, months.getName());
        // Months alone add up across years: Jan 10+30=40, Feb 20, Jul 40.
        assertEquals("Jan,Feb,Jul,", column(0, 4, 7));
        assertEquals("40,20,40,100", column(1, 4, 7));
    }

    @Test
    void aDoubleClickOnAValueListsItsSourceRowsOnANewSheet() throws Exception
    {
        PivotTable pivot = sales();
        put(pivot, PivotTable.EArea.row, "Region");
        put(pivot, PivotTable.EArea.column, "Product");
        put(pivot, PivotTable.EArea.data, "Amount");
        book.setSheet(0);
        // Row 4 is East; with Ink in column 1, column 2 is Pen. This is the cell East Pen,
        // 10+50=60.
        book.setActiveCell(4, 2);
        TJ cell = book.getPivotRangeModel().getActiveCell();
        assertTrue(cell.canShowHideDetail(4, 2));
        cell.showDetail(4, 2);
        // The detail sheet is added in front, at index 0, where column reads it.
        assertEquals(3, book.getNumSheets());
        assertEquals("Region,East,East,", column(0, 0, 3));
        // East's two Pen records, 10 and 50; column 3 is the Amount column of the listed rows, and
        // row 3 is empty.
        assertEquals("Amount,10,50,", column(3, 0, 3));
    }

    // The total of Ink lists Ink's records but not those of the hidden region West.
    @Test
    void aDoubleClickOnATotalLeavesOutTheHiddenItems() throws Exception
    {
        PivotTable pivot = sales();
        put(pivot, PivotTable.EArea.row, "Product");
        put(pivot, PivotTable.EArea.column, "Region");
        put(pivot, PivotTable.EArea.data, "Amount");
        // With West hidden, column 1 is East and column 2 the grand total.
        pivot.getField("Region").getItem("West").setVisibility(false);
        book.setSheet(0);
        // Row 4 is Ink, the first product, so this cell is Ink's total.
        book.setActiveCell(4, 2);
        book.getPivotRangeModel().getActiveCell().showDetail(4, 2);
        // Only East's Ink record, Amount 30, is listed; West's 40 is left out.
        assertEquals("Region,East,", column(0, 0, 2));
        assertEquals("Amount,30,", column(3, 0, 2));
    }

    // Each cell less the cell of the base item, read as it was summed, not as already shown.
    @Test
    void aDifferenceFromABaseItem() throws Exception
    {
        PivotTable pivot = sales();
        put(pivot, PivotTable.EArea.row, "Qty");
        put(pivot, PivotTable.EArea.data, "Amount");
        OC data = pivot.getArea(PivotTable.EArea.data).getField(0);
        ZA settings = data.getSummaryFieldSettings();
        settings.setCalculation(ZA.ECalculationType.eDifferenceFrom);
        settings.setCurrentBaseField("Qty");
        settings.setCurrentBaseItem("2");
        data.setSummaryFieldSettings(settings);
        // By quantity the sums are 5, 10, 30, 40 and 50; less the base item 2's sum of 10, they
        // become -5, 0, 20, 30 and 40.
        assertEquals("-5,0,20,30,40", column(1, 4, 8));
    }

    // Two calculated fields over one field: each record counts once in that field's sum.
    @Test
    void calculatedFieldsSumEachRecordOnce() throws Exception
    {
        PivotTable pivot = sales();
        put(pivot, PivotTable.EArea.row, "Region");
        pivot.addCalculatedField("Double", "=Amount*2");
        pivot.addCalculatedField("Half", "=Amount/2");
        put(pivot, PivotTable.EArea.data, "Double", "Half");
        // With two data fields each region takes one line per data field, East in rows 3-4 and
        // West in rows 7-8.
        assertEquals("East,East,West,West", column(0, 3, 4) + "," + column(0, 7, 8));
        // Double is 2×90=180 and Half 90/2=45 for East; for West they are 2×45=90 and 22.5.
        assertEquals("180,45,90,22.5", column(2, 3, 4) + "," + column(2, 7, 8));
    }

    // A pivot area read back from its format rule keeps the data-only flag it was given.
    @Test
    void aFormatRulesAreaKeepsItsDataOnlyFlag() throws Exception
    {
        XF table = XF.fromAPI(sales());
        table.createFormatRule(new T.GD(book.sheetImpl()), table.makePivotArea());
        // The last format rule is the one just created.
        PJ area = table.getPivotArea(table.getFormatRulesCount() - 1);
        area.setIsDataOnly(true);
        assertTrue(area.isDataOnly());
    }

    // Saved as .xlsx and read again, the table keeps where its data starts and its caption for
    // missing values beside the one for errors.
    @Test
    void anXlsxFileKeepsTheLocationAndTheCaptions() throws Exception
    {
        PivotTable pivot = sales();
        put(pivot, PivotTable.EArea.row, "Region");
        put(pivot, PivotTable.EArea.column, "Product");
        put(pivot, PivotTable.EArea.data, "Amount");
        XF table = XF.fromAPI(pivot);
        table.setErrorCaption("error");
        table.setMissingCaption("none");
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // The book is written to memory and read into a second book, and the table on that book's
        // first sheet is compared with this one.
        book.writeXLSX(out);
        CZ back = new CZ();
        back.readXLSX(new java.io.ByteArrayInputStream(out.toByteArray()));
        XF read = XF.fromAPI(back.bookImpl().getSheetImpl(0).getPivotRange(0));
        assertEquals(table.s(), read.s());
        assertEquals("error none", read.getErrorCaption() + " " + read.JI());
    }

    // Region over Product on the rows, a blank line after each region: the given rows of East
    // and West without the blank line between them, whatever the component has selected.
    @Test
    void aSelectedRangeLeavesOutItsBlankLines() throws Exception
    {
        PivotTable pivot = sales();
        put(pivot, PivotTable.EArea.row, "Region", "Product");
        ((CB)pivot.getField("Region").getField()).setWantBlankRows(true);
        // The blank rows set on the field appear only after this refresh.
        pivot.refresh();
        book.setSheet(0);
        // Rows 4-10 cover East's lines, the blank line after East, and West's lines.
        book.setSelection(4, 0, 10, 1);
        YF model = book.getPivotRangeModel();
        TJ given = model.getSelectedRange();
        // The selection is moved elsewhere so that only the range captured above decides the
        // result.
        book.setSelection(0, 5, 0, 5);
        T.YE range = WJ.fromAPI(model.getSelectedRange(given)).getSSRange();
        StringBuilder areas = new StringBuilder();
        for (int i = 0; i < range.getAreaCount(); i++)
            areas.append(range.getAreaConst(i).getRow1()).append("-").append(range.getAreaConst(i).getRow2()).append(" ");
        // Row 7, the blank line between the regions, is left out.
        assertEquals("4-6 8-10 ", areas.toString());
    }

    // Whether another thread gets the book's lock within a second, as the window's thread must.
    private boolean lockFree() throws Exception
    {
        // The thread only takes and gives back the lock; it finishes only if nothing holds the
        // lock.
        Thread other = new Thread(() -> { book.getLock(); book.releaseLock(); });
        // A thread left waiting for the lock then cannot keep the JVM from exiting.
        other.setDaemon(true);
        other.start();
        // join returns after at most a second, and a thread still alive is taken to be stuck on
        // the lock.
        other.join(1000);
        return !other.isAlive();
    }

    @Test
    void fieldCallsReleaseTheLock() throws Exception
    {
        PivotTable pivot = sales();
        put(pivot, PivotTable.EArea.row, "Qty");
        put(pivot, PivotTable.EArea.data, "Amount");
        OC qty = pivot.getField("Qty");
        TC group = qty.createFieldGroupDef();
        group.setInitialValue(0);
        group.setFinalValue(5);
        group.setIncrement(3);
        qty.applyFieldGroupDef(group);
        // Grouping a field leaves the lock free.
        assertTrue(lockFree());
        // Renaming Region to the existing name Product is expected to throw, and the lock must
        // still come free afterwards.
        assertThrows(LC.class, () -> pivot.getField("Region").setName("Product"));
        assertTrue(lockFree());
    }

    @Test
    void aListSourceRefusesItsPivotRangesAndLeavesTheBookUnlocked() throws Exception
    {
        book.setText(0, 0, "Region");
        book.setText(1, 0, "East");
        book.setSelection(0, 0, 1, 0);
        EC source = book.getPivotRangeModel().getPivotRangeDef().getDataSourceInfo();
        // A list source is expected to refuse getPivotRanges with InvalidOperationException.
        assertThrows(app.core.InvalidOperationException.class, source::getPivotRanges);
        assertTrue(lockFree());
    }

    @Test
    void theDataFieldGivesItsSummaries() throws Exception
    {
        PivotTable pivot = sales();
        put(pivot, PivotTable.EArea.row, "Region");
        put(pivot, PivotTable.EArea.data, "Amount", "Qty");
        // Summary 1 is the second data field placed, Qty.
        assertEquals(pivot.getArea(PivotTable.EArea.data).getField(1), pivot.getDataField().getSummary(1));
    }

    @Test
    void aRefusedSelectionTypeReleasesTheLock() throws Exception
    {
        PivotTable pivot = sales();
        put(pivot, PivotTable.EArea.row, "Region");
        put(pivot, PivotTable.EArea.data, "Amount");
        book.setSheet(0);
        // Row 4, column 1 is East's value cell.
        book.setActiveCell(4, 1);
        TJ cell = book.getPivotRangeModel().getActiveCell();
        assertThrows(QS.class, () -> cell.setPivotSelectionType(true, false));
        assertTrue(lockFree());
    }

    @Test
    void aBadIndexReleasesTheLock() throws Exception
    {
        PivotTable pivot = sales();
        // The table has four fields and no calculated fields, so index 9 and calculated field 0
        // are out of range.
        assertThrows(IndexOutOfBoundsException.class, () -> pivot.getField(9));
        assertThrows(IndexOutOfBoundsException.class, () -> pivot.getCalculatedField(0));
        // With no formulas, formula index 0 is expected to throw as well.
        assertThrows(TB.class, () -> pivot.getFormula(0));
        assertThrows(TB.class, () -> pivot.moveFormula(0, 1));
        assertTrue(lockFree());
    }

    @Test
    void deletingAFieldThatIsNotCalculatedReleasesTheLock() throws Exception
    {
        PivotTable pivot = sales();
        // Amount is a source field, not a calculated one, and no field is named Nothing.
        assertThrows(TB.class, () -> pivot.deleteCalculatedField("Amount"));
        assertThrows(TB.class, () -> pivot.deleteCalculatedField("Nothing"));
        assertTrue(lockFree());
    }

    @Test
    void aBadCalculatedFormulaReleasesTheLock() throws Exception
    {
        PivotTable pivot = sales();
        // The formula ends in an operator with no operand, and the call is expected to throw
        // ResourceException.
        assertThrows(app.core.ResourceException.class, () -> pivot.addCalculatedField("Bad", "=Amount*"));
        assertTrue(lockFree());
    }
}
