package R;

import K.D_2;
import K.ZZ;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Opens a package protected with the standard (AES) encryption: reads the EncryptionInfo
 * stream, checks a password against its verifier and decrypts the EncryptedPackage stream.
 */
public class K_2
{
   private ZZ storage;
   private int keySize;
   private byte[] salt;
   private byte[] encryptedVerifier;
   private byte[] encryptedVerifierHash;
   private BlockCipher cipher;

   public void Initialize(ZZ storage) throws IOException
   {
      this.storage = storage;
      D_2 info = storage.openStream("EncryptionInfo", 16);
      byte[] buf = new byte[4];
      int version = CryptoUtil.ReadInt32(info, buf);
      int major = version & 0xFFFF;
      int minor = version >>> 16;
      if (minor != 2 || major < 2 || major > 4)
      {
         throw new IOException("Unsupported encryption version " + major + "." + minor);
      }
      CryptoUtil.ReadInt32(info, buf);
      int headerSize = CryptoUtil.ReadInt32(info, buf);
      long headerStart = info.getPosition();
      CryptoUtil.ReadInt32(info, buf);
      CryptoUtil.ReadInt32(info, buf);
      CryptoUtil.ReadInt32(info, buf);
      CryptoUtil.ReadInt32(info, buf);
      keySize = CryptoUtil.ReadInt32(info, buf);
      // The rest of the header is the provider type, two reserved words and the provider name.
      info.seek(headerStart + headerSize);
      int saltSize = CryptoUtil.ReadInt32(info, buf);
      salt = read(info, saltSize);
      encryptedVerifier = read(info, 16);
      CryptoUtil.ReadInt32(info, buf);
      encryptedVerifierHash = read(info, 32);
   }

   private static byte[] read(D_2 stream, int size) throws IOException
   {
      byte[] data = new byte[size];
      if (stream.read(data, 0, size) != size)
      {
         throw new IOException("EncryptionInfo is too short");
      }
      return data;
   }

   /** Derives the key from the password and checks it: SHA-1 of the verifier against its hash. */
   public boolean CheckPassword(String password) throws IOException
   {
      byte[] key = CryptoUtil.CreateKey(password, salt, keySize / 8);
      try
      {
         cipher = new AesBlockCipher(key);
         byte[] verifier = CryptoUtil.EncryptDecrypt(encryptedVerifier, false, 16, cipher);
         byte[] hash = CryptoUtil.EncryptDecrypt(encryptedVerifierHash, false, 16, cipher);
         byte[] expected = MessageDigest.getInstance("SHA-1").digest(verifier);
         return Arrays.equals(expected, Arrays.copyOf(hash, expected.length));
      }
      catch (GeneralSecurityException e)
      {
         throw new IOException(e);
      }
   }

   /** The plain package: the stream starts with its plain size, then the encrypted blocks. */
   public ByteArrayOutputStream Decrypt() throws IOException
   {
      D_2 pkg = storage.openStream("EncryptedPackage", 16);
      byte[] buf = new byte[4];
      long size = (CryptoUtil.ReadInt32(pkg, buf) & 0xFFFFFFFFL) | ((long)CryptoUtil.ReadInt32(pkg, buf) << 32);
      byte[] data = new byte[(int)(pkg.getSize() - 8)];
      pkg.read(data, 0, data.length);
      byte[] plain = CryptoUtil.EncryptDecrypt(data, false, 16, cipher);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      out.write(plain, 0, (int)Math.min(size, plain.length));
      return out;
   }
}
