/*
 * Declares what a pivot reads from its source: initialization, summary and field names, item
 * values, and date-time and bad-reference checks.
 */
package app.pivot;

import CI.AS;
import CI.R_2;

public interface PivotDataSource {
    void init(int _initMode, int _nameCount);

    R_2 getSummaryName();

    int getNameCount();

    R_2 getFieldName(int index);

    AS getItemValue(int item);

    boolean isDateTime(int item);

    boolean isBadRef();
}
