package T;

import java.awt.Color;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The colour scheme of a theme part. Colours are numbered as cells refer to them: 0 light 1,
 * 1 dark 1, 2 light 2, 3 dark 2, 4 to 9 the accents, 10 hyperlink, 11 followed hyperlink. Until a
 * theme is read the default office colours apply.
 */
public class WL
{
   // In the order of the scheme element: dk1, lt1, dk2, lt2, accent1-6, hlink, folHlink.
   private final int[] scheme = { 0x000000, 0xFFFFFF, 0x1F497D, 0xEEECE1, 0x4F81BD, 0xC0504D, 0x9BBB59,
      0x8064A2, 0x4BACC6, 0xF79646, 0x0000FF, 0x800080 };

   /** Reads a:themeElements/a:clrScheme of the theme root. */
   public void I(Element root)
   {
      Element scheme = FI.J_2.getChildNodeByTagName(FI.J_2.getChildNodeByTagName(root, "a:themeElements"), "a:clrScheme");
      if (scheme == null)
      {
         return;
      }
      int slot = 0;
      for (Node n = scheme.getFirstChild(); n != null && slot < this.scheme.length; n = n.getNextSibling())
      {
         if (n.getNodeType() != Node.ELEMENT_NODE)
         {
            continue;
         }
         Element color = (Element)n;
         Element value = FI.J_2.getChildNodeByTagName(color, "a:srgbClr");
         String rgb = FI.J_2.getAttribute(value, "val");
         if (value == null)
         {
            value = FI.J_2.getChildNodeByTagName(color, "a:sysClr");
            rgb = FI.J_2.getAttribute(value, "lastClr");
         }
         if (rgb != null)
         {
            this.scheme[slot] = Integer.parseInt(rgb, 16);
         }
         slot++;
      }
   }

   public Color getThemeColor(int index)
   {
      // Light and dark swap in the first two pairs.
      int slot = (index < 4) ? (index ^ 1) : index;
      return new Color(scheme[(slot >= 0 && slot < scheme.length) ? slot : 0]);
   }
}
