/*
 * Checks CreateKey against a key derivation built step by step with SHA-1. It also checks that
 * EncryptDecrypt pads a partial last block and restores the data through a BlockCipher backed by
 * AES in ECB mode without padding.
 */
package R;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class CryptoUtilTest
{
   @Test
   void createKeyFollowsDocumentedStepsBeyondOneDigest() throws Exception
   {
      byte[] salt = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
      MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
      sha1.update(salt);
      // The salt goes in first, then the password as UTF-16LE bytes, so the non-ASCII character
      // exercises the encoding.
      byte[] h = sha1.digest("pässword".getBytes(StandardCharsets.UTF_16LE));
      for(int i = 0;i<50000;++i)
      {
         // Each round hashes the round number as 4 little-endian bytes, followed by the previous
         // hash.
         sha1.update(new byte[]{(byte)i, (byte)(i>>8), (byte)(i>>16), 0});
         h = sha1.digest(h);
      }
      // Four zero bytes are appended before the last digest.
      h = sha1.digest(CryptoUtil.CombineArray(h, new byte[4]));
      byte[] x1 = new byte[64];
      byte[] x2 = new byte[64];
      Arrays.fill(x1, (byte)0x36);
      Arrays.fill(x2, (byte)0x5C);
      // Only the first 20 bytes, the SHA-1 length, are mixed into the 64-byte buffers. The two
      // digests joined give 40 key bytes.
      for(int i = 0;i<20;++i)
      {
         x1[i] ^= h[i];
         x2[i] ^= h[i];
      }
      byte[] expected = CryptoUtil.CombineArray(sha1.digest(x1), sha1.digest(x2));

      // 32 bytes (AES-256) needs both digests
      assertArrayEquals(Arrays.copyOf(expected, 32), CryptoUtil.CreateKey("pässword", salt, 32));
      // A 16-byte key is just the first 16 bytes of the first digest.
      assertArrayEquals(Arrays.copyOf(expected, 16), CryptoUtil.CreateKey("pässword", salt, 16));
   }

   @Test
   void aesRoundTripKeepsPartialLastBlock() throws Exception
   {
      SecretKeySpec key = new SecretKeySpec(CryptoUtil.CreateKey("secret", new byte[16], 16), "AES");
      Cipher enc = Cipher.getInstance("AES/ECB/NoPadding");
      Cipher dec = Cipher.getInstance("AES/ECB/NoPadding");
      enc.init(Cipher.ENCRYPT_MODE, key);
      dec.init(Cipher.DECRYPT_MODE, key);
      BlockCipher aes = new BlockCipher()
      {
         public void Cipher(byte[] in, byte[] out)
         {
            run(enc, in, out);
         }

         public void InvCipher(byte[] in, byte[] out)
         {
            run(dec, in, out);
         }
      };
      byte[] data = "twenty bytes of text".getBytes(StandardCharsets.US_ASCII);
      // Twenty bytes span two 16-byte blocks, so the output is 32 bytes. Decryption returns the
      // data followed by 12 zero bytes, matching what Arrays.copyOf builds.
      byte[] encrypted = CryptoUtil.EncryptDecrypt(data, true, 16, aes);
      assertEquals(32, encrypted.length);
      byte[] decrypted = CryptoUtil.EncryptDecrypt(encrypted, false, 16, aes);
      assertArrayEquals(Arrays.copyOf(data, 32), decrypted);
   }

   /**
    * Rethrows any cipher failure as an unchecked exception, so the test fails at that point.
    */
   private static void run(Cipher cipher, byte[] in, byte[] out)
   {
      try
      {
         cipher.doFinal(in, 0, in.length, out);
      }
      catch(Exception e)
      {
         throw new IllegalStateException(e);
      }
   }
}
