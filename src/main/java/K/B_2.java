package K;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Where a book came from: a file, a URL, or the bytes of a stream that was read once. Each
 * getJavaInputStream call gives a fresh stream over the whole source, so the source can serve as
 * the template of a later save.
 */
public class B_2
{
   private final String fileName;
   private final URL url;
   private final byte[] data;

   private B_2(String fileName, URL url, byte[] data)
   {
      this.fileName = fileName;
      this.url = url;
      this.data = data;
   }

   public static B_2 getARL(String fileName)
   {
      return new B_2(fileName, null, null);
   }

   public static B_2 getARL(URL url)
   {
      return new B_2(null, url, null);
   }

   /** Reads the stream to its end; the bytes are kept. */
   public static B_2 getARL(InputStream in) throws IOException
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) > 0)
      {
         out.write(buffer, 0, n);
      }
      return new B_2(null, null, out.toByteArray());
   }

   /** True when the source can be opened. */
   public boolean isExist()
   {
      try
      {
         getJavaInputStream().close();
         return true;
      }
      catch (IOException e)
      {
         return false;
      }
   }

   /**
    * The template's bytes as a seekable stream, read before the working file is written over
    * (the two may be one file).
    */
   public static D_2 getSeekableInputStream(B_2 workingFile, B_2 template) throws IOException
   {
      InputStream in = template.getJavaInputStream();
      try
      {
         return new D_2(in);
      }
      finally
      {
         in.close();
      }
   }

   public InputStream getJavaInputStream() throws IOException
   {
      if (data != null)
      {
         return new ByteArrayInputStream(data);
      }
      if (url != null)
      {
         return url.openStream();
      }
      return new FileInputStream(fileName);
   }
}
