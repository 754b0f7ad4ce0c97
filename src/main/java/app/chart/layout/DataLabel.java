package app.chart.layout;

import B.II_2;
import B.MZ;

public class DataLabel extends MZ {
  // Text of the label's own, as a file gives it; null when the label shows its parts.
  private String text;

  public DataLabel(II_2 chartmodel) {
    super(chartmodel);
  }

  protected DataLabel(DataLabel datalabel, CI.SI copycontext) {
    super(datalabel, copycontext);
  }

  /**
   * Copies go through the protected constructor so the copy context reaches ChartLabel.
   */
  public CI.KB createCopy(CI.SI copycontext) {
    return new DataLabel(this, copycontext);
  }

  public void copyFrom(CI.X_2 copyable, CI.SI copycontext) {
    text = ((DataLabel) copyable).text;
    super.copyFrom(copyable, copycontext);
  }

  /**
   * The parent is the label held by the owner.
   */
  protected MZ getParentLabel() {
    return getOwner().m_label;
  }

  public void appendText(String appendage) {
    if (appendage != null && appendage.length() > 0)
      text = text == null ? appendage : text + appendage;
  }

  public String getText() {
    return text;
  }
}
