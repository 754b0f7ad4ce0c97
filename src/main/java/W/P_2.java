package W;

/**
 * Abstract pivot cache data
 */
abstract class P_2 extends CI.FJ
{
  /**
   * Add
   */
  protected abstract void add();
    
  /**
   * Makes an item list
   * 
   * @param it The item list
   * @param num TRUE if numeric
   * @return the result
   */
  protected abstract boolean makeItemList(BZ it, boolean num);
  
  /**
   * Gets the item at the specified record index
   * 
   * @param i The item index
   * @return The item
   */
  protected abstract WZ getItemFromRecord(int i);
  
  /**
   * Gets the size
   * 
   * @return The size
   */
  protected abstract int getSize();
  
  /**
   * Sets the flags in the item list of this pivot cache
   * 
   * @param it The item list
   */
  protected abstract void setFlags(BZ it);

  /**
   * Pre-allocates memory to store data
   * 
   * @param ncols The number of columns
   */
  protected abstract void preAllocate(int ncols);
  
  /**
   * Releases the item
   */
  protected abstract void releaseItem();

  /**
   * Interface method.  Not implemented.
   * 
   * @param ws The worksheet
   * @return NULL
   */
  public CI.KB createCopy(CI.SI ws)
  {
    // Pivot cache data is never copied to another sheet; callers receive null and must handle it.
    return null;
  }
}
