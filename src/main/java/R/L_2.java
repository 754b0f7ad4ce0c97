package R;

import K.D_2;
import K.ZZ;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import io.ByteOutput;

/**
 * Protects a package with the standard encryption (AES-128, SHA-1 key): writes EncryptionInfo,
 * EncryptedPackage and the data space streams that tell readers how the package is transformed.
 */
public class L_2
{
   private static final String providerName = "Microsoft Enhanced RSA and AES Cryptographic Provider";

   public void Encrypt(D_2 source, String password, ZZ storage) throws IOException
   {
      // As on reading, no password means the built-in default one.
      if (password == null)
      {
         password = "VelvetSweatshop";
      }
      SecureRandom random = new SecureRandom();
      byte[] salt = new byte[16];
      byte[] verifier = new byte[16];
      random.nextBytes(salt);
      random.nextBytes(verifier);
      byte[] key = CryptoUtil.CreateKey(password, salt, 16);
      BlockCipher cipher;
      byte[] verifierHash;
      try
      {
         cipher = new AesBlockCipher(key);
         verifierHash = MessageDigest.getInstance("SHA-1").digest(verifier);
      }
      catch (GeneralSecurityException e)
      {
         throw new IOException(e);
      }

      D_2 info = storage.createStream("EncryptionInfo", 18);
      CryptoUtil.WriteInt32(info, 0x00020003);
      CryptoUtil.WriteInt32(info, 0x24);
      CryptoUtil.WriteInt32(info, 32 + (providerName.length() + 1) * 2);
      CryptoUtil.WriteInt32(info, 0x24);
      CryptoUtil.WriteInt32(info, 0);
      CryptoUtil.WriteInt32(info, 0x660E);
      CryptoUtil.WriteInt32(info, 0x8004);
      CryptoUtil.WriteInt32(info, 128);
      CryptoUtil.WriteInt32(info, 0x18);
      CryptoUtil.WriteInt32(info, 0);
      CryptoUtil.WriteInt32(info, 0);
      CryptoUtil.WriteUnicodeStringZero(info, providerName);
      CryptoUtil.WriteInt32(info, salt.length);
      info.write(salt, 0, salt.length);
      byte[] encrypted = CryptoUtil.EncryptDecrypt(verifier, true, 16, cipher);
      info.write(encrypted, 0, encrypted.length);
      CryptoUtil.WriteInt32(info, verifierHash.length);
      encrypted = CryptoUtil.EncryptDecrypt(verifierHash, true, 16, cipher);
      info.write(encrypted, 0, encrypted.length);

      byte[] plain = source.toByteArray();
      D_2 pkg = storage.createStream("EncryptedPackage", 18);
      CryptoUtil.WriteInt32(pkg, plain.length);
      CryptoUtil.WriteInt32(pkg, 0);
      encrypted = CryptoUtil.EncryptDecrypt(plain, true, 16, cipher);
      pkg.write(encrypted, 0, encrypted.length);

      writeDataSpaces(storage.createStorage("\u0006DataSpaces", 18));
   }

   private static void writeDataSpaces(ZZ dataSpaces) throws IOException
   {
      D_2 version = dataSpaces.createStream("Version", 18);
      CryptoUtil.WriteUnicodeStringP4(version, "Microsoft.Container.DataSpaces");
      writeVersions(version);

      // One map entry: the EncryptedPackage stream belongs to the encryption data space.
      D_2 entry = new D_2((ByteOutput)null);
      CryptoUtil.WriteInt32(entry, 1);
      CryptoUtil.WriteInt32(entry, 0);
      CryptoUtil.WriteUnicodeStringP4(entry, "EncryptedPackage");
      CryptoUtil.WriteUnicodeStringP4(entry, "StrongEncryptionDataSpace");
      byte[] entryBytes = entry.toByteArray();
      D_2 map = dataSpaces.createStream("DataSpaceMap", 18);
      CryptoUtil.WriteInt32(map, 8);
      CryptoUtil.WriteInt32(map, 1);
      CryptoUtil.WriteInt32(map, entryBytes.length + 4);
      map.write(entryBytes, 0, entryBytes.length);

      D_2 space = dataSpaces.createStorage("DataSpaceInfo", 18).createStream("StrongEncryptionDataSpace", 18);
      CryptoUtil.WriteInt32(space, 8);
      CryptoUtil.WriteInt32(space, 1);
      CryptoUtil.WriteUnicodeStringP4(space, "StrongEncryptionTransform");

      String transformId = "{FF9A3F03-56EF-4613-BDD5-5A41C1D07246}";
      D_2 primary = dataSpaces.createStorage("TransformInfo", 18).createStorage("StrongEncryptionTransform", 18)
         .createStream("\u0006Primary", 18);
      // The length counts the bytes before the transform name: itself, the type and the id.
      CryptoUtil.WriteInt32(primary, 12 + transformId.length() * 2);
      CryptoUtil.WriteInt32(primary, 1);
      CryptoUtil.WriteUnicodeStringP4(primary, transformId);
      CryptoUtil.WriteUnicodeStringP4(primary, "Microsoft.Container.EncryptionTransform");
      writeVersions(primary);
      CryptoUtil.WriteInt32(primary, 0);
      CryptoUtil.WriteInt32(primary, 0);
      CryptoUtil.WriteInt32(primary, 0);
      CryptoUtil.WriteInt32(primary, 4);
   }

   // Reader, updater and writer versions, each 1.0.
   private static void writeVersions(D_2 stream) throws IOException
   {
      CryptoUtil.WriteInt32(stream, 1);
      CryptoUtil.WriteInt32(stream, 1);
      CryptoUtil.WriteInt32(stream, 1);
   }
}
