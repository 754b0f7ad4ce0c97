package T;

import java.util.ArrayList;

/**
 * A table (list object) of a sheet: its range, names, columns, totals row, style, and the
 * autoFilter markup kept from reading.
 */
public class JA
{
   private final String name;
   private final CG location;
   private final ArrayList columns = new ArrayList();
   private int index;
   private String displayName;
   private int totalRowCount;
   private boolean totalRowShown = true;
   private int insertRowShift;
   private String style;
   private boolean rowStripes;
   private boolean columnStripes;

   /** The table's autoFilter element as read, written back unchanged; null when there is none. */
   public String AutoFilterStream;

   /** One column per column of the range, numbered from 1 and named "Column1", "Column2"... */
   public JA(String name, CG location)
   {
      this.name = name;
      this.displayName = name;
      this.location = location;
      for (int c = location.getCol1(); c <= location.getCol2(); c++)
      {
         int id = c - location.getCol1() + 1;
         columns.add(new AA(id, "Column" + id));
      }
   }

   public String getName()
   {
      return name;
   }

   public CG getLocation()
   {
      return location;
   }

   public ArrayList getColumns()
   {
      return columns;
   }

   public int getIndex()
   {
      return index;
   }

   public void setIndex(int index)
   {
      this.index = index;
   }

   public String getDisplayName()
   {
      return displayName;
   }

   public void setDisplayName(String displayName)
   {
      this.displayName = displayName;
   }

   public int getTotalRowCount()
   {
      return totalRowCount;
   }

   public void setTotalRowCount(int count)
   {
      totalRowCount = count;
   }

   public boolean isTotalRowShown()
   {
      return totalRowShown;
   }

   public void setTotalRowShown(boolean shown)
   {
      totalRowShown = shown;
   }

   public int getInsertRowShift()
   {
      return insertRowShift;
   }

   public void setInsertRowShift(int shift)
   {
      insertRowShift = shift;
   }

   public String getTableBuiltInStyles()
   {
      return style;
   }

   public void setTableBuiltInStyles(String style)
   {
      this.style = style;
   }

   public boolean isRowStripes()
   {
      return rowStripes;
   }

   public void setRowStripes(boolean stripes)
   {
      rowStripes = stripes;
   }

   public boolean isColumnStripes()
   {
      return columnStripes;
   }

   public void setColumnStripes(boolean stripes)
   {
      columnStripes = stripes;
   }
}
