package W;

import CI.EF;

public interface YF {
  
  LF getActivePivotRange();
  
  NF getPivotRangeDef(); 
  
  TJ getSelectedRange();
 
  /**
   * Overload that derives the selection from the given range.
   */
  TJ getSelectedRange(TJ noBlankRange);

  TJ getActiveCell() throws EF;

 
  /**
   * Overload that finds the active cell within the given selection.
   */
  TJ getActiveCell(TJ selectedRange) throws EF;

  void setSelection(TJ exp) throws EF;

  
  OC getActiveField();

  boolean isFieldLabelActive();

  LF applyPivotRangeDef(NF pd) throws EF; 

  void refresh(LF pt) throws EF;
}
