package io;

import java.io.IOException;

/**
 * A byte input that can be repositioned.
 */
public interface SeekableInput
{
   /** Reads up to len bytes into b at off; returns the count read, or -1 at the end. */
   public int read(byte[] b, int off, int len) throws IOException;

   public void seek(long position) throws IOException;

   public long getPosition() throws IOException;
}
