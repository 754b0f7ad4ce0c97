package T;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.undo.UndoManager;

import app.shape.Worksheet;

import org.junit.jupiter.api.Test;

/**
 * Undo of edits made through the facade, as a host with an UndoManager on the controller does.
 */
class UndoTest
{
    private static UndoManager undoManager(CZ book)
    {
        UndoManager undo = new UndoManager();
        book.controller().addUndoableEditListener(undo);
        return undo;
    }

    // A copy and paste is a sheet edit; a cut and paste in one book is an edit of the whole book.
    private static void pasteF6ToF7(CZ book, boolean cut) throws Exception
    {
        book.setSelection(5, 5, 5, 5);
        if (cut)
            book.editCut();
        else
            book.editCopy();
        book.setSelection(6, 5, 6, 5);
        book.editPaste();
    }

    @Test
    void formulasAreCalculatedAfterAnUndo() throws Exception
    {
        CZ book = new CZ();
        UndoManager undo = undoManager(book);
        book.setNumber(0, 0, 2);
        book.setNumber(1, 0, 3);
        book.setFormula(2, 0, "A1*A2");
        book.setNumber(5, 5, 9);
        pasteF6ToF7(book, false);
        assertEquals(6, book.getNumber(2, 0));
        undo.undo();
        assertEquals("6.0 0", book.getNumber(2, 0) + " " + book.getType(6, 5));
    }

    // A chart is copied with its sheet, for undo and by copySheet; its data names its own sheet.
    @Test
    void chartsAreCopiedWithTheirSheet() throws Exception
    {
        CZ book = new CZ();
        UndoManager undo = undoManager(book);
        book.setNumber(1, 1, 4);
        book.setNumber(2, 1, 7);
        book.setNumber(5, 5, 9);
        EJ data = (EJ)((HS)book.addObject((short)4, 1, 5, 6, 20)).getFcChartImpl().getDataSource();
        data.setLinkRange("B2:B3", false);
        data.setTitle("Sales");
        book.copySheet(1);
        pasteF6ToF7(book, false);
        undo.undo();
        pasteF6ToF7(book, true);
        undo.undo();
        for (int i = 0; i < 2; i++)
        {
            Worksheet sheet = book.bookImpl().getSheetImpl(i);
            DJ chart = (DJ)sheet.getDrawingImpl().getShapeImpl(0);
            EJ copy = (EJ)chart.getDataSource();
            chart.getChart().validateData();
            assertEquals(sheet, chart.m_sheet);
            assertEquals("Sales 7.0 Sheet" + (i + 1) + "!$B$2:$B$3", copy.getTitle() + " "
                + chart.getChart().m_plot.getSeriesImpl(0).getPlotValues().getValue(1).getYValue() + " " + copy.getSeriesYValueFormula(0));
        }
    }
}
