package T;

import app.shape.PivotGraph;

import java.awt.Color;

/**
 * The data bar of a conditional format: the bar's colour, the criteria that give its shortest
 * and longest bar, those lengths in percent of the cell, and whether the value shows beside it.
 */
public class QD
{
   private PivotGraph minPoint;
   private PivotGraph maxPoint;
   private int percentMin = 10;
   private int percentMax = 90;
   private boolean showValue = true;
   private Color barColor;

   public void setMinPoint(PivotGraph point)
   {
      minPoint = point;
   }

   public void setMaxPoint(PivotGraph point)
   {
      maxPoint = point;
   }

   public void setPercentMin(int percent)
   {
      percentMin = percent;
   }

   public void setPercentMax(int percent)
   {
      percentMax = percent;
   }

   public void setShowValue(boolean show)
   {
      showValue = show;
   }

   public void setBarColor(Color color)
   {
      barColor = color;
   }
}
