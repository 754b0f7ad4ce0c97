package T;

import app.shape.ComboBoxShape;
import app.shape.Worksheet;

import java.io.StringWriter;
import java.util.Hashtable;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the VML shapes of check boxes (shape type 201). A check box becomes a form control of
 * kind 11 that keeps its VML markup, and the relationships the markup refers to, to be written
 * back as read.
 */
public class IL
{
   public void ParseShapeType(Element shapeType, Worksheet sheet, NL context)
   {
      context.shapeTypeIds.put(FI.J_2.getAttribute(shapeType, "id"), "201");
   }

   public void ParseShape(Element shape, Worksheet sheet, Hashtable rels)
   {
      Element data = FI.J_2.getChildNodeByTagName(shape, "x:ClientData");
      UC anchor = HB.readAnchor(FI.J_2.getValue(FI.J_2.getChildNodeByTagName(data, "x:Anchor")), sheet.getDrawingImpl());
      ComboBoxShape box = new ComboBoxShape(sheet, anchor);
      box.m_eControl = 11;
      try
      {
         StringWriter w = new StringWriter();
         TransformerFactory.newInstance().newTransformer().transform(new DOMSource(shape), new StreamResult(w));
         String xml = w.toString();
         box.setOpenXMLStringBuffer(xml.substring(xml.indexOf("?>") + 2));
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      if (rels != null)
      {
         collectRelations(shape, rels, box);
      }
      sheet.getDrawingImpl().addShape(box);
   }

   // Every relationship id in the markup, such as o:relid of an image fill.
   private static void collectRelations(Element el, Hashtable rels, ComboBoxShape box)
   {
      NamedNodeMap attrs = el.getAttributes();
      for (int i = 0; i < attrs.getLength(); i++)
      {
         String name = attrs.item(i).getNodeName();
         if (name.equals("o:relid") || name.equals("r:id"))
         {
            Object rel = rels.get(attrs.item(i).getNodeValue());
            if (rel != null)
            {
               box.getDrawsRels().put(attrs.item(i).getNodeValue(), rel);
            }
         }
      }
      NodeList children = el.getChildNodes();
      for (int i = 0; i < children.getLength(); i++)
      {
         if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
         {
            collectRelations((Element)children.item(i), rels, box);
         }
      }
   }
}
