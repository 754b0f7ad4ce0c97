package io;

import java.io.IOException;

/**
 * A sink for bytes.
 */
public interface ByteOutput
{
   public void write(byte[] b, int off, int len) throws IOException;
}
