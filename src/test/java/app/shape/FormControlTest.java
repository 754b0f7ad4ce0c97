/*
 * Adds a drop-down and a check box through the sheet's form shape API and checks that each reads
 * its selection from its linked cell, with the drop-down taking its items from a range. The test
 * reads the drop-down's chosen item text and the check box's selection from their models.
 */
package app.shape;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import T.CZ;
import T.UC;

class FormControlTest
{
    // A drop-down and a check box read their selection from the cell they are linked to.
    @Test
    void controlsReadTheirLinkedCell() throws Exception
    {
        CZ book = new CZ();
        Worksheet sheet = book.getSSView().getSheet();
        FormShapeCollection drawing = sheet.getDrawingImpl();
        FormShapeCollection.API api = (FormShapeCollection.API)drawing.getAPI();
        book.setText(0, 0, "red");
        book.setText(1, 0, "green");
        UC cells = new UC();
        // Both controls share one anchor over the same cells.
        cells.setPosition(2, 1, 4, 2);
        api.addFormControl(FormControlType.eControlDropDown, new ShapeAnchor(cells, sheet));
        api.addFormControl(FormControlType.eControlCheckBox, new ShapeAnchor(cells, sheet));
        // Shapes are fetched by index in the order they were added, and both are read as
        // ComboBoxShape.
        ComboBoxShape list = (ComboBoxShape)drawing.getShapeImpl(0);
        ComboBoxShape box = (ComboBoxShape)drawing.getShapeImpl(1);
        // The items come from A1:A2 ("red", "green"); E2 (row 1, column 4) is set to 2 and F2 (row
        // 1, column 5) is set to 1.
        list.setRange("$A$1:$A$2");
        list.setCellLink("$E$2");
        box.setCellLink("$F$2");
        book.setNumber(1, 4, 2);
        book.setNumber(1, 5, 1);
        ComboBoxShape.Model model = (ComboBoxShape.Model)list.getModel();
        // Selection 2 gives "green", so items are numbered from 1.
        assertEquals("2 green 1", model.getSelection() + " " + model.getItemText(2, false)
            + " " + ((ComboBoxShape.Model)box.getModel()).getSelection());
    }
}
