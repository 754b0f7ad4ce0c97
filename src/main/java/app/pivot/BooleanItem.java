/*
 * Wraps one boolean as a pivot item value: it copies itself, writes its value to a text buffer or
 * a cell, and orders itself against other items, with false before true.
 */
package app.pivot;

import W.WZ;
import W.IC;
import CI.AS;
import CI.R_2;
import CI.X_2;
import CI.SI;
import app.core.LockableGroup;
import CI.KB;

public class BooleanItem extends WZ {
  public BooleanItem(boolean value) {
    this.value = value;
  }
  public KB createInstance(SI context) {
    return new BooleanItem(value);
  }
  protected Object getKey() {
    return null;
  }
  public int compare(X_2 copyable) {
    if (copyable instanceof BooleanItem) {
      BooleanItem t = (BooleanItem)copyable;
      // Equal values give 0; otherwise the side holding true is the greater.
      return (value != t.value) ? (value ? 1 : -1) : 0;
    } else {
      // Against another kind of value, a NumberValue or IC sorts before this item and anything
      // else sorts after it.
      return ((copyable instanceof NumberValue)
              || (copyable instanceof IC))
            ? 1
            : -1;
    }
  }
  private final boolean value;
  protected boolean getValue() {
    return value;
  }
  protected R_2 getValueAsCharBuffer(LockableGroup context) {
    R_2 charBuffer = new R_2();
    charBuffer.append(value, context);
    return charBuffer;
  }
  protected void getValueInValue(AS cell) {
    cell.setValue(value);
  }
  protected int getSortingPriority() {
    return 3;
  }
  protected int compare(LockableGroup context,
                         WZ other,
                         boolean dataField,
                         boolean ascendingOrder) {
    // Assumes other is a BooleanItem; any other type fails the cast.
    BooleanItem item = (BooleanItem)other;
    return (value != item.value) ? (value ? 1 : -1) : 0;
  }
}
