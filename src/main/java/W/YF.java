/*
 * Declares operations on the active pivot table and the selection: reading the active table, its
 * location definition, the selected range and the active cell; setting the selection; applying a
 * definition; refreshing a table.
 */
package W;

import app.pivot.PivotLocation;
import app.pivot.PivotTable;
import app.core.ResourceException;

public interface YF {
  
  PivotTable getActivePivotRange();
  
  PivotLocation getPivotRangeDef(); 
  
  TJ getSelectedRange();
 
  TJ getSelectedRange(TJ noBlankRange);

  TJ getActiveCell() throws ResourceException;

 
  TJ getActiveCell(TJ selectedRange) throws ResourceException;

  void setSelection(TJ exp) throws ResourceException;

  
  OC getActiveField();

  boolean isFieldLabelActive();

  PivotTable applyPivotRangeDef(PivotLocation pd) throws ResourceException; 

  void refresh(PivotTable pt) throws ResourceException;
}
