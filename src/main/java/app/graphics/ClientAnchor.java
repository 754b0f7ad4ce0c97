/*
 * Declares an anchor that can be widened by merging another anchor into it.
 */
package app.graphics;

import CI.KB;

public interface ClientAnchor extends KB
{
   public void union(ClientAnchor ca);
}
