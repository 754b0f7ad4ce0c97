/*
 * Checks Rc4Cipher against a known keystream vector. It also checks that a clone made mid-stream
 * produces the same following bytes as the original.
 */
package R;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class Rc4CipherTest
{
   @Test
   void keystreamMatchesRfc6229Vector()
   {
      // RFC 6229, 40-bit key 0102030405, keystream bytes 0..15
      Rc4Cipher rc4 = new Rc4Cipher();
      rc4.init(new byte[]{1, 2, 3, 4, 5}, 5);
      byte[] data = new byte[16];
      // Encrypting zeros XORs them with the keystream, so data ends up holding the keystream
      // itself.
      rc4.encrypt(data, 0, 16);
      assertArrayEquals(HexFormat.of().parseHex("b2396305f03dc027ccc3524a0a1118a8"), data);
   }

   @Test
   void cloneContinuesKeystreamIndependently()
   {
      Rc4Cipher rc4 = new Rc4Cipher();
      rc4.init(new byte[]{1, 2, 3, 4, 5}, 5);
      // Skips three keystream bytes; the expected bytes are bytes 3 to 10 of the vector in the
      // test above.
      rc4.cycle(3);
      Rc4Cipher copy = (Rc4Cipher)rc4.clone(null);
      byte[] a = new byte[8];
      byte[] b = new byte[8];
      rc4.encrypt(a, 0, 8);
      copy.encrypt(b, 0, 8);
      assertArrayEquals(HexFormat.of().parseHex("05f03dc027ccc352"), a);
      assertArrayEquals(a, b);
   }
}
