package W;

import app.pivot.PivotNameException;
import app.core.ResourceException;
import CI.JD;

/**
 * A field in a view table
 */
public class SC extends JD 
  implements YJ
{
  /**
   * The owner providing the lock
   */
  private final app.core.LockableGroup owner;
  /**
   * The data item list
   */
  private final YS.Array itemList;
  /**
   * A buffer string
   */
  private final CI.R_2 nameBuffer;
  /**
   * The name of the field
   */
  private String name;
  /**
   * An associated array of hidden items
   */
  private boolean[] hidden;

  /**
   * Constructor
   * 
   * @param ppt the pivot view
   */
  SC(app.core.LockableGroup ppt)
  {
    itemList = new YS.Array();
    nameBuffer = new CI.R_2();

    owner = ppt;
  }

  /**
   * Gets the lock for this object.
   */
  public void getLock()
  {
    // All field state is guarded by the owner's lock, so fields of one view share a single lock.
    owner.getLock();
  }

  /**
   * Relinquishes the lock for this object
   */
  public void releaseLock()
  {
    owner.releaseLock();
  }

  /**
   * Gets the name of this data field
   *
   * @return the name of this field
   */
  public String getName()
  {
    getLock();

    String n = name;

    releaseLock();
    
    return n;
  }

  /**
   * Sets the name of this data field
   *
   * @param n the new name of the field
   */
  public void setName(String n)
        throws PivotNameException
  {
    getLock();

    // The lock is released before this throws, so the owner's lock is not left held.
    if (n == null || n.length() == 0)
      {
        releaseLock();
        throw new PivotNameException(PivotNameException.eInvalidFieldName);
      }

    name = n;

    releaseLock();
  }

  /**
   * Gets the number of items in this field.
   * 
   * @return the number of items in this field
   */
  public int getItemCount()
  {
    getLock();

    int items = itemList.getSize();

    releaseLock();

    return items;
  }

  /**
   * Gets all the items associated with this field.
   * 
   * @return All field items
   */
  public String[] getItems()
  {
    getLock();

    // getItemCount locks again while the lock is held, so the owner's lock must allow reentry.
    String[] items = new String[getItemCount()];
    
    for (int i = 0; i < items.length; i++)
      {
        items[i] = ((YS)itemList.getItem(i)).getName().toString();
      }

    releaseLock();

    return items;
  }

  /**
   * Gets whether the specified item is visible
   * 
   * @param col The item index
   * @return TRUE if this item is visible
   */
  public boolean isVisible(int col)
  {
    getLock();
    // hidden is null until Z has loaded a data field; col must be below the loaded item count.
    boolean b = !hidden[col];
    releaseLock();

    return b;
  }

  /**
   * Shows or hides the specified item
   * 
   * @param col The item index
   * @param vis TRUE to show, FALSE to hide
   */
  public void setVisibility(int col, boolean vis)
  {
    getLock();
    hidden[col] = !vis;
    releaseLock();
  }

  /**
   * Not supported.
   * 
   * @param cf The cell format
   */
  public void setNumberFormat(CI.BD cf)
  {
    // The lock is taken and released before the throw.
    getLock();
    releaseLock();
    throw new CI.NF();
  }

  /**
   * Not supported.
   * 
   * @return The cell format
   */
  public CI.BD getNumberFormat()
  {
    getLock();
    releaseLock();
    throw new CI.NF();
  }

  /**
   * Checks that the name isn't already used by another field
   * 
   * @param pt The field whose table is searched for duplicates
   */
  private void checkDuplicateName(WD pt)
          throws LC
  {
    WD ptField;

    ptField = pt.QI().A(nameBuffer.init(name));

    // Finding the field itself under this name is not a duplicate.
    if (ptField != null && ptField != pt)
      {
        throw new LC(LC.eDuplicateFieldName);
      }
  }

  /**
   * Applies the name and hidden items to the specified data field
   * 
   * @param df the pivot table field to which to apply values
   */
  protected void I(FC.DataField df)
  {
    try
      {
        // Any EF, including a duplicate name, is swallowed and leaves the remaining steps undone.
        checkDuplicateName(df);

        df.setName(new CI.R_2(name));

        FC fc = df.QI().m();
    
        // Counts down from B() - 1 to 0; hidden must hold at least B() entries.
        for (int i = df.B(); i-- > 0 ;)
          {
            YS item = df.I(i);
            if (hidden[i]) fc.Z(item);
          }
      }
    catch (ResourceException e) {}
  }

  /**
   * Loads the name and items from the specified data field
   * 
   * @param df the pivot table field from which to load values
   */
  protected void Z(FC.DataField df)
  {
    name = df.getName().toString();
    // First copy the item values verbatim
    int size = df.B();

    // Reloading replaces the previous items and resets every item to visible.
    itemList.clear();

    hidden = new boolean[size];

    for (int i = 0; i < size; i++)
      {
        YS item = df.I(i);
            
        itemList.add(item);

        hidden[i] = false;
      }
  }
}
