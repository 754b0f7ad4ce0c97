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
 * Reads the VML shapes of form controls (shape type 201). A control becomes a form control of the
 * kind its ObjectType says (20 a drop-down, 11 a check box) with the range, linked cell and
 * selection of its ClientData; it keeps its VML markup, and the relationships the markup refers
 * to, to be written back as read.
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
      // A drop-down stays of kind 20; every other control is taken as a check box.
      if (!"Drop".equals(FI.J_2.getAttribute(data, "ObjectType")))
      {
         box.m_eControl = 11;
      }
      String range = FI.J_2.getValue(FI.J_2.getChildNodeByTagName(data, "x:FmlaRange"));
      if (range != null)
      {
         box.setRange(range);
      }
      String link = FI.J_2.getValue(FI.J_2.getChildNodeByTagName(data, "x:FmlaLink"));
      if (link != null)
      {
         box.setCellLink(link);
      }
      // A drop-down's chosen item is its Sel, a check box's state its Checked; neither means 0.
      ((ComboBoxShape.Model)box.getModel()).setSelection(
            (int)FI.J_2.getValueAsDouble(FI.J_2.getChildNodeByTagName(data, box.m_eControl == 20 ? "x:Sel" : "x:Checked")), false);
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
