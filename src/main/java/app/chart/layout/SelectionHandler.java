package app.chart.layout;

import B.ND;

/**
 * Keeps a chart view's selection across a change of painter: the selection's type and API
 * parameters are saved before painting and selected again afterwards.
 */
public class SelectionHandler {
  private short type;
  private final int[] params = new int[4];
  private boolean forceUpdate;

  // Starts over for a new paint.
  void updateFromHost() {
    forceUpdate = false;
    type = 0;
  }

  void saveSelection(ND selection) {
    type = selection.getCurSelectedType();
    java.util.Arrays.fill(params, 0);
    selection.getAPISelectionParams(params);
  }

  // Selects the saved part again when the selection was lost, or always when forced.
  void restoreSelection(ND selection) {
    if (type != 0 && (forceUpdate || selection.getCurSelectedType() != type))
      selection.select(type, params);
  }

  void setForceUpdate(boolean forceUpdate) {
    this.forceUpdate = forceUpdate;
  }
}
