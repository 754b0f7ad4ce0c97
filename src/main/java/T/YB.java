/*
 * Declares the calls a record source makes on its target: a start call that gives the fields, then
 * a startRow for each record followed by put calls that set values by column index, and done at
 * the end. Setters record the refresh details and where the data comes from, and the matching
 * getters hand them back.
 */
package T;

import app.core.ResourceException;

/**
 * The target that a refreshed data source writes its records into: the field names, then each
 * record's values by column. A file reader fills the same target with the cache definition.
 */
public interface YB {
    void start(CI.R_2[] fields, CI.GS[] sharedItems);

    void start(int nNumItems);

    void startRow();

    void startRow(CI.R_2 key);

    /**
     * nIndex is the column within the row begun by the last startRow.
     */
    void putBoolean(int nIndex, boolean value);

    void putDateTime(int nIndex, double datetime);

    void putDateTime(int nIndex, java.util.Date datetime);

    void putDouble(int nIndex, double value);

    void putError(int nIndex, int err);

    void putText(int nIndex, CI.R_2 value);

    void putEmpty(int nIndex);

    void done(boolean isRefresh);

    boolean wantsRowLabels();

    boolean wantsColLabels();

    boolean requiresLabels();

    boolean wantsValueFormats();

    void setEnableRefresh(boolean bEnable);

    void setRefreshedBy(String sRefreshedBy);

    void setRefreshedDate(double nRefreshedDate);

    void setCreatedVersion(int nVersion);

    void setRefreshedVersion(int nVersion);

    void setMinRefreshableVersion(int nVersion);

    void setRecordCount(int cRecords);

    /**
     * The source is given either as a sheet name with a cell reference or as a defined name (XD),
     * whose formula gives the areas; both may throw ResourceException.
     */
    void setSheetSource(String sheetName, EK ref) throws ResourceException;

    void setSheetSource(XD definedName) throws ResourceException;

    void setFormula(String formulaStr) throws ResourceException;

    W.BZ makeField(String name, boolean calcField);

    int getRecordCount();

    int getCalculatedItemCount();

    int getSourceType();

    String getRefreshedBy();

    double getRefreshedDate();

    int getRefreshedVersion();

    int minRefreshableVersion();

    EK getRef();

    XD getDefinedName();

    String getSheet();

    void findUsedFields() throws ResourceException;

    void setConnectionID(String connectionID);

    String getConnectionID();
}
