package FI;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * DOM helpers for the package parts. Elements are matched by their qualified name as written
 * ("xdr:pic"), children only one level deep. Every method accepts a null element: lookups then
 * give null, tests give false and numbers give their default.
 */
public final class J_2
{
   private J_2()
   {
   }

   /** Parses a part namespace-aware; a missing part (null stream) gives null. */
   public static Document parseXML(InputStream stream) throws ParserConfigurationException, SAXException, IOException
   {
      if (stream == null)
      {
         return null;
      }
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      factory.setXIncludeAware(false);
      factory.setExpandEntityReferences(false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      return builder.parse(stream);
   }

   public static Element getChildNodeByTagName(Element parent, String name)
   {
      if (parent == null)
      {
         return null;
      }
      for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      {
         if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
         {
            return (Element)n;
         }
      }
      return null;
   }

   public static NodeList getChildNodesByTagName(Element parent, String name)
   {
      final ArrayList found = new ArrayList();
      if (parent != null)
      {
         for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
         {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
            {
               found.add(n);
            }
         }
      }
      return new NodeList()
      {
         public Node item(int index)
         {
            return (index >= 0 && index < found.size()) ? (Node)found.get(index) : null;
         }

         public int getLength()
         {
            return found.size();
         }
      };
   }

   public static boolean hasAttribute(Element el, String name)
   {
      return el != null && el.hasAttribute(name);
   }

   /** The attribute's text, or null when it is absent. */
   public static String getAttribute(Element el, String name)
   {
      if (el == null || !el.hasAttribute(name))
      {
         return null;
      }
      return el.getAttribute(name);
   }

   public static String getAttributeNS(Element el, String localName, String namespace)
   {
      if (el == null || !el.hasAttributeNS(namespace, localName))
      {
         return null;
      }
      return el.getAttributeNS(namespace, localName);
   }

   /** -1 when the attribute is absent; a decimal such as a pane split ("1.0") gives its whole part. */
   public static int getAttributeAsInt(Element el, String name)
   {
      String value = getAttribute(el, name);
      return (value == null) ? -1 : (int)Double.parseDouble(value.trim());
   }

   public static long getAttributeAsLong(Element el, String name)
   {
      String value = getAttribute(el, name);
      return (value == null) ? -1 : Long.parseLong(value.trim());
   }

   public static double getAttributeAsDouble(Element el, String name)
   {
      String value = getAttribute(el, name);
      return (value == null) ? 0.0 : Double.parseDouble(value.trim());
   }

   /** "1" and "true" are true; anything else, or no attribute, is false. */
   public static boolean getAttributeAsBoolean(Element el, String name)
   {
      String value = getAttribute(el, name);
      return value != null && (value.equals("1") || value.equalsIgnoreCase("true"));
   }

   /** A hexadecimal attribute such as a password hash ("CC3D"); 0 when absent. */
   public static short getAttributeAsHexShort(Element el, String name)
   {
      String value = getAttribute(el, name);
      return (value == null) ? 0 : (short)Integer.parseInt(value.trim(), 16);
   }

   /** The element's text content, or null for no element. */
   public static String getValue(Element el)
   {
      return (el == null) ? null : el.getTextContent();
   }

   public static double getValueAsDouble(Element el)
   {
      String value = getValue(el);
      return (value == null) ? 0.0 : Double.parseDouble(value.trim());
   }
}
