package app.graphics;

import app.core.ObjectInstance;

public interface ClientAnchor extends ObjectInstance
{
   /**
    * Must widen this anchor in place to take in ca, because ShapeRangeImpl ignores any result.
    */
   public void union(ClientAnchor ca);
}
