package T;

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
      float[] hsl = rgbToHsl(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f);
      double l = hsl[2];
      if (tint < 0)
      {
         l = l * (1.0 + tint);
      }
      else
      {
         l = l * (1.0 - tint) + tint;
      }
      return hslToColor(hsl[0], hsl[1], (float)Math.max(0.0, Math.min(1.0, l)));
   }

   private static float[] rgbToHsl(float r, float g, float b)
   {
      float max = Math.max(r, Math.max(g, b));
      float min = Math.min(r, Math.min(g, b));
      float l = (max + min) / 2;
      float h = 0;
      float s = 0;
      if (max != min)
      {
         float d = max - min;
         s = (l > 0.5f) ? d / (2 - max - min) : d / (max + min);
         if (max == r)
         {
            h = (g - b) / d + ((g < b) ? 6 : 0);
         }
         else if (max == g)
         {
            h = (b - r) / d + 2;
         }
         else
         {
            h = (r - g) / d + 4;
         }
         h /= 6;
      }
      return new float[] { h, s, l };
   }

   private static Color hslToColor(float h, float s, float l)
   {
      if (s == 0)
      {
         return new Color(l, l, l);
      }
      float q = (l < 0.5f) ? l * (1 + s) : l + s - l * s;
      float p = 2 * l - q;
      return new Color(hue(p, q, h + 1f / 3), hue(p, q, h), hue(p, q, h - 1f / 3));
   }

   private static float hue(float p, float q, float t)
   {
      if (t < 0)
      {
         t += 1;
      }
      if (t > 1)
      {
         t -= 1;
      }
      float v;
      if (t < 1f / 6)
      {
         v = p + (q - p) * 6 * t;
      }
      else if (t < 0.5f)
      {
         v = q;
      }
      else if (t < 2f / 3)
      {
         v = p + (q - p) * (2f / 3 - t) * 6;
      }
      else
      {
         v = p;
      }
      return Math.max(0f, Math.min(1f, v));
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
