package W;

import T.EK;

/**
 * A pivot table item
 */
public interface PJ 
{
  /**
   * Sets the type of this pivot table item
   *
   * @param type the type
   */
  public void setType(int type);

  /**
   * Gets the type of this pivot table item
   *
   * @return the type
   */
  public int getType();
  
  /**
   * Indicates that this is a data item
   * 
   * @param b TRUE to indicate that this is a data item, FALSE otherwise
   */
  public void setIsDataOnly(boolean b);
  
  /**
   * Gets the data only item
   * 
   * @return TRUE if this is a data item, FALSE otherwise
   */
  public boolean isDataOnly();

  /**
   * Indicates that this is a label item
   * 
   * @param b TRUE to indicate that this is a label item, FALSE otherwise
   */
  public void setIsLabelOnly(boolean b);
  
  /**
   * Gets the label item
   * 
   * @return TRUE if this is a label item, FALSE otherwise
   */
  public boolean isLabelOnly();

  /**
   * Indicates that this is a row grand total item
   * 
   * @param b TRUE to indicate that this is a row grand total item, FALSE otherwise
   */
  public void setIsRowGrandTotal(boolean b);
  
  /**
   * Gets the row grand total item
   * 
   * @return TRUE if this is a row grand total item, FALSE otherwise
   */
  public boolean isRowGrandTotal();

  /**
   * Indicates that this is a column grand total item
   * 
   * @param b TRUE to indicate that this is a column grand total item, FALSE otherwise
   */
  public void setIsColumnGrandTotal(boolean b);
  
  /**
   * Gets the column grand total item
   * 
   * @return TRUE if this is a column grand total item, FALSE otherwise
   */
  public boolean isColumnGrandTotal();

  /**
   * Indicates that this is a cache index item
   * 
   * @param b TRUE if this is a cache index item, FALSE otherwise
   */
  public void setIsCacheIndex(boolean b);
  
  /**
   * Indicates that this is a cache index item
   * 
   * @return TRUE if this is a cache only index
   */
  public boolean isCacheIndex();

  /**
   * Indicates that this is an outline item
   * 
   * @param b TRUE to indicate that this is an outline item, FALSE otherwise
   */
  void setIsOutline(boolean b);
  
  /**
   * Indicates that this is an outline item
   * 
   * @return TRUE if this is an outline item
   */
  boolean isOutline();
  
  /**
   * Indicates whether collapsed levels are subtotals
   * 
   * @param b TRUE to indicate that collapsed levels are subtotals, FALSE otherwise
   */
  void setCollapsedLevelsAreSubtotals(boolean b);
      
  /**
   * Indicates whether collapsed levels are subtotals
   * 
   * @return TRUE if collapsed levels are subtotals
   */
  boolean collapsedLevelsAreSubtotals();
      
  /**
   * Sets the axis which this pivot table item comes from
   *
   * @param axis the axis
   */
  public void setAxis(int axis);

  /**
   * Gets the axis which this pivot table item comes from
   *
   * @return The axis
   */
  public int getAxis();

  /**
   * Sets the field of this item
   *
   * @param field the field
   */
  public void setField(int field);
  
  /**
   * Gets the field of this item
   *
   * @return the field
   */
  public int getField();
  
  /**
   * Sets the offset of this row/column item
   * 
   * @param eaddr The offset
   */
  public void setOffset(EK eaddr);
  
  /**
   * Gets the offset of this row/column item
   * 
   * @return The offset
   */
  public EK getOffset();

  /**
   * Sets the position of this field
   * 
   * @param pos The position
   */
  public void setFieldPosition(int pos);
  
  /**
   * Returns the field position of this item
   * 
   * @return The field position
   */
  public int getFieldPosition();
 
  /**
   * Gets the number of references for this pivot 
   * table item
   * 
   * @return The number of references
   */
  public int getReferenceCount();
  
  /**
   * Adds a range of references
   * 
   * @param n The number of references
   * @param vertical Indicates whether these cells are arranged vertically (TRUE)
   * @return The pivot table ref object created as a result of this
   */
  public QJ addReference(int n, boolean vertical);

  /**
   * Gets the reference specified by the index
   * 
   * @param num The index
   * @return The pivot table ref reference specified by the index
   */
    public QJ getReference(int num);
}
