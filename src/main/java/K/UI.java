package K;

import io.ByteOutput;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Bytes written to a stream that belongs to the caller.
 */
public class UI implements ByteOutput
{
   private final OutputStream stream;

   public UI(OutputStream stream)
   {
      this.stream = stream;
   }

   public void write(byte[] b, int off, int len) throws IOException
   {
      stream.write(b, off, len);
   }

   // Flushes the stream; closing it is left to its owner.
   public void release() throws IOException
   {
      stream.flush();
   }
}
