/*
 * Declares a field-list view with change listeners and two flags, for enabled selection and a
 * showing field list; Factory has no members.
 */
package app.pivot;

import app.core.ChangeListener;

public interface PivotFieldListView {
    void addListener(ChangeListener listener);

    boolean isSelectionEnabled();

    void setSelectionEnabled(boolean selectionEnabled);

    boolean isShowingFieldList();

    void removeListener(ChangeListener listener);

    void setIsShowingFieldList(boolean isShowingFieldList);

    static class Factory {
    }
}
