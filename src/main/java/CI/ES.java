package CI;

import app.core.CellGrid;

/** An array value: rows of cell values, as array constants and array results hold them. */
public class ES extends CellGrid {
}
