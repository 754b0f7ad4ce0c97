/*
 * Holds, for each LockableGroup, a fixed set of 48 patterns and 24 textures, each an NB built from
 * a numeric id, a UZ key and a stock index. getInstance returns the group's single instance, built
 * lazily through GroupLocal; its constructor fills both GC collections. Lookups go either by UZ
 * key, searching patterns before textures, or by stock index, where 0 to 23 select textures and
 * 196 to 243 select patterns. It also lends one reusable SI object per group.
 */
package S;

import app.core.GroupLocal;
import CI.GC;
import app.core.LockableGroup;
import CI.SI;
import CI.UZ;

public class S_2 {
   LockableGroup context;
   GC patterns;
   GC textures;
   /**
    * initialValue builds an S_2 for the group it is given, and getInstance reads every instance
    * through this.
    */
   private static GroupLocal instances = new GroupLocal() {
      protected Object initialValue(LockableGroup ic) {
         return new S_2(ic);
      }
   };
   SI nullCopyInfo;
   /**
    * Parallel to patternData: entry i of both arrays goes to pattern i, so both need exactly the
    * 48 entries that the loop in initialize reads.
    */
   private static int[] patternIds = new int[]{1073741824, 1073741830, 1073741836, 1073741842, 1073741848, 1073741854, 1073741860, 1073741866, 1073741825, 1073741831, 1073741837, 1073741843, 1073741849, 1073741855, 1073741861, 1073741867, 1073741826, 1073741832, 1073741838, 1073741844, 1073741850, 1073741856, 1073741862, 1073741868, 1073741827, 1073741833, 1073741839, 1073741845, 1073741851, 1073741857, 1073741863, 1073741869, 1073741828, 1073741834, 1073741840, 1073741846, 1073741852, 1073741858, 1073741864, 1073741870, 1073741829, 1073741835, 1073741841, 1073741847, 1073741853, 1073741859, 1073741865, 1073741871};
   private static UZ[] patternData = new UZ[]{new UZ(1575961316, 45602, 33507, 73, 60, 57, 107, 2, 187, 223, 95), new UZ(-1574573966, 58699, 7504, 41, 115, 112, 58, 34, 28, 77, 195), new UZ(1873618396, 35240, 64335, 193, 121, 173, 253, 121, 158, 64, 180), new UZ(-1643384668, 12745, 43654, 61, 60, 42, 182, 73, 216, 156, 85), new UZ(-45128924, 19793, 15994, 31, 146, 14, 240, 58, 173, 207, 140), new UZ(1860412000, 38653, 52344, 24, 214, 188, 102, 8, 151, 97, 235), new UZ(-1087253015, 4074, 9888, 83, 157, 159, 207, 240, 201, 21, 219), new UZ(-1118529412, 15895, 59552, 243, 248, 253, 204, 127, 140, 186, 230), new UZ(-59231335, 29729, 50006, 36, 206, 1, 160, 142, 100, 236, 187), new UZ(1550306983, 20435, 31216, 10, 157, 180, 173, 247, 69, 107, 145), new UZ(1598241190, 31081, 40194, 117, 235, 19, 209, 21, 85, 255, 238), new UZ(241894294, 54929, 14167, 132, 123, 212, 121, 51, 229, 84, 127), new UZ(-308653064, 63728, 30124, 137, 30, 237, 159, 163, 78, 92, 214), new UZ(329339845, 47948, 269, 177, 177, 162, 238, 25, 69, 193, 181), new UZ(213184937, 59328, 7038, 49, 62, 117, 80, 212, 193, 189, 44), new UZ(-529304895, 30437, 53698, 252, 151, 42, 150, 9, 34, 219, 154), new UZ(352806404, 13388, 49682, 179, 64, 49, 209, 242, 228, 129, 0), new UZ(-1308444949, 59951, 26473, 138, 126, 170, 104, 81, 152, 183, 89), new UZ(1568229422, 8126, 38239, 123, 96, 142, 64, 164, 237, 214, 85), new UZ(-395792884, 51999, 63806, 200, 193, 34, 186, 102, 91, 103, 210), new UZ(1707183715, 26201, 18472, 73, 33, 27, 62, 173, 161, 101, 64), new UZ(746660491, 23066, 40539, 249, 159, 3, 200, 68, 113, 48, 139), new UZ(160212546, 59264, 41100, 184, 157, 151, 75, 232, 94, 92, 221), new UZ(-296910625, 9255, 11513, 127, 44, 241, 210, 204, 71, 140, 140), new UZ(2011608209, 34322, 48407, 113, 214, 49, 14, 23, 118, 208, 38), new UZ(1182814584, 28670, 59874, 215, 226, 245, 74, 108, 47, 238, 73), new UZ(1666165301, 32239, 46510, 209, 131, 199, 37, 144, 52, 229, 1), new UZ(1841335791, 32830, 61279, 155, 236, 224, 122, 54, 59, 43, 220), new UZ(312528153, 61406, 5084, 129, 14, 78, 240, 12, 26, 24, 183), new UZ(-1597820123, 21190, 38651, 72, 77, 146, 59, 232, 227, 34, 134), new UZ(819810523, 50469, 12472, 234, 183, 162, 195, 111, 149, 39, 37), new UZ(1250642660, 21572, 9921, 43, 62, 241, 160, 76, 128, 66, 235), new UZ(-572387619, 49119, 40415, 88, 111, 241, 231, 242, 14, 185, 152), new UZ(204394039, 36713, 48850, 197, 223, 63, 251, 79, 107, 205, 185), new UZ(1640852348, 58432, 63055, 43, 6, 239, 56, 248, 197, 107, 148), new UZ(-1562560886, 40964, 54529, 240, 72, 115, 212, 160, 208, 23, 163), new UZ(-1650745, 24392, 42230, 19, 146, 197, 253, 8, 45, 238, 110), new UZ(-722205251, 43921, 24054, 6, 62, 194, 212, 209, 93, 70, 1), new UZ(266726868, 62702, 23342, 93, 45, 32, 61, 170, 39, 165, 62), new UZ(-1257713076, 25012, 23996, 48, 135, 151, 124, 165, 209, 231, 114), new UZ(311473663, 41265, 38162, 27, 235, 218, 1, 225, 164, 117, 38), new UZ(-1447824953, 59422, 41489, 186, 145, 43, 221, 7, 184, 46, 170), new UZ(843432996, 63492, 26291, 89, 95, 44, 228, 73, 150, 33, 41), new UZ(717434189, 7156, 25532, 155, 104, 231, 72, 195, 72, 159, 226), new UZ(-1116374583, 65408, 18715, 152, 211, 152, 113, 148, 16, 204, 1), new UZ(-1848109196, 1590, 56260, 74, 198, 34, 43, 122, 99, 97, 190), new UZ(1488479794, 12871, 4601, 46, 78, 229, 230, 176, 191, 169, 255), new UZ(264072509, 26450, 56543, 57, 5, 146, 253, 119, 74, 117, 179)};
   /**
    * Parallel to textureData in the same way, with 24 entries each.
    */
   private static int[] textureIds = new int[]{1073741891, 1073741892, 1073741893, 1073741894, 1073741895, 1073741896, 1073741897, 1073741898, 1073741883, 1073741884, 1073741887, 1073741888, 1073741889, 1073741890, 1073741899, 1073741900, 1073741901, 1073741902, 1073741885, 1073741886, 1073741879, 1073741880, 1073741881, 1073741882};
   private static UZ[] textureData = new UZ[]{new UZ(-986833859, 48585, 43000, 240, 94, 65, 192, 54, 78, 39, 217), new UZ(-777016090, 61497, 7988, 21, 33, 174, 192, 1, 248, 217, 102), new UZ(-34250930, 49292, 60042, 96, 156, 222, 60, 241, 42, 224, 56), new UZ(-1745929755, 26191, 30753, 249, 127, 139, 130, 34, 233, 187, 1), new UZ(1321392410, 17786, 4411, 217, 129, 58, 104, 151, 169, 235, 204), new UZ(387203280, 22157, 50973, 116, 61, 32, 204, 134, 208, 132, 176), new UZ(1877744063, 47207, 26136, 176, 77, 81, 223, 29, 214, 26, 60), new UZ(1348379443, 48127, 24113, 245, 21, 175, 59, 127, 151, 75, 95), new UZ(-349365159, 40978, 28245, 109, 153, 43, 200, 12, 217, 114, 147), new UZ(-220506563, 27225, 19692, 230, 206, 35, 61, 47, 156, 125, 62), new UZ(-551170859, 53464, 6930, 21, 94, 139, 113, 252, 97, 121, 220), new UZ(1616179486, 53208, 57532, 94, 73, 190, 41, 127, 81, 3, 75), new UZ(-926732011, 18485, 16290, 140, 213, 72, 84, 245, 226, 61, 149), new UZ(402242934, 43297, 52662, 13, 41, 78, 176, 192, 250, 243, 246), new UZ(308381430, 34238, 18811, 151, 37, 7, 110, 245, 137, 16, 131), new UZ(2106785153, 3656, 56375, 57, 226, 36, 150, 167, 7, 134, 19), new UZ(159666045, 41418, 25411, 242, 34, 117, 60, 138, 110, 209, 8), new UZ(2013937533, 12709, 11096, 155, 38, 92, 37, 42, 144, 205, 146), new UZ(1779180445, 64258, 5965, 122, 102, 13, 88, 139, 25, 250, 239), new UZ(1251508164, 4428, 62137, 199, 171, 120, 63, 158, 159, 204, 127), new UZ(-1545834085, 57377, 44522, 26, 104, 61, 59, 22, 154, 244, 173), new UZ(1584293674, 62157, 39165, 32, 108, 65, 84, 76, 25, 39, 2), new UZ(-1337550403, 17798, 44845, 81, 218, 155, 98, 245, 62, 135, 34), new UZ(-78713192, 42767, 56754, 97, 82, 173, 65, 128, 32, 199, 71)};
   // Cached Class object for NB, resolved lazily by name.
   static Class textureClass;

   private S_2(LockableGroup context) {
      this.context = context;
      this.initialize();
   }

   private void initialize() {
      // Both collections are typed with the NB class, which is resolved once by name and cached in
      // textureClass; the textures collection reuses the cached value.
      this.patterns = new GC(textureClass == null ? (textureClass = loadClass("S.NB")) : textureClass);
      // growSize(48) is called before slots 0 to 47 are set by position.
      this.patterns.growSize(48);

      for(int i = 0; i < 48; ++i) {
         // The last argument is the stock index: pattern i gets i + 196, so pattern 0 is 196 and
         // pattern 47 is 243, which matches isPatternIndex.
         this.patterns.setObject(i, new NB(this.context, patternIds[i], patternData[i], i + 196));
      }

      this.textures = new GC(textureClass == null ? (textureClass = loadClass("S.NB")) : textureClass);
      this.textures.growSize(24);

      for(int i = 0; i < 24; ++i) {
         // Textures take their own position as the stock index, 0 to 23, which matches
         // isTextureIndex.
         this.textures.setObject(i, new NB(this.context, textureIds[i], textureData[i], i));
      }
   }

   static S_2 getInstance(LockableGroup context) {
      return (S_2)instances.get(context);
   }

   /**
    * Each instance has only one SI. The first call creates it, and each later call resets and
    * returns the same object, so data a caller got from one call is reset by the next.
    */
   public final SI getNullCopyInfo() {
      if (this.nullCopyInfo == null) {
         this.nullCopyInfo = new SI();
         return this.nullCopyInfo;
      } else {
         this.nullCopyInfo.reset();
         return this.nullCopyInfo;
      }
   }

   /**
    * Added textures go into the same collection that the UZ lookup and getTexture(int) read.
    */
   public void addTexture(NB texture) {
      this.textures.makeNew(texture);
   }

   /**
    * Scans patterns first and returns the first one whose Z equals id; only if none matches are
    * textures scanned the same way. It returns null when neither holds the id, and a key present
    * in both resolves to the pattern.
    */
   public NB getTexture(UZ id) {
      int index = 0;

      while(true) {
         if (index < this.patterns.getSize()) {
            NB pattern = (NB)this.patterns.getObject(index);
            if (!pattern.Z.equals(id)) {
               ++index;
               continue;
            }

            return pattern;
         }

         index = 0;

         while(true) {
            if (index >= this.textures.getSize()) {
               return null;
            }

            NB texture = (NB)this.textures.getObject(index);
            if (texture.Z.equals(id)) {
               break;
            }

            ++index;
         }

         // Reads the match again by index; this is the same entry tested in the loop.
         NB found = (NB)this.textures.getObject(index);
         return found;
      }
   }

   /**
    * Uses a raw position in textures and does no range check of its own; for the stock textures
    * the position equals the stock index.
    */
   public NB getTexture(int index) {
      NB texture = (NB)this.textures.getObject(index);
      return texture;
   }

   /**
    * Takes a position from 0 to 47, not a stock index; getStockTexture subtracts 196 before
    * calling it.
    */
   public NB getPattern(int index) {
      NB pattern = (NB)this.patterns.getObject(index);
      return pattern;
   }

   /**
    * For example, 5 returns texture 5, 200 returns pattern 4, and 100 or -1 returns null.
    */
   public NB getStockTexture(int index) {
      if (this.isTextureIndex(index)) {
         return this.getTexture(index);
      } else {
         return this.isPatternIndex(index) ? this.getPattern(index - 196) : null;
      }
   }

   /**
    * Gives the position in patterns, not the stock index: a match at position 4 returns 4, whose
    * stock index is 200. It returns -1 when no pattern matches, and textures are not searched.
    */
   public int getPatternIndex(UZ id) {
      for(int i = 0; i < this.patterns.getSize(); ++i) {
         NB pattern = (NB)this.patterns.getObject(i);
         if (pattern.Z.equals(id)) {
            return i;
         }
      }

      return -1;
   }

   private boolean isPatternIndex(int index) {
      return index >= 196 && index <= 243;
   }

   private boolean isTextureIndex(int index) {
      return index >= 0 && index <= 23;
   }

   /**
    * A missing class is rethrown as a NoClassDefFoundError that carries the ClassNotFoundException
    * as its cause, so callers need no checked-exception handling.
    */
   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }
}
