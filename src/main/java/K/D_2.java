package K;

import io.ByteOutput;
import io.SeekableInput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A data stream held in memory that can be read, written and repositioned. Made over a target
 * sink, it hands its whole content to the target on release.
 */
public class D_2 implements SeekableInput, ByteOutput
{
   private byte[] buffer;
   private int size;
   private int position;
   private ByteOutput target;

   public D_2(byte[] data)
   {
      buffer = data;
      size = data.length;
   }

   /** Reads the stream to its end. */
   public D_2(InputStream in) throws IOException
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] chunk = new byte[8192];
      int n;
      while ((n = in.read(chunk)) > 0)
      {
         out.write(chunk, 0, n);
      }
      buffer = out.toByteArray();
      size = buffer.length;
   }

   /** Starts empty; release writes what was written to the target. */
   public D_2(ByteOutput target)
   {
      buffer = new byte[4096];
      this.target = target;
   }

   public int read(byte[] b, int off, int len)
   {
      if (position >= size)
      {
         return -1;
      }
      int n = Math.min(len, size - position);
      System.arraycopy(buffer, position, b, off, n);
      position += n;
      return n;
   }

   public void write(byte[] b, int off, int len)
   {
      if (position + len > buffer.length)
      {
         byte[] grown = new byte[Math.max(buffer.length * 2, position + len)];
         System.arraycopy(buffer, 0, grown, 0, size);
         buffer = grown;
      }
      System.arraycopy(b, off, buffer, position, len);
      position += len;
      size = Math.max(size, position);
   }

   // The stream can be repositioned.
   public boolean isSeekable()
   {
      return true;
   }

   public void seek(long position)
   {
      this.position = (int)position;
   }

   public long getPosition()
   {
      return position;
   }

   public long getSize()
   {
      return size;
   }

   public byte[] toByteArray()
   {
      byte[] result = new byte[size];
      System.arraycopy(buffer, 0, result, 0, size);
      return result;
   }

   public void release() throws IOException
   {
      if (target != null)
      {
         target.write(buffer, 0, size);
         target = null;
      }
   }
}
