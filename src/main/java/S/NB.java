package S;

import CI.UZ;
import app.core.LockableGroup;

/**
 * A fill texture or pattern: its GUID (Z), the resource id of its name and its stock index.
 */
public class NB {
   public final UZ Z;
   final int rscId;
   final int stockIndex;

   NB(LockableGroup context, int rscId, UZ guid, int stockIndex) {
      this.rscId = rscId;
      this.Z = guid;
      this.stockIndex = stockIndex;
   }
}
