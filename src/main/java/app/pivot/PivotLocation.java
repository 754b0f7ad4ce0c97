/*
 * Describes where a pivot table's output goes: the target sheet, row and column, read back as
 * indices, as a formula object or as plain and local strings, plus a new-or-existing-sheet type,
 * options and data source info.
 */
package app.pivot;

import W.CJ;
import W.EC;
import W.TB;
import app.core.ErrorTypeBase;
import app.core.ResourceException;

import T.RZ;
import T.DH;

public interface PivotLocation {
    EC getDataSourceInfo();

    RZ getLocationFormula();

    int getLocationColumn();

    DH getLocationSheet();

    int getLocationRow();

    String getLocation();

    String getLocationLocal();

    ELocationType getLocationType();

    CJ getOptions();

    void setLocation(DH sheet, int row, int column);

    void setLocation(RZ location)
            throws TB, ResourceException;

    void setLocation(String formula) throws ResourceException;

    void setLocationLocal(String formula) throws ResourceException;

    void setLocationType(ELocationType type);

    void setOptions(CJ options);

    /**
     * Two identity-compared location kinds.
     */
    final class ELocationType extends ErrorTypeBase {
        public static final ELocationType eNewSheet = new ELocationType();
        public static final ELocationType eExistingSheet = new ELocationType();
    }
}
