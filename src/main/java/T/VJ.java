package T;

/**
 * The fill property that only cell formats have: the cell shows a pivot-range button.
 */
public interface VJ {
    P.R_2.EProperty ePivotRangeButton = new P.R_2.EProperty();
}
