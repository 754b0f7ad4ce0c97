/*
 * Encrypts the same text under ciphers keyed by two passwords, checks that the two outputs differ
 * from each other and from the plain text, then resets the first cipher and decrypts back to the
 * original.
 */
package app.shape;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class KeyStreamCipherTest
{
   @Test
   void encryptsAndDecryptsBackAndDependsOnPassword()
   {
      byte[] plain = "some record data".getBytes(StandardCharsets.US_ASCII);
      byte[] a = plain.clone();
      byte[] b = plain.clone();
      KeyStreamCipher first = new KeyStreamCipher("alpha".getBytes(StandardCharsets.US_ASCII), 5);
      new KeyStreamCipher("bravo".getBytes(StandardCharsets.US_ASCII), 5).encrypt(b, 0, b.length);
      first.encrypt(a, 0, a.length);
      assertFalse(Arrays.equals(a, b));
      assertFalse(Arrays.equals(a, plain));
      // first is reset before decrypting, so it runs from the start again as it did for encrypt.
      first.reset();
      first.decrypt(a, 0, a.length);
      assertArrayEquals(plain, a);
   }
}
