package FI;

/**
 * One relationship of a package part: its target and type URI, and whether the target lies
 * outside the package.
 */
public class B_2
{
   private final String target;
   private final String type;
   private final boolean external;

   public B_2(String target, String type)
   {
      this(target, type, false);
   }

   public B_2(String target, String type, boolean external)
   {
      this.target = target;
      this.type = type;
      this.external = external;
   }

   public String getTarget()
   {
      return target;
   }

   public String getType()
   {
      return type;
   }

   public boolean IsExternal()
   {
      return external;
   }
}
