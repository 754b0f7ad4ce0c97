package B;

import app.core.ResourceException;

/**
 * A part of a chart that can be selected: it says what it is, where it is and how it is
 * formatted, and may be deleted or dragged.
 */
public interface LD
{
    void delete();

    void getAPISelectionParams(int[] params);

    void getSelectionRgn(P.TZ region);

    HZ getSelectedFormat();

    Object getSelectedItem();

    String getSelectedTip();

    short getSelectedType();

    boolean isSelectionDraggable();

    boolean isSelectionPaintable();

    void setSelectedFormat(HZ format) throws ResourceException;

    ZZ createSelectionDraggable(YC tracker);
}
