package T;

import app.shape.ColorReader;
import java.awt.Color;

/**
 * Base of the .xlsx reader and writer: the package (I), the book's facade (Z) and the handler of
 * drawing, VML, comment and table parts (C), which is shared by all sheets of one book.
 */
public class TL
{
   protected FI.G_2 I;
   protected CZ Z;
   protected NL C;

   public TL(FI.G_2 pkg, CZ book)
   {
      I = pkg;
      Z = book;
      C = new NL(this);
   }

   /** Formula text as read from the package, made ready to parse. The writer keeps it as is. */
   String I(String formula)
   {
      return formula;
   }

   /** A chart series reference, made ready to parse like a formula. */
   public String convertReference(String ref)
   {
      return I(ref);
   }

   /**
    * The shading style of a gradient fill by name: 1 horizontal, 2 vertical, 3 diagonal up,
    * 4 diagonal down, 5 from a corner, 6 from the title, 7 from the centre; 0 for no name known.
    */
   protected int StringToExcelGradientStyle(String name)
   {
      String[] names = { "Horizontal", "Vertical", "Diagonl_Up", "Diagonl_Down", "From_Corner", "From_Title", "From_Center" };
      for (int i = 0; i < names.length; i++)
      {
         if (names[i].equalsIgnoreCase(name))
         {
            return i + 1;
         }
      }
      return 0;
   }

   /**
    * Maps a colour index between the file and the palette. Reading (direction 0): the file's
    * system foreground (64) and background (65) are palette entries 0 and 1, and its first eight
    * entries repeat entries 8 to 15. Writing (direction 1) turns 0 and 1 back into 64 and 65.
    */
   protected int fixClr(int index, int direction)
   {
      if (direction == 0)
      {
         if (index == 64)
         {
            return 0;
         }
         if (index == 65)
         {
            return 1;
         }
         if (index >= 0 && index < 8)
         {
            return index + 8;
         }
         return index;
      }
      if (index == 0)
      {
         return 64;
      }
      if (index == 1)
      {
         return 65;
      }
      return index;
   }

   /**
    * Applies a tint (-1 to 1) to the colour's luminance: a negative tint darkens it by that
    * fraction, a positive one lightens it towards white by that fraction.
    */
   protected Color ConvertColorByTint(Color color, double tint)
   {
      double[] hsl = ColorReader.toHsl(color.getRGB() & 0xFFFFFF);
      double l = hsl[2];
      if (tint < 0)
      {
         l = l * (1.0 + tint);
      }
      else
      {
         l = l * (1.0 - tint) + tint;
      }
      return new Color(ColorReader.fromHsl(hsl[0], hsl[1], Math.max(0.0, Math.min(1.0, l))));
   }

   /** Border sides by slot: 0 top, 1 bottom, 2 left, 3 right, 4 diagonal. */
   public static class BordersData
   {
      public int[] BorderStyle = new int[5];
      public P.SZ[] BorderColorIndex = new P.SZ[5];
   }

   /** A fill: pattern I with fore colour Z and back colour C, and its gradient style and variant. */
   public static class FillPatternData
   {
      public int I;
      public P.SZ Z;
      public P.SZ C;
      public int GradientStyle;
      public int GradientVariant;
   }
}
