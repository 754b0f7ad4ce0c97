/*
 * Implements RC4: init runs the key schedule that permutes a 256-entry table from the key, and
 * encrypt steps two indices through the table, XORing each keystream byte into the array in place.
 * Decryption repeats the same XOR, reset reruns the key schedule from the stored key, and copy
 * duplicates another instance's full state.
 */
package R;

import CI.X_2;
import CI.SI;
import CI.JD;
import CI.KB;

public class Rc4Cipher extends JD implements StreamCipher, Cloneable
{
   private int indexI;
   private int indexJ;
   private byte[] sbox = new byte[256];
   private byte[] key;
   private int keyLength;
   
   @Override
   public void copy(X_2 source, SI cc)
   {
      Rc4Cipher src = (Rc4Cipher) source;
      indexI = src.indexI;
      indexJ = src.indexJ;
      System.arraycopy(src.sbox, 0, sbox, 0, sbox.length);
      key = new byte[src.key.length];
      System.arraycopy(src.key, 0, key, 0, key.length);
      keyLength = src.keyLength;
   }

   @Override
   public void init(byte[] key, int keyLength)
   {
      this.key = key;
      this.keyLength = keyLength;      
      for(indexI = 0;indexI<256;++indexI)
         sbox[indexI] = (byte)indexI;
      
      indexJ = 0;
      for(indexI = 0;indexI<256;++indexI)
      {
         // Masking keeps indexJ in 0..255 even though the table and key bytes are signed; e.g. 250
         // + (byte)0xFF (that is -1) + 10 = 259, masked to 3, the same as the unsigned sum mod
         // 256.
         indexJ = (indexJ+sbox[indexI]+key[indexI%keyLength])&0xFF;
         byte temp = sbox[indexI];
         sbox[indexI] = sbox[indexJ];
         sbox[indexJ] = temp;
      }
      indexI = indexJ = 0;
   }

   @Override
   public void seek(int offset)
   {
   }

   /**
    * Advances the state exactly as encrypt would, but produces no output.
    */
   public void cycle(int amount)
   {
      for(int k = 0;k<amount;++k)
      {
         indexI = (indexI + 1)&0xFF;
         indexJ = (indexJ + sbox[indexI])&0xFF;

         byte temp = sbox[indexI];
         sbox[indexI] = sbox[indexJ];
         sbox[indexJ] = temp;
      }
   }

   @Override
   public void encrypt(byte[] array, int startIndex, int endIndex)
   {      
      for(int k = startIndex;k<endIndex;++k)
      {
         indexI = (indexI + 1)&0xFF;
         indexJ = (indexJ + sbox[indexI])&0xFF;

         byte temp = sbox[indexI];
         sbox[indexI] = sbox[indexJ];
         sbox[indexJ] = temp;
         int k1 = sbox[sbox[indexI] + sbox[indexJ]&0xFF];
         array[k] ^= k1;
      }
   }
   
   @Override
   public void decrypt(byte[] array, int startIndex, int endIndex)
   {
      // Reuses the same keystream, so the state must be at the position it had when the data was
      // encrypted.
      encrypt(array, startIndex, endIndex);
   }
   
   @Override
   public void reset()
   {
      init(key, keyLength);
   }

   @Override
   public KB newInstance(SI cc)
   {
      return new Rc4Cipher();
   }
}
