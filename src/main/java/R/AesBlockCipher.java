/*
 * Wraps two JCE AES ciphers in ECB mode with no padding. Both are built once from the same key in
 * the constructor, one for encrypting and one for decrypting. Cipher and InvCipher pass the whole
 * input buffer through doFinal.
 */
package R;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES on single 16-byte blocks (ECB), as the standard encryption of a package uses it.
 */
public class AesBlockCipher implements BlockCipher
{
   private final Cipher encryptor;
   private final Cipher decryptor;

   public AesBlockCipher(byte[] key) throws GeneralSecurityException
   {
      SecretKeySpec spec = new SecretKeySpec(key, "AES");
      encryptor = Cipher.getInstance("AES/ECB/NoPadding");
      encryptor.init(Cipher.ENCRYPT_MODE, spec);
      decryptor = Cipher.getInstance("AES/ECB/NoPadding");
      decryptor.init(Cipher.DECRYPT_MODE, spec);
   }

   public void Cipher(byte[] in, byte[] out)
   {
      run(encryptor, in, out);
   }

   public void InvCipher(byte[] in, byte[] out)
   {
      run(decryptor, in, out);
   }

   /**
    * With NoPadding, in.length must be a multiple of 16 and out must have room for it. A failure
    * becomes an unchecked IllegalStateException.
    */
   private static void run(Cipher cipher, byte[] in, byte[] out)
   {
      try
      {
         cipher.doFinal(in, 0, in.length, out, 0);
      }
      catch (GeneralSecurityException e)
      {
         throw new IllegalStateException(e);
      }
   }
}
