package app.pivot;

import app.core.Cell;
import app.core.CharSegment;
import app.core.Copyable;
import app.core.CopyContext;
import app.core.LockableGroup;
import app.core.ObjectInstance;

/**
 * Cached boolean value of a pivot item; false sorts before true.
 */
public class BooleanItem extends PivotValueCache {
  BooleanItem(boolean value) {
    this.value = value;
  }
  public ObjectInstance createInstance(CopyContext context) {
    return new BooleanItem(value);
  }
  protected Object getKey() {
    return null;
  }
  /**
   * Against a number or a string, a boolean sorts after it; against any other type, it sorts
   * before.
   */
  public int compare(Copyable copyable) {
    if (copyable instanceof BooleanItem) {
      BooleanItem t = (BooleanItem)copyable;
      return (value != t.value) ? (value ? 1 : -1) : 0;
    } else {
      return ((copyable instanceof NumberValue)
              || (copyable instanceof StringValue))
            ? 1
            : -1;
    }
  }
  private final boolean value;
  protected boolean getValue() {
    return value;
  }
  protected CharSegment getValueAsCharBuffer(LockableGroup context) {
    CharSegment charBuffer = new CharSegment();
    charBuffer.append(value, context);
    return charBuffer;
  }
  protected void getValueInValue(Cell cell) {
    cell.setValue(value);
  }
  protected int getSortingPriority() {
    return 3;
  }
  /**
   * other must be a BooleanItem, or the cast throws. dataField and ascendingOrder do not change
   * the result.
   */
  protected int compare(LockableGroup context,
                         PivotValueCache other,
                         boolean dataField,
                         boolean ascendingOrder) {
    BooleanItem item = (BooleanItem)other;
    return (value != item.value) ? (value ? 1 : -1) : 0;
  }
}
