package B;

import ZI.L_2;

/**
 * A mouse action over a chart; eContextChart is the context chart trackers work in.
 */
public class GF extends L_2
{
    public static final short eContextChart = 1;

    GF(YC tracker, L_2.EAction action)
    {
        super(tracker, action);
    }

    // A double click ends the selections still pending on the chart.
    public boolean perform()
    {
        if (action != eDoubleClick)
            return false;
        ((YC) tracker).selectionInfo().cancelPendingSelections();
        return true;
    }
}
