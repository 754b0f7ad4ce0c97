package FI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * An Open Packaging Conventions package over a zip. Opened on a file or an input stream it reads
 * every entry into memory; opened on an output stream it writes parts one after another and adds
 * [Content_Types].xml on Dispose. Part names may come with or without the leading "/".
 */
public class G_2
{
   private final Map entries = new LinkedHashMap();
   private final Map zipEntries = new LinkedHashMap();

   private ZipOutputStream zip;
   private final Map defaults = new LinkedHashMap();
   private final Map overrides = new LinkedHashMap();

   public G_2(String fileName) throws IOException
   {
      InputStream in = new FileInputStream(fileName);
      try
      {
         load(in);
      }
      finally
      {
         in.close();
      }
   }

   public G_2(InputStream in) throws IOException
   {
      load(in);
   }

   public G_2(OutputStream out)
   {
      zip = new ZipOutputStream(out);
   }

   private void load(InputStream in) throws IOException
   {
      ZipInputStream zin = new ZipInputStream(in);
      byte[] buffer = new byte[8192];
      ZipEntry entry;
      while ((entry = zin.getNextEntry()) != null)
      {
         if (entry.isDirectory())
         {
            continue;
         }
         ByteArrayOutputStream data = new ByteArrayOutputStream();
         int n;
         while ((n = zin.read(buffer)) > 0)
         {
            data.write(buffer, 0, n);
         }
         entries.put(entry.getName(), data.toByteArray());
         zipEntries.put(entry.getName(), entry);
      }
   }

   private static String strip(String name)
   {
      return name.startsWith("/") ? name.substring(1) : name;
   }

   // Part names compare without case, as the packaging rules say.
   private String find(Map map, String name)
   {
      name = strip(name);
      if (map.containsKey(name))
      {
         return name;
      }
      for (Iterator it = map.keySet().iterator(); it.hasNext();)
      {
         String key = (String)it.next();
         if (key.equalsIgnoreCase(name))
         {
            return key;
         }
      }
      return null;
   }

   /** The whole part, buffered, so available() gives its size; null when there is no such part. */
   public InputStream GetPart(String name)
   {
      String key = find(entries, name);
      return (key == null) ? null : new ByteArrayInputStream((byte[])entries.get(key));
   }

   public ZipEntry GetZipEntry(String name)
   {
      String key = find(zipEntries, name);
      return (key == null) ? null : (ZipEntry)zipEntries.get(key);
   }

   /** Starts a part and records its content type. The previous part ends here. */
   public OutputStream CreatePart(String name, String contentType) throws IOException
   {
      overrides.put("/" + strip(name), contentType);
      return CreateNewEntry(name);
   }

   /** Starts an entry whose type comes from its extension's default. */
   public OutputStream CreateNewEntry(String name) throws IOException
   {
      zip.putNextEntry(new ZipEntry(strip(name)));
      return new FilterOutputStream(zip)
      {
         public void write(byte[] b, int off, int len) throws IOException
         {
            out.write(b, off, len);
         }

         public void close() throws IOException
         {
            zip.closeEntry();
         }
      };
   }

   public void RegisterContentTypes(String extension, String contentType)
   {
      defaults.put(extension, contentType);
   }

   /** Finishes a written package with its content types and closes it. */
   public void Dispose() throws IOException
   {
      if (zip == null)
      {
         entries.clear();
         zipEntries.clear();
         return;
      }
      StringBuffer sb = new StringBuffer();
      sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
      sb.append("<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">");
      for (Iterator it = defaults.entrySet().iterator(); it.hasNext();)
      {
         Map.Entry e = (Map.Entry)it.next();
         sb.append("<Default Extension=\"").append(e.getKey()).append("\" ContentType=\"").append(e.getValue()).append("\"/>");
      }
      for (Iterator it = overrides.entrySet().iterator(); it.hasNext();)
      {
         Map.Entry e = (Map.Entry)it.next();
         sb.append("<Override PartName=\"").append(e.getKey()).append("\" ContentType=\"").append(e.getValue()).append("\"/>");
      }
      sb.append("</Types>");
      zip.putNextEntry(new ZipEntry("[Content_Types].xml"));
      zip.write(sb.toString().getBytes("UTF-8"));
      zip.closeEntry();
      zip.close();
      zip = null;
   }
}
