package T;

import app.graphics.AutoShapeImpl;
import app.shape.FormShapeCollection;
import app.shape.Worksheet;

import org.w3c.dom.Element;

/**
 * Reads the VML shapes of cell notes (shape type 202): each becomes a note shape at its cell,
 * placed by the x:Anchor of its client data. The text and author come later from the comments
 * part.
 */
public class HB
{
   public void ParseShapeType(Element shapeType, Worksheet sheet, NL context)
   {
      context.shapeTypeIds.put(FI.J_2.getAttribute(shapeType, "id"), "202");
   }

   public void ParseShape(Element shape, Worksheet sheet)
   {
      Element data = FI.J_2.getChildNodeByTagName(shape, "x:ClientData");
      int row = Integer.parseInt(FI.J_2.getValue(FI.J_2.getChildNodeByTagName(data, "x:Row")).trim());
      int col = Integer.parseInt(FI.J_2.getValue(FI.J_2.getChildNodeByTagName(data, "x:Column")).trim());
      FormShapeCollection drawing = sheet.getDrawingImpl();
      UC anchor = readAnchor(FI.J_2.getValue(FI.J_2.getChildNodeByTagName(data, "x:Anchor")), drawing);
      try
      {
         AutoShapeImpl note = (AutoShapeImpl)drawing.addAutoShape((short)4, anchor);
         note.setCell(row, col);
         // the comments part fills the text box with the note's text
         note.m_ct = new app.shape.TextFrame();
         note.m_ct.setWorkbook(sheet.m_book);
      }
      catch (app.core.ResourceException e)
      {
         e.printStackTrace();
      }
   }

   /**
    * The cells and pixel offsets of a VML anchor ("col, dx, row, dy, col, dx, row, dy"); a
    * missing anchor gives the cleared one.
    */
   static UC readAnchor(String text, FormShapeCollection drawing)
   {
      UC anchor = new UC();
      if (text == null)
      {
         return anchor;
      }
      String[] parts = text.split(",");
      int[] v = new int[8];
      for (int i = 0; i < 8 && i < parts.length; i++)
      {
         v[i] = Integer.parseInt(parts[i].trim());
      }
      anchor.setCol1(v[0]);
      anchor.setRow1(v[2]);
      anchor.setCol2(v[4]);
      anchor.setRow2(v[6]);
      P.QZ offsets = new P.QZ();
      offsets.set(v[1] * 9525, v[3] * 9525, v[5] * 9525, v[7] * 9525);
      drawing.convertShapeOffsetsFromEmus(anchor, offsets);
      return anchor;
   }
}
