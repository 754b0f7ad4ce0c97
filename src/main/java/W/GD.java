/*
 * Holds one reference inside a formula, together with its evaluated value or error code, and can
 * bind that reference to entries of a UZ and write it back as text. I(UZ) resolves sheetRef from
 * the stored index and, for relative references that are not direct, derives a baseRef at the
 * stored offset; J clears those bindings again. The text writer reads these fields to choose
 * between a quoted name, name[item] and name[n]. copyFrom duplicates every field for cloning and
 * maps both references into the clone's context, and the nested Array gives typed access to a set
 * of these objects.
 */
package W;

import CI.AS;
import CI.BS;
import CI.WeightTable;

public class GD extends CI.YF {
  private int index;
  private double value;
  private double errorCode;
  private boolean nameError;
  private boolean relative;
  private boolean direct;
  private int offset;
  private boolean showPlus;
  private BZ sheetRef;
  private WZ baseRef;

  public boolean isNameError() {
    return nameError;
  }

  public void setNameError(boolean nameError) {
    this.nameError = nameError;
  }

  public BZ getSheetRef() {
    return sheetRef;
  }

  public void setSheetRef(BZ sheetRef) {
    this.sheetRef = sheetRef;
  }

  protected void setIndex(int index) {
    this.index = index;
  }

  public boolean isRelative() {
    return relative;
  }

  public void setRelative(boolean relative) {
    this.relative = relative;
  }

  public boolean isDirect() {
    return direct;
  }

  public void setDirect(boolean direct) {
    this.direct = direct;
  }

  public WZ getBaseRef() {
    return baseRef;
  }

  public void setBaseRef(WZ baseRef) {
    this.baseRef = baseRef;
  }

  public int getOffset() {
    return offset;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  public boolean isShowPlus() {
    return showPlus;
  }

  public void setShowPlus(boolean showPlus) {
    this.showPlus = showPlus;
  }

  protected void setValue(double value) {
    this.value = value;
    // Storing a value clears any error, so I(AS) reports the value until setErrorCode is called
    // again.
    this.errorCode = 0.0f;
  }

  protected void setErrorCode(double errorCode) {
    this.errorCode = errorCode;
  }

  public CI.KB createInstance(CI.SI cloneInfo) {
    // Returns a blank object whose fields are then filled by copyFrom.
    GD clone = new GD();
    return clone;
  }

  // for internal clones
  public void copyFrom(CI.X_2 source, CI.SI ci) {
    GD srcGD = (GD) source;
    nameError = srcGD.nameError;
    relative = srcGD.relative;
    direct = srcGD.direct;
    offset = srcGD.offset;
    showPlus = srcGD.showPlus;
    index = srcGD.index;
    value = srcGD.value;
    errorCode = srcGD.errorCode;
    super.copyFrom(source, ci);
    // Plain fields are copied before super.copyFrom. The two references are mapped through
    // getDstCopy so the clone points at their counterparts in the destination, or at null when the
    // source had none.
    sheetRef = srcGD.sheetRef != null ?
               (BZ)srcGD.sheetRef.getDstCopy(ci) : null;
    baseRef = srcGD.baseRef != null ?
              (WZ)srcGD.baseRef.getDstCopy(ci) : null;
  }

  /**
   * Clears the flags and bound references but keeps index, offset, value and errorCode, so I(UZ)
   * can bind again from the same index.
   */
  public void J() {
    nameError = false;
    sheetRef = null;
    relative = false;
    direct = false;
    baseRef = null;
    showPlus = false;
  }

  protected void I(UZ provider) {
    // A name error leaves the references unbound.
    if (nameError) return;
    sheetRef = provider.J(index);
    // Only relative references that are not direct get a base reference, derived from sheetRef at
    // the stored offset.
    if (isRelative() && !isDirect()) {
      setBaseRef(sheetRef.C(getOffset()));
    }
  }

  public void I(AS result) {
    // A name error takes priority over any stored error code, and an error code of zero means a
    // plain value is reported.
    if (nameError) {
      result.setError((short) 4);
    } else if (errorCode != 0.0) {
      result.setError( (int)errorCode);
    } else {
      result.setValue(value);
    }
  }

  // Writes the reference as text: name, or name[item] / name[offset] when relative.
  public void I(XF range, WeightTable fmt, CI.R_2 buf) {
    buf.clear();
    if (nameError) {
        buf.append(AS.getValueErrorToken((short)5, range.D(),
                range.D().getBasicLocaleInfo().m_lcidUI));
    } else {
      CB sheet = range.S(sheetRef.getLegacyNewIndex());
      boolean quoteBook, bool;
      CI.R_2 book = sheet.getName(), sheetName;
      int i;
      // An absolute reference writes only its name, quoted when needsQuotes says so or when its
      // first character does not weigh as a letter.
      if (!isRelative()) {
        bool = fmt.needsQuotes(book) ||
              ! (fmt.isLetter(fmt.getParseWeight(book.charAt(0))));
        if (bool) {
          buf.append('\'');
        }
        buf.concat3dPart(fmt, book, bool);
        if (bool) {
          buf.append('\'');
        }
      } else {
        sheetName = null;
        quoteBook = false;
        if (!isDirect()) {
          sheetName = sheet.E(getBaseRef().getLegacyNewIndex()).getName();
          for (i = 0; i < range.II(); i++) {
            CB test = range.S(i);
            // The item name counts as ambiguous only if some other entry of range also contains
            // it. In that case the full name[item] form is written; otherwise only the item name
            // is written, always quoted, and the method returns early.
            if ( (test != sheet) && test.findItemIndex(sheetName) != -1) {
              quoteBook = true;
              break;
            }
          }
          if (!quoteBook) {
            buf.append('\'');
            buf.concat3dPart(fmt, sheetName, true);
            buf.append('\'');
            return;
          }
        }
        bool = fmt.needsQuotes(book) ||
               !fmt.isLetter(fmt.getParseWeight(book.charAt(0)));
        if (bool) {
          buf.append('\'');
        }
        buf.concat3dPart(fmt, book, bool);
        if (bool) {
          buf.append('\'');
        }
        buf.append('[');
        if (!isDirect()) {
          bool = fmt.needsQuotes(sheetName) ||
                 !fmt.isLetter( (fmt.getParseWeight(sheetName.charAt(0))));
          if (bool) {
            buf.append('\'');
          }
          buf.concat3dPart(fmt, sheetName, bool);
          if (bool) {
            buf.append('\'');
          }
        } else {
          if (isShowPlus() && offset >= 0) {
            buf.append('+');
          }
          // Direct references print offset + 1 with the locale's decimal separator. For example,
          // offset 2 with showPlus set writes [+3], and offset -1 writes [0] with no plus.
          range.D().append(offset + 1, buf,
                           range.D().getBasicLocaleInfo().m_ctDecimalSeparator);
        }
        buf.append(']');
      }
    }
  }

  /**
   * Typed array container: setItems keeps a GD[] view of the array so I(index) can read it without
   * casts, and gdClass is looked up once, on first construction.
   */
  public static class Array extends CI.GC {
    private GD[] items;

    public CI.KB newInstance(CI.SI cloneInfo) {
      Array copy = new Array();
      return copy;
    }

    protected void setItems(Object[] array) {
      super.setItems(array);
      items = (GD[])array;
    }

    public GD I(int index) {
      return items[index];
    }

    public Array() {
      super(gdClass == null ? (gdClass = BS.classForName("W.GD")) : gdClass);
    }

  };

  static Class gdClass;
}
