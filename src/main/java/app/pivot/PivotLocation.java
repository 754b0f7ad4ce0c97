package app.pivot;

import app.core.ErrorTypeBase;
import app.core.ResourceException;

import app.shape.Rect;
import app.shape.Worksheet;

/**
 * Where a pivot table is placed. The location can be set by sheet and cell, by rectangle, or by
 * formula text, which also has a local form.
 */
public interface PivotLocation {
    DataSourceInfo getDataSourceInfo();

    Rect getLocationFormula();

    int getLocationColumn();

    Worksheet getLocationSheet();

    int getLocationRow();

    String getLocation();

    String getLocationLocal();

    ELocationType getLocationType();

    PivotOptions getOptions();

    void setLocation(Worksheet sheet, int row, int column);

    void setLocation(Rect location)
            throws PivotFormulaException, ResourceException;

    void setLocation(String formula) throws ResourceException;

    void setLocationLocal(String formula) throws ResourceException;

    void setLocationType(ELocationType type);

    void setOptions(PivotOptions options);

    final class ELocationType extends ErrorTypeBase {
        public static final ELocationType eNewSheet = new ELocationType();
        public static final ELocationType eExistingSheet = new ELocationType();
    }
}
