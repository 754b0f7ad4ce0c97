package app.chart.layout;

public class DataLabel extends ChartLabel {
  DataLabel(ChartModel chartmodel) {
    super(chartmodel);
  }

  protected DataLabel(DataLabel datalabel, CI.CopyContext copycontext) {
    super(datalabel, copycontext);
  }

  /**
   * Copies go through the protected constructor so the copy context reaches ChartLabel.
   */
  public CI.ObjectInstance createCopy(CI.CopyContext copycontext) {
    return new DataLabel(this, copycontext);
  }

  public void copyFrom(CI.Copyable copyable, CI.CopyContext copycontext) {
    super.copyFrom(copyable, copycontext);
  }

  /**
   * The parent is the label held by the owner.
   */
  ChartLabel getParentLabel() {
    return getOwner().m_label;
  }
}
