package T;

/**
 * A package entry kept as raw bytes, such as the VBA project, to be written back unchanged.
 */
public class ZipArchiveItem
{
   private final String name;
   private final byte[] data;

   public ZipArchiveItem(String name, byte[] data)
   {
      this.name = name;
      this.data = data;
   }

   public String getName()
   {
      return name;
   }

   public byte[] getData()
   {
      return data;
   }
}
