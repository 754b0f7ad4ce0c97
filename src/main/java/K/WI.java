package K;

import io.ByteOutput;
import io.SeekableInput;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file opened for reading ("r") or reading and writing ("rw"), read and written at a position
 * that can be moved.
 */
public class WI implements SeekableInput, ByteOutput
{
   private final RandomAccessFile file;

   private WI(RandomAccessFile file)
   {
      this.file = file;
   }

   public static WI create(File file, String mode) throws IOException
   {
      RandomAccessFile raf = new RandomAccessFile(file, mode);
      // a file opened for writing starts empty
      if (mode.indexOf('w') >= 0)
      {
         raf.setLength(0);
      }
      return new WI(raf);
   }

   public static WI create(String fileName, String mode) throws IOException
   {
      return create(new File(fileName), mode);
   }

   public int read(byte[] b, int off, int len) throws IOException
   {
      return file.read(b, off, len);
   }

   public void write(byte[] b, int off, int len) throws IOException
   {
      file.write(b, off, len);
   }

   public void seek(long position) throws IOException
   {
      file.seek(position);
   }

   public long getPosition() throws IOException
   {
      return file.getFilePointer();
   }

   // Closes the file.
   public void release() throws IOException
   {
      file.close();
   }
}
