/*
 * Supplies the per-locale instance of this resource class and the strings kept for it.
 * getResources first asks the given group for an instance under classId and the locale. Failing
 * that, it looks in a static cache shared by all callers, creating an instance reflectively and
 * adding it to both the cache and the group. getResourceData turns a key into an index into
 * localeStrings. lockAndGetResources runs the same lookup while holding the group's lock.
 */
package A;

import CI.Z;
import CI.CB;
import CI.DB;
import app.core.LocalizedResources;
import CI.FB;
import app.core.LockableGroup;

public class I_2 extends LocalizedResources implements LocalizedResources.FeatureClassGroup
{
  
  /**
   * Holds 79 entries in four groups, matching localeStrings position by position, so an index
   * found for one array is valid in the other.
   */
  protected static final String[] resourceKeys =
  {
    "rsc5Percent", 
    "rsc10Percent", 
    "rsc20Percent", 
    "rsc25Percent", 
    "rsc30Percent", 
    "rsc40Percent", 
    "rsc50Percent", 
    "rsc60Percent", 
    "rsc70Percent", 
    "rsc75Percent", 
    "rsc80Percent", 
    "rsc90Percent", 
    
    
    "rscLightDownwardDiagonal", 
    "rscLightUpwardDiagonal", 
    "rscDarkDownwardDiagonal", 
    "rscDarkUpwardDiagonal", 
    "rscWideDownwardDiagonal", 
    "rscWideUpwardDiagonal", 
    "rscLightVertical", 
    "rscLightHorizontal", 
    "rscNarrowVertical", 
    "rscNarrowHorizontal", 
    "rscDarkVertical", 
    "rscDarkHorizontal", 
    "rscDashedDownwardDiagonal", 
    "rscDashedUpwardDiagonal", 
    "rscDashedHorizontal", 
    "rscDashedVertical", 
    "rscSmallConfetti", 
    "rscLargeConfetti", 
    "", 
    "", 
    "rscDiagonalBrick", 
    "rscHorizontalBrick", 
    "rscWeave", 
    "rscPlaid", 
    "rscDivot", 
    "rscDottedGrid", 
    "rscDottedDiamond", 
    "rscShingle", 
    "rscTrellis", 
    "rscSphere", 
    "rscSmallGrid", 
    "rscLargeGrid", 
    "rscSmallCheckerBoard", 
    "rscLargeCheckerBoard", 
    "rscOutlinedDiamond", 
    "rscSolidDiamond", 
    
    
    "rscAutoShapeName", 
    "rscRectangleName", 
    "rscOvalName", 
    "rscLineName", 
    "rscTextBoxName", 
    "rscGroupName", 
    "rscPictureName", 
    
    
    "rscNewsprint", 
    "rscRecycledPaper", 
    "rscParchment", 
    "rscStationery", 
    "rscGreenMarble", 
    "rscWhiteMarble", 
    "rscBrownMarble", 
    "rscGranite", 
    "rscBlueTissuePaper", 
    "rscPinkTissuePaper", 
    "rscPurpleMesh", 
    "rscBouquet", 
    "rscPapyrus", 
    "rscCanvas", 
    "rscDenim", 
    "",
    "rscWaterDroplets", 
    "",
    "rscFishFossil", 
    "",
    "", 
    "rscWalnut", 
    "",
    "rscMediumWood" 
  };
  /**
   * Shared zero-length array, so callers need not allocate a new empty one.
   */
  protected static final String[] noStrings = new String[0];
  private static final String[] localeStrings =
  {
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    
    
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    
    
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    
    
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "", 
    "" 
  };
  
  /**
   * Passed to the superclass constructor and used as the lookup key when asking a group for an
   * existing instance.
   */
  private static int classId = I();
  /**
   * Shared by every thread and used as the monitor below, so checking for a locale and adding a
   * new instance happen as one step.
   */
  private static FB localizedCache = new FB(4);
  /**
   * Set lazily the first time an instance is created, then reused for every later locale.
   */
  static Class resourcesClass;
  
  public String getResourceData(int key)
  {
    int localeKey = findIndex(key, 1073741824);
    // Any negative index yields null rather than an array access.
    return localeKey >= 0 ? localeStrings[localeKey] : null;
  }
  
  public I_2()
  {
    super(classId);
  }
  


  public static I_2 getResources(LockableGroup ic)
  {
    // A null group gives locale 0, which the two-argument overload replaces with CB.getDefault().
    return getResources(ic, ic != null ? ic.getUILocale() : 0);
  }
  


  public static I_2 getResources(LockableGroup ic, int lcid)
  {
    if (lcid == 0) {
      lcid = CB.getDefault();
    }
    
    DB rsrc = null;
    if (ic != null) {
      rsrc = ic.getLocaleObj(classId, 0, lcid);
    }
    
    I_2 i_2 = null;
    if (rsrc == null) {
      synchronized (localizedCache) {
        i_2 = (I_2)localizedCache.get(0, lcid);
        if (i_2 == null) {
          try {
            // Any Throwable, including the NoClassDefFoundError from loadClass, falls back to a
            // plain instance.
            i_2 = (I_2)Z.createLocalizedInstance(resourcesClass == null ? (resourcesClass = loadClass("")) : resourcesClass, lcid);
          }
          catch (Throwable ee) {
            i_2 = new I_2();
          }
          // The fallback instance is also cached, so later calls for this locale reuse it instead
          // of retrying creation.
          i_2.m_lcidUI = lcid;
          localizedCache.add(i_2);
        }
      }
      if (ic != null) {
        // Registered with the group so its next lookup returns this instance directly without
        // touching the shared cache.
        ic.addLocaleObj(i_2);
      }
    } else {
      i_2 = (I_2)rsrc;
    }
    return i_2;
  }
  



  public static I_2 lockAndGetResources(LockableGroup ic)
  {
    ic.getLock();
    // The group is dereferenced without a check, so it must not be null here.
    I_2 i18n = getResources(ic, ic.getUILocale());
    ic.releaseLock();
    return i18n;
  }
  
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // Wraps the checked exception as an unchecked error, keeping it as the cause, so the call
      // can sit inside the lazy field assignment above.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
}
