package L;

import io.ByteOutput;
import io.SeekableInput;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import K.ZZ;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Opens and creates compound files. The mode is the caller's storage access flags; reading or
 * writing follows from the method, so only a file that exists can be opened.
 */
public final class I_2
{
   private I_2()
   {
   }

   /** Reads the whole source from its start and opens its root storage. */
   public static ZZ openStorage(SeekableInput source, int mode) throws IOException
   {
      source.seek(0);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] chunk = new byte[8192];
      int n;
      while ((n = source.read(chunk, 0, chunk.length)) > 0)
      {
         bytes.write(chunk, 0, n);
      }
      POIFSFileSystem fs = new POIFSFileSystem(new ByteArrayInputStream(bytes.toByteArray()));
      return new ZZ(fs, null);
   }

   /** A new, empty compound file whose root storage writes the file to target on release. */
   public static ZZ createStorage(ByteOutput target, int mode) throws IOException
   {
      return new ZZ(new POIFSFileSystem(), target);
   }
}
