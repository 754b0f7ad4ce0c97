/*
 * Keeps a selection of pivot items that all belong to one field, together with a hit mask and an
 * append flag. hitItems marks hits on that field and its items. appliesToLineItems, meetsCriteria
 * and anyMatch test whether a given item is among the stored items, and getName builds a text name
 * from them. In cache mode the stored field and items are looked up again through the table before
 * use. Item indexes read in with setCacheIndex and addItemIndex only become items when finishRead
 * runs.
 */
package W;

import app.pivot.PivotFieldContainer;
import app.pivot.PivotItem2;
import app.pivot.PivotPageArea;
import CI.WeightTable;

public class YB extends GB
{
  private final CS cache;
  /**
   * The field the items belong to. In cache mode it is cast to BZ and resolved through the table;
   * otherwise it is cast to WD and used directly. finishRead may replace it.
   */
  private A_2 addItem;
  private final boolean append;
  /**
   * Built bit by bit with setHitBit; hitItems passes it to the field's setHit, and matches
   * compares it.
   */
  private int hitMask;
  private int itemCount = 0;
  /**
   * Only slots 0 to itemCount-1 are live; capacity starts at two and doubles in growItems.
   */
  private PivotItem2[] items = new PivotItem2[2];


  /**
   * Position in the cache's field container that finishRead uses to find the field in cache mode.
   */
  private transient int cacheIndex;

  private transient int itemIndexCount = 0;
  /**
   * Stays null until preallocateItemIndexes runs, so that call must come before setItemIndex or
   * addItemIndex.
   */
  private transient int[] itemIndexes = null;

 
  public YB(CS c, A_2 fi, boolean inAppend)
  { 
    cache = c; 
    addItem = fi; 
    append = inAppend; 
  }


  /**
   * Maps the cache and the field through the copy context; the items and hit mask are left to
   * copy().
   */
  public CI.KB newInstance(CI.SI c)
  { 
    CS cs = (CS)CI.JC.getDstCopy(cache, c);
    A_2 dfi = (A_2)addItem.getDstCopy(c);
    CI.KB d = new YB(cs, dfi, append);
    return d;
  }


  /**
   * The new array matches the source's capacity rather than its count, so both copies grow at the
   * same point.
   */
  public void copy(CI.X_2 ov, CI.SI c)
  {
    YB slo = (YB)ov;
    hitMask = slo.hitMask;
    super.copy(ov, c);
    itemCount = slo.itemCount;
    items = new PivotItem2[slo.items.length];
    CI.JC.shallowCopy(slo.items, items, c);
  }


  /**
   * A null field is never unused; a deleted field is, and outside cache mode so is a field with no
   * container.
   */
  boolean isUnused()
  {
    if (addItem != null &&
        (addItem.isDeleted() ||
         (!cache.isCacheBased() && ((WD)addItem).VI() == null)))
    {
      return true;
    }

    return false;
  }


  /**
   * Field types 1 and 2 report a hit whenever the field resolves. Type 3 reports one only when
   * there are no stored items or its current item is one of them; any other type gives false.
   */
  boolean hitItems(XF pt)
  {
    WD dpf = getPivotField(pt);
    if (dpf == null)
    {
      return false;
    }
    PivotFieldContainer pf = dpf.VI();

    if (pf == null)
    {
      return false;
    }

    switch (pf.getFieldType())
    {
      case 1:
      case 2:
        dpf.setHit(hitMask);

        if (append)
        {
          // Append overrides the mask with 31, which sets the low five bits.
          dpf.setHit((short)31);
        }

        // With stored items, only those items are hit; with none, every item of the field is.
        if (getItemCount() > 0)
        {
          dpf.clearAllHit();

          for (int i = getItemCount(); i > 0; --i)
          {
            getItem(i - 1).setHit();
          }
        }
        else
        {
          dpf.setAllHit();
        }

        return true; 

      case 3:
        
        dpf.setHit(hitMask);

        if (append)
        {
          dpf.setHit((short)31);
        }

        if (getItemCount() > 0)
        {
          dpf.clearAllHit();

          CB cf = (CB)dpf;
          // Only the field's current item can be hit here; other stored items are ignored.
          CD dpi = cf.resolveCurrentItem();

          for (int i = 0; i < getItemCount(); i++)
          {
            if (dpi == getItem(i))
            {
              dpi.setHit();
              return true;
            }
          }
        }
        else
        {
          dpf.setAllHit();
          return true;
        }

        break; // no matching item, so no hit
    }

    return false;
  }

 
  /**
   * For types 1 and 2, a position of -1 matches any line. Otherwise the item at that position
   * comes from OJ.I and is compared by identity with each stored item.
   */
  boolean appliesToLineItems(XF pt, int rowField, int colField)
  {
    WD dpf = getPivotField(pt);
    if (dpf == null)
    {
      return false;
    }

    PivotFieldContainer pf = dpf.VI();

    if (pf == null)
    {
      return false;
    }

    Object pi = null;

    switch (pf.getFieldType())
    {
      case 1:
        if (rowField == -1)
        {
          return true;
        }

        pi = ((OJ)pf).I(dpf, rowField);

        break;

      case 2:
        if (colField == -1)
        {
          return true;
        }

        pi = ((OJ)pf).I(dpf, colField);

        break;

      case 3:
        CB cf = (CB)dpf;
        pi = cf.resolveCurrentItem();

        break;

      default:
        return false;
    }

    for (int i = 0; i < getItemCount(); ++i)
    {
      // In cache mode the candidate's S() is compared instead, so a candidate that is not a CD
      // never matches.
      if (cache.isCacheBased())
      {
        if (pi instanceof CD &&
        		((CD)pi).S() == getItem(i))
        {
          return true;
        }
      }
      else if (pi == getItem(i))
      {
        return true;
      }
    }

    return false;
  }


  /**
   * Example: bit 3 set on a mask of 0 gives 8, and clearing it gives 0 again. The shift uses only
   * the low five bits of bit, so 35 acts like 3.
   */
  protected void setHitBit(short bit, boolean val)
  {
    if (val)
    {
      hitMask |= (1 << bit);
    }
    else
    {
      hitMask &= ~(1 << bit);
    }
  }

 
  protected void setHitMask(int i)
  {
    hitMask = i;
  }

 
  protected void setCacheIndex(int i)
  {
    cacheIndex = i;
  }

 
  protected int getHitMask()
  {
    return hitMask;
  }

 
  /**
   * Callers must handle a null result.
   */
  WD getPivotField(XF pt)
  {
    if (cache.isCacheBased())
    {
      return pt.I((BZ)addItem);
    }

    return (WD)addItem;
  }

 
  protected boolean isAppend()
  {
    return append;
  }

  /**
   * Grows to exactly itemCount+num, keeping the live entries; e.g. count 2, capacity 2 and num 3
   * give capacity 5.
   */
  public void preallocateItems(int num)
  {
    if (items == null || itemCount+num > items.length)
    {
      PivotItem2 tmpItems[] = new PivotItem2[itemCount+num];

      if (items != null)
      {
        System.arraycopy(items, 0, tmpItems, 0, itemCount);
      }

      items = tmpItems;
    }
  }

  public void preallocateItemIndexes(int num)
  {
    if (itemIndexes == null || itemIndexCount+num > itemIndexes.length)
    {
      int tmpItemIndexes[] = new int[itemIndexCount+num];

      if (itemIndexes != null)
      {
        System.arraycopy(itemIndexes, 0, tmpItemIndexes, 0, itemIndexCount);
      }

      itemIndexes = tmpItemIndexes;
    }
  }

  public PivotItem2 getItem(int index)
  {
    return items[index];
  }

  public int getItemCount()
  {
    return itemCount;
  }


  /**
   * An index at or past itemCount raises the count by one only, so appending means passing
   * itemCount, as addItem does.
   */
  public void setItem(int index, PivotItem2 item)
  {
    if (index >= itemCount)
    {
      itemCount++;
      if (itemCount > items.length)
      {
        growItems();
      }
    }

    items[index] = item;
  }

 
  /**
   * Works like setItem, for the index list.
   */
  public void setItemIndex(int index, int itemIndex)
  {
    if (index >= itemIndexCount)
    {
      itemIndexCount++;
      if (itemIndexCount > itemIndexes.length)
      {
        growItemIndexes();
      }
    }

    itemIndexes[index] = itemIndex;
  }

  public void addItem(PivotItem2 item)
  {
    setItem(itemCount, item);
  }

  public void addItemIndex(int itemIndex)
  {
    setItemIndex(itemIndexCount, itemIndex);
  }


  /**
   * Shifts later entries left and nulls the freed slot; e.g. removing index 1 from [a,b,c] leaves
   * [a,c] and a null, with a count of 2.
   */
  public void removeItem(int index)
  {
    System.arraycopy(items, index + 1, items, index, itemCount - index - 1);
    items[--itemCount] = null;
  }

  protected void growItems()
  {
    PivotItem2 tmpItems[] = new PivotItem2[items.length * 2];
    System.arraycopy(items, 0, tmpItems, 0, items.length);

    items = tmpItems;
  }

  protected void growItemIndexes()
  {
    int tmpItemIndexes[] = new int[itemIndexes.length * 2];
    System.arraycopy(itemIndexes, 0, tmpItemIndexes, 0, itemIndexes.length);

    itemIndexes = tmpItemIndexes;
  }

  A_2 getAbstractField()
  {
    return addItem;
  }

 
  protected boolean isEnabled()
  {
    return true;
  }

  /**
   * Needs the same field object, the same flags, mask and count, and every stored item found in
   * the other list, in any order. Duplicates are not counted, so [a,a] matches [a,b].
   */
  boolean matches(GB aso)
  {
    if (aso instanceof YB)
    {
      YB clo = (YB)aso;
      if (addItem != clo.addItem ||
          append != clo.append ||
          hitMask != clo.hitMask ||
          itemCount != clo.itemCount)
      {
        return false;
      }

      // the contained clo items can be in a different order - test each
      // item and make sure it is in the other array
      int i = 0;
      for (; i < itemCount; i++)
      {
        int j = 0;
        for (; j < itemCount; j++)
        {
          if (items[i] == clo.items[j])
          {
            break;
          }
        }

        if (j == itemCount) // not found
        {
          break;
        }
      }

      if (i == itemCount)
      {
        return true;
      }
    }

    return false;
  }


  /**
   * True only for the same field object and an item held by identity.
   */
  boolean anyMatch(A_2 f, PivotItem2 i)
  {
    if (addItem == f)
    {
      for (int j = 0; j < itemCount; j++)
      {
        if (items[j] == i)
        {
          return true;
        }
      }
    }

    return false;
  }

 
  void setItemsUsed()
  {
    for (int i = 0; i < itemCount; i++)
    {
      items[i].setUsedIndexFlag();
    }
  }

 
  /**
   * Joins item names with spaces. A name is quoted when the weight table says it needs quotes or
   * when its first character is not a letter. If any other field has an item with the same name,
   * the item is written as field[item]. Example: items x and y, where y also exists in another
   * field, give "x F[y]", F being this field's name.
   */
  CI.R_2 getName(XF pt)
  {
    CI.R_2 name = new CI.R_2();

    WeightTable wt = pt.D().getWeightTable();

    A_2 actualField = addItem;
    if (cache.isCacheBased())
    {
      // In cache mode the field and each item are fetched from the table by legacy new index, so
      // the names come from the table's objects.
      actualField = pt.S(((BZ)actualField).getLegacyNewIndex());
    }

    for (int i = 0; i < itemCount; i++)
    {
      // put a space between the items
      if (i > 0)
      {
        name.append(' ');
      }

      PivotItem2 item = items[i];

      if (cache.isCacheBased())
      {
        item = ((CB)actualField).E(item.getLegacyNewIndex());
      }

      CI.R_2 fname = item.getName();

      boolean fquote = false;

      // Names must be non-empty, since the first character is read.
      char qtest = fname.charAt(0);
      if (wt.needsQuotes(fname) ||
          !wt.isLetter(wt.getParseWeight(qtest)))
      {
        fquote = true;
      }

      boolean hasDuplicate = false;

      // Test the other fields and see if one of them has an item
      // with this name
      
      for (int pfi = 0; pfi < pt.II(); pfi++)
      {
        CB pf2 = pt.S(pfi);

        if (pf2 != actualField) // don't take ourself into account
        {
          int fi = pf2.findItemIndex(fname);

          if (fi != -1)
          {
            hasDuplicate = true;
            break;
          }
        }
      }

      // if we have a duplicate, then include the field name just
      // before the item name
      if (hasDuplicate)
      {
        CI.R_2 afName = actualField.getName();

        boolean quote = false;

        char test = afName.charAt(0);
        if (wt.needsQuotes(afName) ||
            !wt.isLetter(wt.getParseWeight(test)))
        {
          quote = true;
        }

        if (quote)
        {
          name.append('\'');
        }
        name.concat3dPart(wt, afName, quote);
        if (quote)
        {
          name.append('\'');
        }
        name.append('[');
      }

      if (fquote)
      {
        name.append('\'');
      }

      name.concat3dPart(wt, fname, fquote);

      if (fquote)
      {
        name.append('\'');
      }

      if (hasDuplicate)
      {
        name.append(']');
      }

    }
    return name;
  }

 
  /**
   * Passes when the field does not resolve. If the resolved field's container is thisField, the
   * record's item at that field's position must map through S() to a stored item. A position
   * beyond current always passes.
   */
  boolean meetsCriteria(OJ thisField,
                        SD.Record rec,
                        int current)
  {
    WD dpf = getPivotField(thisField.Z());

    if (dpf == null)
    {
      return true;
    }
    PivotFieldContainer pf = dpf.VI();
    if (pf == thisField)
    {
      int index = thisField.indexOfField(dpf);
      if (index <= current)
      {
        PivotItem2 recItem = rec.I(index);
        if (recItem instanceof CD)
        {
          for (int i = 0; i < getItemCount(); i++)
          {
            CD cbItem = (CD)recItem;
            if (cbItem.S() == getItem(i))
            {
              return true;
            }
          }
        }
        return false;
      }
      else
      {
        // our current hasn't caught up with the item - assume we
        // meet the criteria
        return true;
      }
    }

    // Passes if any stored item resolves to an item that is neither I() nor B() and has a non-null
    // S().
    if (pf instanceof OJ)
    {
      // look at every single referenced item and see if any match
      for (int i = 0; i < getItemCount(); ++i)
      {
        CD ci = ((CB)dpf).E(getItem(i).getLegacyNewIndex());
        if (!ci.I() && !ci.B() && ci.S() != null)
        {
          return true;
        }

      }
      return false;
    }

    // With a current item it must equal a resolved stored item. Without one, it passes when any
    // resolved item is not I(), or whenever the table's d() is true.
    if (pf instanceof PivotPageArea)
    {
      // test for a hit on the current item
      CD ci = ((CB)dpf).resolveCurrentItem();
      for (int i = 0; i < getItemCount(); ++i)
      {
        CD ci2 = ((CB)dpf).E(getItem(i).getLegacyNewIndex());

        if ((ci == null && (!ci2.I() ||
                            thisField.Z().d())) ||
            (ci != null && ci == ci2))
        {
          return true;
        }
      }
      return false;
    }

    // all other fields never meet the criteria
    return false;
  }

 
  /**
   * Does nothing outside cache mode. Otherwise it takes the field at cacheIndex from the cache's
   * container and appends fi.D(index) for each read index, in order, after any items already held.
   */
  void finishRead()
  {
    if (cache.isCacheBased())
    {
      UZ cd = (UZ)cache.getFieldContainer();
      BZ fi = cd.J(cacheIndex);

      addItem = fi;

      if (itemIndexCount > 0)
      {
        preallocateItems(itemIndexCount);

        for (int i = 0; i < itemIndexCount; ++i)
        {
          addItem(fi.D(itemIndexes[i]));
        }
      }
    }
  }
}
