/*
 * Supplies chart-related UI resource strings for a locale and hands out one HD per locale.
 * getResources first asks the LockableGroup for an object under resourceId, then, holding the lock
 * on the shared createLocalizedInstance object, looks for a stored instance, and only then creates
 * and stores one. The result is registered with the group so later lookups through that group stop
 * at the first step.
 */
package B;

import CI.Z;
import CI.CB;
import CI.DB;
import app.core.LocalizedResources;
import CI.FB;
import app.core.LockableGroup;

public class HD
  extends LocalizedResources
  implements LocalizedResources.UIClassGroup
{
  protected static final String[] resourceNames = { "rscSeriesFormat", "rscPointFormat", "rscPointValueFormat", "rscMoveFormat", "rscResizeFormat", "rscDataLabelFormat", "rscTrendLineFormat", "rscTrendLineTipFormat", "rscErrorBarsFormat", "rscChart", "", "rscChartTitle", "rscLegend", "rscLegendItem", "rscDataLabel", "rscDropLines", "rscSeriesLines", "rscHighLowLines", "rscMajorGridLines", "rscMinorGridLines", "rscDataLabelLines", "rscValueAxis", "rscCategoryAxis", "rscCategoryLabels", "rscSeriesAxis", "rscTimeAxis", "rscAxisTitle", "", "rscDownBars", "rscInvalidData", "", "rscLinear", "rscPolynomial", "rscExponential", "rscLogarithmic", "rscPower", "rscMovingAverage", "", "rscFloor", "rscWalls", "rscOther", "", "rscPTFieldData", "rscPTFieldPage", "rscPTFieldSeries", "rscUndoFormatChart", "rscUndoClear", "rscUndoAddTrendLine", "rscUndoRemoveTrendLine", "rscUndoUnExplode", "rscUndoChangePosition", "rscUndoAutoLayout", "rscUndoReset", "rscCustomText0", "rscCustomText1", "rscCustomText2", "rscCustomText3", "rscCustomText4", "rscCustomText5", "rscCustomText6", "rscCustomText7", "rscCustomText8", "rscCustomText9", "rscCustomText10", "rscCustomText11", "rscCustomXML0", "rscCustomXML1", "rscCustomXML2", "rscCustomXML3", "rscCustomXML4", "rscCustomXML5", "rscCustomXML6", "rscCustomXML7", "rscCustomXML8", "rscCustomXML9", "rscCustomXML10", "rscCustomXML11" };
  protected static final String[] emptyArray = new String[0];
  private static final String[] localeStrings = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
  /**
   * Computed once during class initialization. The same value goes to the superclass constructor
   * and keys the group lookup in getResources.
   */
  private static int resourceId = I();
  private static FB createLocalizedInstance = new FB(4);
  /**
   * Set lazily inside the synchronized block on the first creation attempt, then reused.
   */
  static Class resourcesClass;
  
  public String getResourceData(int index)
  {
    // A negative result from findIndex makes this return null instead of indexing the array.
    index = findIndex(index, 1073741824);
    return index >= 0 ? localeStrings[index] : null;
  }
  
  public HD()
  {
    super(resourceId);
  }
  
  public static HD getResources(LockableGroup ic)
  {
    // With no group the locale is 0, which the two-argument overload replaces with
    // CB.getDefault().
    return getResources(ic, ic != null ? ic.getUILocale() : 0);
  }
  
  public static HD getResources(LockableGroup ic, int lcid)
  {
    if (lcid == 0) {
      lcid = CB.getDefault();
    }
    Object unused = null;
    HD resources;
    // When this yields an object, the shared lock is never taken.
    DB contextObj = ic != null ? ic.getLocaleObj(resourceId, 0, lcid) : null;
    if (contextObj == null) {
      // Shared per-locale cache; falls back to the default resources if the localized class cannot be created
      synchronized (createLocalizedInstance)
      {
        DB cachedObj = createLocalizedInstance.get(0, lcid);
        if (cachedObj == null) {
          try
          {
            resources = (HD)Z.createLocalizedInstance(resourcesClass == null ? (resourcesClass = loadClass("")) : resourcesClass, lcid);
          }
          catch (Throwable e)
          {
            resources = new HD();
          }
          // Set before add, so even a fallback instance is stored with the requested locale.
          resources.m_lcidUI = lcid;
          createLocalizedInstance.add(resources);
        }
        else
        {
          resources = (HD)cachedObj;
        }
      }
      // Runs for both newly created and previously stored instances.
      if (ic != null) {
        ic.addLocaleObj(resources);
      }
    }
    else
    {
      resources = (HD)contextObj;
    }
    return resources;
  }
  
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // Wraps the checked exception in an unchecked error and keeps it as the cause.
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
    }
  }
}
