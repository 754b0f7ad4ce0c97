package W;

import CI.UF;

import T.RG;

/**
 * A class which allows copying of conditional format entries
 */
public class PS extends WJ
{
  /**
   * The source range to which this format rule applies
   */
  private final RG range;

  /**
   * Constructor
   * 
   * @param sr the range becoming conditionally formatted
   */
  public PS(RG sr)
  {
    super(sr);
    range = sr;
  }

  /**
   * Creates a copy for the destination sheet, falling back to the
   * superclass when the range has no range copy there.
   */

  public CI.KB createCopy(CI.SI ws)
  {
    // getDstCopy may return something other than an RG for this sheet; only an RG result gets a
    // fresh PS, anything else is copied by the superclass.
    UF r = range.getDstCopy(ws);
    return (r instanceof RG) ? (CI.KB) (new PS((RG)r)) : super.createCopy(ws);
  }

  /**
   * Writes this object out.
   */

  public void copyFrom(CI.X_2 data, CI.SI ws)
  {
    super.copyFrom(data, ws);
  }

  /**
   * Rebuilds the areas of the range from the rules
   */
  public final void updateSSRange()
  {
    HS helper = Z();
    
    RG sr = range;
    // Areas and the extra range are cleared first so the loop rebuilds them only from the current
    // rules, not on top of stale areas.
    sr.clearAreas();
    sr.getExtraRange().clear();

    // getRuleCount is read on each pass, so zero rules leaves the range with no areas.
    for (int i = 0 ; i < getRuleCount() ; i++)
      {
        helper.collect(getRule(i), sr, sr.getExtraRange());
      }

    // Hooks are checked once after every rule has been applied, then the helper is finished.
    sr.checkHooks();
    helper.reset();
  }

}
