package R;

/**
 * A cipher that transforms a buffer in place with a keystream. The keystream position moves on by
 * one for every byte passed through encrypt or decrypt.
 */
public interface StreamCipher
{
   public void init(byte[] key, int keyLength);

   public void seek(int offset);

   public void cycle(int amount);

   /** endIndex is exclusive. */
   public void encrypt(byte[] array, int startIndex, int endIndex);

   public void decrypt(byte[] array, int startIndex, int endIndex);

   /** Goes back to the start of the keystream. */
   public void reset();
}
