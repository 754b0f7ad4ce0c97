package T;

/**
 * A column of a table (list object): its id and name, the label or function of its totals row
 * and the formula that fills a calculated column.
 */
public class AA
{
   private int id;
   private String name;
   private String totalRowLabel;
   private String totalsCalculation;
   private String calculatedFormula;

   public AA(int id, String name)
   {
      this.id = id;
      this.name = name;
   }

   public int getId()
   {
      return id;
   }

   public void setId(int id)
   {
      this.id = id;
   }

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public String getTotalRowLabel()
   {
      return totalRowLabel;
   }

   public void setTotalRowLabel(String label)
   {
      totalRowLabel = label;
   }

   /** The totals row function by its file name, such as "sum" or "average". */
   public String getTotalscalculation()
   {
      return totalsCalculation;
   }

   public void setTotalcalculation(String function)
   {
      totalsCalculation = function;
   }

   public String getCalculatedFormula()
   {
      return calculatedFormula;
   }

   public void setCalculatedFormula(String formula)
   {
      calculatedFormula = formula;
   }
}
