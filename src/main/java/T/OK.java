/*
 * Fills a shape's text from the xdr:txBody of its shape element, and does nothing when there is
 * none. Paragraphs are joined with a newline before each one but the first. Each a:r run records
 * its font and the buffer length as its start, then appends its a:t text. The collected runs
 * replace the text's runs at the end, and each font starts from the book's default font.
 */
package T;

import app.core.LockableGroup;
import app.shape.Worksheet;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the text of a DrawingML text box (xdr:txBody) into the shape's text: the characters of
 * every run, paragraphs separated by line breaks, and a font run for each text run.
 */
public class OK
{
   private final NL context;

   public OK(NL context)
   {
      this.context = context;
   }

   public void ParseTextBox(S.DB shape, Element sp)
   {
      Element body = FI.J_2.getChildNodeByTagName(sp, "xdr:txBody");
      if (body == null)
      {
         return;
      }
      UI book = (UI)Worksheet.fromDrawingClient(shape.m_dg.getClient()).getBook();
      P.OI text = shape.m_ct.getMFText();
      CI.R_2 buffer = text.getCharBuffer();
      ArrayList runs = new ArrayList();
      NodeList paragraphs = FI.J_2.getChildNodesByTagName(body, "a:p");
      for (int i = 0; i < paragraphs.getLength(); i++)
      {
         if (i > 0)
         {
            buffer.append("\n");
         }
         NodeList rs = FI.J_2.getChildNodesByTagName((Element)paragraphs.item(i), "a:r");
         for (int j = 0; j < rs.getLength(); j++)
         {
            Element r = (Element)rs.item(j);
            P.II_2 run = new P.II_2();
            run.m_font = readFont(FI.J_2.getChildNodeByTagName(r, "a:rPr"), book);
            // Taken before the append, so the run starts at its own first character. A run with no
            // a:t still gets a run at this position: after "ab" and a newline, the next run starts
            // at 3.
            run.m_iPos = buffer.length();
            runs.add(run);
            String t = FI.J_2.getValue(FI.J_2.getChildNodeByTagName(r, "a:t"));
            if (t != null)
            {
               buffer.append(t);
            }
         }
      }
      text.setRuns(new P.PI((P.II_2[])runs.toArray(new P.II_2[runs.size()])));
   }

   // Run properties over the book's default font: sizes are in hundredths of a point.
   private P.T_2 readFont(Element rPr, UI book)
   {
      P.T_2 font = new P.T_2((LockableGroup)null);
      font.copy(book.getDefaultFont());
      if (rPr != null)
      {
         if (FI.J_2.hasAttribute(rPr, "sz"))
         {
            // Hundredths divided by 5 give twentieths of a point: sz 1100 (11 pt) gives 220.
            font.m_nHeight = FI.J_2.getAttributeAsInt(rPr, "sz") / 5;
         }
         if (FI.J_2.hasAttribute(rPr, "b"))
         {
            font.m_bBold = FI.J_2.getAttributeAsBoolean(rPr, "b");
         }
         if (FI.J_2.hasAttribute(rPr, "i"))
         {
            font.m_bItalic = FI.J_2.getAttributeAsBoolean(rPr, "i");
         }
         if (FI.J_2.hasAttribute(rPr, "u"))
         {
            // Any u value but none turns underline on, and below, any strike value but noStrike
            // turns strikeout on.
            font.m_bUnderline = !"none".equals(FI.J_2.getAttribute(rPr, "u"));
         }
         if (FI.J_2.hasAttribute(rPr, "strike"))
         {
            font.m_bStrikeout = !"noStrike".equals(FI.J_2.getAttribute(rPr, "strike"));
         }
         Element latin = FI.J_2.getChildNodeByTagName(rPr, "a:latin");
         if (latin != null && FI.J_2.hasAttribute(latin, "typeface"))
         {
            font.m_name = FI.J_2.getAttribute(latin, "typeface");
         }
         Element rgb = FI.J_2.getChildNodeByTagName(FI.J_2.getChildNodeByTagName(rPr, "a:solidFill"), "a:srgbClr");
         if (rgb != null)
         {
            // The val is read as hex. A value that isn't hex makes parseInt throw
            // NumberFormatException, which ends the whole parse.
            int value = Integer.parseInt(FI.J_2.getAttribute(rgb, "val"), 16);
            font.setColor(new P.SZ(value, book.getPalette().getNearestPaletteIndex(value, 8)));
         }
      }
      book.I(font);
      return font;
   }
}
