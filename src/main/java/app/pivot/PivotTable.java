/*
 * Declares the operations a pivot table exposes: looking up fields by name or index; listing,
 * adding, moving and deleting formulas and calculated fields; reading its areas, bounds and book;
 * choosing an auto format; refreshing; and reading or applying a definition. Two nested value
 * types carry short codes: EAutoFormat for auto formats and EArea for the parts of a pivot.
 */
package app.pivot;

import W.Q_2;
import W.OC;
import app.core.ErrorTypeBase;
import app.core.ResourceException;

import app.shape.CellRange;
import T.DH;
import app.shape.Workbook;

public interface PivotTable {
  public String getName();

  public OC getField(String fieldName);

  public OC getField(int fieldIndex);

  public int getFieldCount();

  public String getFormulaName(int fieldIndex);

  /**
   * getFormula can throw ResourceException, while getFormulaLocal is declared without it.
   */
  public String getFormula(int fieldIndex) throws ResourceException;

  public String getFormulaLocal(int fieldIndex);

  public int getFormulaCount();

  public int getCalculatedFieldCount();

  public OC getDataField();

  public OC getCalculatedField(int fieldIndex);

  public Q_2 getArea(EArea eArea);

  public PivotTable.EAutoFormat getAutoFormat();

  public void setAutoFormat(PivotTable.EAutoFormat format)
    throws ResourceException;

  public CellRange getBounds();

  public DH listFormulas()
    throws ResourceException;

  public void checkCanAddCalculatedField()
    throws ResourceException;

  /**
   * Adding calculated fields comes in a local form and a plain form, as reading formulas does.
   */
  public OC addCalculatedFieldLocal(
    String sName,
    String sFormula)
    throws ResourceException;

  public OC addCalculatedField(
    String sName,
    String sFormula)
    throws ResourceException;

  public void deleteCalculatedField(String sName)
    throws ResourceException;

  public void deleteFormula(int index)
    throws ResourceException;

  /**
   * deleteFormula and moveFormula each have an overload that also takes an updateData flag.
   */
  public void deleteFormula(int index, boolean updateData)
    throws ResourceException;

  public void checkIsValidPivotRange()
    throws ResourceException;

  public boolean isDrillDownEnabled();

  public void moveFormula(int from, int to)
    throws ResourceException;

  public void moveFormula(int from, int to, boolean updateData)
    throws ResourceException;

  public void refresh()
    throws ResourceException;

  public Workbook getBook();

  public PivotLocation getDefinition();

  public PivotTable applyDefinition(PivotLocation definition)
    throws ResourceException;

  /**
   * Final, with a protected constructor, so code outside this package cannot make new values.
   * Codes are 0 for eClassic, 1 to 10 for eReport1 to eReport10, 11 to 20 for eTable1 to eTable10,
   * and 21 for eNone.
   */
  public final class EAutoFormat extends ErrorTypeBase {
    public static final EAutoFormat eClassic = new EAutoFormat((short)0);
    public static final EAutoFormat eNone = new EAutoFormat((short)21);
    public static final EAutoFormat eReport1 = new EAutoFormat((short)1);
    public static final EAutoFormat eReport2 = new EAutoFormat((short)2);
    public static final EAutoFormat eReport3 = new EAutoFormat((short)3);
    public static final EAutoFormat eReport4 = new EAutoFormat((short)4);
    public static final EAutoFormat eReport5 = new EAutoFormat((short)5);
    public static final EAutoFormat eReport6 = new EAutoFormat((short)6);
    public static final EAutoFormat eReport7 = new EAutoFormat((short)7);
    public static final EAutoFormat eReport8 = new EAutoFormat((short)8);
    public static final EAutoFormat eReport9 = new EAutoFormat((short)9);
    public static final EAutoFormat eReport10 = new EAutoFormat((short)10);
    public static final EAutoFormat eTable1 = new EAutoFormat((short)11);
    public static final EAutoFormat eTable2 = new EAutoFormat((short)12);
    public static final EAutoFormat eTable3 = new EAutoFormat((short)13);
    public static final EAutoFormat eTable4 = new EAutoFormat((short)14);
    public static final EAutoFormat eTable5 = new EAutoFormat((short)15);
    public static final EAutoFormat eTable6 = new EAutoFormat((short)16);
    public static final EAutoFormat eTable7 = new EAutoFormat((short)17);
    public static final EAutoFormat eTable8 = new EAutoFormat((short)18);
    public static final EAutoFormat eTable9 = new EAutoFormat((short)19);
    public static final EAutoFormat eTable10 = new EAutoFormat((short)20);

    protected EAutoFormat(short value) {
      super(value);
    }
  }

  /**
   * Unlike EAutoFormat, this class is not final and its constructor is public, so values beyond
   * the five constants can be made.
   */
  public class EArea extends ErrorTypeBase {
    public static final EArea none = new EArea((short)0);
    public static final EArea row = new EArea((short)1);
    public static final EArea column = new EArea((short)2);
    public static final EArea page = new EArea((short)3);
    public static final EArea data = new EArea((short)4);

    /**
     * Maps codes 0 to 4 back to the shared constants; any other code, such as 7, gives none rather
     * than an error.
     */
    public static EArea fromValue(short value) {
      switch (value) {
        case 0:
          return none;
        case 1:
          return row;
        case 2:
          return column;
        case 3:
          return page;
        case 4:
          return data;
      }
      return none;
    }

    public EArea(short id_) {
      super(id_);
    }
  }
}
