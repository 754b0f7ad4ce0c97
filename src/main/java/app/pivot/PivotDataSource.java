package app.pivot;

import app.core.Cell;
import app.core.CharSegment;

/**
 * Supplies a summary name, indexed field names and per-item cell values.
 */
public interface PivotDataSource {
    void init(int _initMode, int _nameCount);

    CharSegment getSummaryName();

    int getNameCount();

    CharSegment getFieldName(int index);

    Cell getItemValue(int item);

    boolean isDateTime(int item);

    boolean isBadRef();
}
