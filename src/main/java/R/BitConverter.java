package R;

public class BitConverter
{
   /** The four bytes of value, least significant first. */
   public static byte[] GetBytes(int value)
   {
      return new byte[]{(byte)value, (byte)(value>>8), (byte)(value>>16), (byte)(value>>24)};
   }
}
