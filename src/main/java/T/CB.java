package T;

import java.util.ArrayList;

/**
 * The colour scale of a conditional format: its criteria (ColorCriterion), each with the colour
 * the cells at that point take, lowest first.
 */
public class CB
{
   private final ArrayList criteria = new ArrayList();

   public ArrayList getCriteria()
   {
      return criteria;
   }
}
