package R;

/**
 * A block cipher working on one block at a time; in and out are each one block long.
 */
public interface BlockCipher
{
   public void Cipher(byte[] in, byte[] out);

   public void InvCipher(byte[] in, byte[] out);
}
