/*
 * Tests drawing objects: adding, finding and removing them, how their cell anchors follow
 * inserted, deleted and moved cells, z-order, grouping, and form controls bound to cells. Objects
 * are added through the book. Z-order, grouping and form controls work on the sheet's
 * FormShapeCollection and its API.
 */
package T;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CI.MC;
import app.core.ResourceException;
import app.graphics.PictureImpl;
import app.graphics.ShapeRangeImpl;
import app.shape.ComboBoxShape;
import app.shape.FormControlType;
import app.shape.FormShapeCollection;
import app.shape.ShapeAnchor;
import app.shape.Worksheet;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drawing objects through the facade; positions are columns and rows (1.5 is half way into the
 * second one).
 */
class DrawingObjectTest
{
    /**
     * Reads the anchor as row1,col1:row2,col2. addObject takes columns before rows, so
     * addObject(1, 1, 2, 3, 5) yields 2,1:5,3.
     */
    private static String cells(KS object)
    {
        UC anchor = (UC)object.getShapeImpl().getClientAnchorReadOnly();
        return anchor.getRow1() + "," + anchor.getCol1() + ":" + anchor.getRow2() + "," + anchor.getCol2();
    }

    @Test
    void addsFindsAndRemovesObjects(@TempDir Path dir) throws Exception
    {
        CZ book = new CZ();
        for (short type : new short[] {0, 1, 2, 4, 5})
            assertEquals(type, book.addObject(type, 1, 1, 3, 4).getType());
        // Types 3 and 6 are refused with a different exception than 7 and 8, and type 7 can still
        // be made through addPicture.
        for (short type : new short[] {3, 6})
            assertThrows(CI.NF.class, () -> book.addObject(type, 1, 1, 3, 4));
        for (short type : new short[] {7, 8})
            assertThrows(ResourceException.class, () -> book.addObject(type, 1, 1, 3, 4));
        byte[] image = {(byte)0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        assertEquals(7, book.addPicture(0, 0, 1, 1, image).getType());
        Path file = dir.resolve("picture.png");
        Files.write(file, image);
        // A picture loaded from a file keeps exactly the bytes written to that file.
        assertArrayEquals(image, ((PictureImpl)book.addPicture(0, 0, 1, 1, file.toString()).getShapeImpl()).getImage());

        KS line = book.getFirstObject();
        assertEquals(0, line.getType());
        book.removeObject(line);
        // Objects are listed in the order they were added, so removing the first, the line, makes
        // the box the first.
        assertEquals(1, book.getFirstObject().getType());
        assertTrue(book.hasDrawing());
        assertSame(book.getDrawingModelImpl(), book.getDrawing().getDrawingModelImpl());
        S.DB shape = book.getFirstObject().getShapeImpl();
        // A shape's API object is the one the shape itself returns, and the book's controller maps
        // back to the book.
        assertSame(shape.getAPI(), book.getAPIObject(shape));
        assertSame(book, book.getAPIObject(book.controller));
    }

    @Test
    void objectsKeepTheirCellsWhenRowsAndColumnsChange() throws Exception
    {
        CZ book = new CZ();
        KS box = book.addObject((short)1, 1, 2, 3, 5);
        book.setNumber(3, 1, 7);
        assertEquals("2,1:5,3", cells(box));
        // Two full rows inserted at the top move the anchor down two rows. Deleting column A then
        // moves it left one, and inserting two columns moves it right two. Deleting row 20, below
        // the box, changes nothing.
        book.insertRange(0, 0, 1, GK.MAX_COL, (short)3);
        assertEquals("4,1:7,3", cells(box));
        book.deleteRange(0, 0, GK.MAX_ROW, 0, (short)4);
        assertEquals("4,0:7,2", cells(box));
        book.insertRange(0, 0, GK.MAX_ROW, 1, (short)4);
        book.deleteRange(20, 0, 20, GK.MAX_COL, (short)3);
        assertEquals("4,2:7,4", cells(box));
        // rows cut and pasted take the object with their cells
        book.setSelection(0, 0, 9, GK.MAX_COL);
        book.editCut();
        book.setSelection(20, 0, 20, 0);
        // Rows 0 to 9 land at 20 to 29, so the anchor moves down 20. The 7 first put in B4 has
        // followed the earlier edits to C6 and now sits in C26.
        book.editPaste();
        assertEquals("24,2:27,4", cells(box));
        assertEquals(7, book.getNumber(25, 2));
        // deleted rows inside the object shrink it
        book.deleteRange(25, 0, 26, GK.MAX_COL, (short)3);
        // Two of the box's four rows are deleted, so its last row moves up from 27 to 25.
        assertEquals("24,2:25,4", cells(box));
    }

    @Test
    void stacksGroupsAndFormControls() throws Exception
    {
        CZ book = new CZ();
        Worksheet sheet = book.getSSView().getSheet();
        FormShapeCollection drawing = sheet.getDrawingImpl();
        KS first = book.addObject((short)1, 5, 5, 7, 7);
        KS second = book.addObject((short)2, 6, 6, 8, 8);
        first.getShapeImpl().getAPI().bringToFront();
        // After first is brought to the front it holds the higher position, 1, and second drops to
        // 0.
        assertEquals(0, drawing.getZOrderPosition(second.getShapeImpl()));
        assertEquals(1, drawing.getZOrderPosition(first.getShapeImpl()));
        // the drawing's API finds shapes by id, and a range of them moves as one
        FormShapeCollection.API api = (FormShapeCollection.API)drawing.getAPI();
        api.findShapes(new int[] {first.getShapeImpl().getID()}).sendToBack();
        assertEquals(0, drawing.getZOrderPosition(first.getShapeImpl()));
        // An id not present in the drawing is refused with an exception.
        assertThrows(MC.class, () -> api.findShapes(new int[] {99}));

        ShapeRangeImpl range = new ShapeRangeImpl(drawing);
        range.add(first.getShapeImpl());
        range.add(second.getShapeImpl());
        S.DB group = range.groupShapes(null);
        assertEquals(1, drawing.getShapeCount());
        // The group replaces its two members, leaving one shape. Its anchor is their union, from
        // F6 at the first shape's top-left to I9 at the second's bottom-right.
        assertEquals("F6:I9", group.getClientAnchorReadOnly().toString());

        // a drop-down list of A1:A3 linked to C5, and a check box
        book.setText(0, 0, "red");
        book.setText(1, 0, "green");
        book.setText(2, 0, "blue");
        UC cells = new UC();
        cells.setPosition(2, 1, 4, 2);
        api.addFormControl(FormControlType.eControlDropDown, new ShapeAnchor(cells, sheet));
        // The new control is at index 1, because the group holds index 0.
        ComboBoxShape list = (ComboBoxShape)drawing.getShapeImpl(1);
        list.setRange("$A$1:$A$3");
        list.setCellLink("$C$5");
        ComboBoxShape.Model model = (ComboBoxShape.Model)list.getModel();
        assertEquals(3, model.getNumItems());
        // Item numbers start at 1, so item 2 is green, and selecting it writes 2 into the linked
        // cell C5.
        assertEquals("green", model.getItemText(2, false).toString());
        model.setSelection(2, true);
        assertEquals(2, book.getNumber(4, 2));
        api.addFormControl(FormControlType.eControlCheckBox, new ShapeAnchor(cells, sheet));
        // The check box added next sits at index 2 and is expected to report control code 11.
        assertEquals(11, ((ComboBoxShape)drawing.getShapeImpl(2)).m_eControl);
    }
}
