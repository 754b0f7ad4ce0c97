package R;

import io.SeekableInput;
import io.ByteOutput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class CryptoUtil
{
   private static String dataSpaceInfoName = "DataSpaceInfo";
   private static String dataSpaceMapName = "DataSpaceMap";
   private static String dataSpacesName = "\u0006DataSpaces";
   private static String encryptedPackageName = "EncryptedPackage";
   private static String encryptionInfoName = "EncryptionInfo";
   private static String strongEncryptionDataSpaceName = "StrongEncryptionDataSpace";
   private static String strongEncryptionTransformName = "StrongEncryptionTransform";
   private static String transformInfoName = "TransformInfo";
   private static String primaryName = "\u0006Primary";
   private static String versionName = "Version";
   
   public static byte[] CombineArray(byte[] arr1, byte[] arr2)
   {
      int len1 = arr1.length;
      int len2 = arr2.length;
      byte[] result = new byte[len1+len2];
      System.arraycopy(arr1, 0, result, 0, len1);
      System.arraycopy(arr2, 0, result, len1, len2);
      return result;
   }

   public static byte[] CreateKey(String password, byte[] salts, int keySize)
   {
      byte[] key = null;
      try
      {
         byte[] unicodePassword = new byte[password.length()*2];
         for(int i = 0;i<password.length();++i)
         {
            char c = password.charAt(i);
            unicodePassword[i*2] = (byte)c;
            c >>= 8;
            unicodePassword[i*2+1] = (byte)c;
         }
   	
         byte[] hashSource = new byte[salts.length+unicodePassword.length];
         System.arraycopy(salts, 0, hashSource, 0, salts.length);
         System.arraycopy(unicodePassword, 0, hashSource, salts.length, unicodePassword.length);
   		
         MessageDigest sha1Hash = MessageDigest.getInstance("SHA");
   		
         //generate key hash
         byte[] hash = sha1Hash.digest(hashSource);
   		
         //50000 iterations of SHA-1
         byte[] source = new byte[4+hash.length];
         byte[] i;
         for(int k = 0; k<50000; ++k)
         {
            i = BitConverter.GetBytes(k);
            System.arraycopy(i, 0, source, 0, i.length);
            System.arraycopy(hash, 0, source, i.length, hash.length);
            hash = sha1Hash.digest(source);
         }

         //Final iteration
         i = BitConverter.GetBytes(0);
         System.arraycopy(hash, 0, source, 0, hash.length);
         System.arraycopy(i, 0, source, hash.length, i.length);
         hash = sha1Hash.digest(source);

         //the key is taken from the inner-pad digest
         byte[] ipad = new byte[64];
         for(int j=0;j<ipad.length;++j)
            ipad[j] = (byte)0x36;

         for(int j=0;j<hash.length;++j)
            ipad[j] ^= hash[j];

         byte[] derivedKey = sha1Hash.digest(ipad);
         byte[] opad = new byte[64];
         for(int j=0;j<opad.length;++j)
            opad[j] = (byte)0x5C;

         for(int j=0;j<hash.length;++j)
            opad[j] ^= hash[j];
   	
         byte[] x2 = sha1Hash.digest(opad);
   		
         if(keySize>derivedKey.length)
         {
            derivedKey = CombineArray(derivedKey, x2);
         }

         key = new byte[keySize];
         System.arraycopy(derivedKey, 0, key, 0, keySize);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         return null;
      }	
      return key;
   }

   public static byte[] EncryptDecrypt(
   		  byte[] data,
   		  boolean encrypt,
   		  int blockSizeBytes,
   		  BlockCipher xtsCipher)
	{
	    int len = data.length;
	    // The last partial block is zero-padded, so the output is a whole number of blocks.
	    byte[] buf = new byte[(len+blockSizeBytes-1)/blockSizeBytes*blockSizeBytes];

	    byte[] inBuf = new byte[blockSizeBytes];
	    byte[] outBuf = new byte[blockSizeBytes];
	    int readNum, pos = 0;
	    while (pos < len)
	    {
	      // Get the current buffer-sized segment of input and output buffers
	    	readNum = Math.min(len - pos, blockSizeBytes);
	        System.arraycopy(data, pos, inBuf, 0, readNum);
	        java.util.Arrays.fill(inBuf, readNum, blockSizeBytes, (byte)0);
	      
	      if (encrypt)
	        xtsCipher.Cipher(inBuf, outBuf);
	      else
	        xtsCipher.InvCipher(inBuf, outBuf);

	      System.arraycopy(outBuf, 0, buf, pos, blockSizeBytes);
	      pos += blockSizeBytes;
	    }
	   
	    return buf;
	}
   
   public static int ReadInt32(SeekableInput stream, byte[] buf) throws IOException
   {
	  byte[] b = new byte[8];
      stream.read(b, 0, 4);
   	  return (((int)b[3]) << 24) | (((int)b[2] & 0xFF) << 16) | (((int)b[1] & 0xFF) << 8) | ((int)b[0] & 0xFF);
   }
   
   public static void WriteInt32(ByteOutput stream, int value) throws IOException
   {
      stream.write(BitConverter.GetBytes(value), 0, 4);   	   
   }
   
   public static String ReadUnicodeStringP4(SeekableInput stream) throws IOException
   {
      byte[] buf = new byte[4];
      int size = ReadInt32(stream, buf);
      if(size<0)
         throw new IOException("Invalid string length: "+size);
      buf = readBytes(stream, size);
      StringBuilder sb = new StringBuilder();
      for(int i = 0;i+1<buf.length;i+=2)
    	 sb.append((char)(((int)buf[i] & 0xFF) | ((int)buf[i+1]<<8)));
      int mod = size%4;
      if(mod!=0)//padding
    	  stream.seek(stream.getPosition()+4L-mod);
      return sb.toString();
   }
   
   private static byte[] readBytes(SeekableInput stream, int size) throws IOException
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, 4096));
      byte[] chunk = new byte[Math.min(size, 4096)];
      int remaining = size;
      while(remaining>0)
      {
         int n = stream.read(chunk, 0, Math.min(remaining, chunk.length));
         if(n<=0)
            break;
         out.write(chunk, 0, n);
         remaining -= n;
      }
      return out.toByteArray();
   }
   
   public static void WriteUnicodeStringP4(ByteOutput stream, String str) throws IOException
   {
	  char[] ch = str.toCharArray();
	  byte[] bytes = new byte[ch.length*2]; 
	  for(int i = 0;i<ch.length;++i)
	  {
		 bytes[i*2] = (byte)(ch[i]&0xFF);
		 bytes[i*2+1] = (byte)((ch[i]>>8)&0xFF);
	  }
	  
      int size = bytes.length;
   	  WriteInt32(stream, size);
      stream.write(bytes, 0, size);
      int mod = size%4;
      if(mod!=0)//padding
      {
    	  size = 4-mod;
    	  for(int i = 0;i<size;++i)
    		  stream.write(new byte[]{0}, 0, 1);
      }
   }
   
   public static String ReadUnicodeStringZero(SeekableInput stream) throws IOException
   {
	  StringBuilder sb = new StringBuilder();
      byte[] bytes = new byte[2];
      while(stream.read(bytes, 0, 2)>0)
      {
	      char ch = (char)(((int)bytes[0] & 0xFF)|(bytes[1]<<8));
	      if(ch==0)
	    	  break;
	      sb.append(ch);
      }
      return sb.toString();
   }
   
   public static void WriteUnicodeStringZero(ByteOutput stream, String str) throws IOException
   {
	  char[] ch = str.toCharArray();
	  byte[] bytes = new byte[ch.length*2]; 
      for(int i = 0;i<ch.length;++i)
      {
  	 	 bytes[i*2] = (byte)(ch[i]&0xFF);
  		 bytes[i*2+1] = (byte)((ch[i]>>8)&0xFF);
      }
      
      int min = str.length();
      stream.write(bytes, 0, bytes.length);//non-zero terminated
      if(min==0 || str.charAt(min-1)!=0)
    	  stream.write(new byte[]{0, 0}, 0, 2);
   }
}
