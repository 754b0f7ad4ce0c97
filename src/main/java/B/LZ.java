/*
 * Static helpers for chart settings: range checks that report whether a value is allowed,
 * adjustments of 3D elevation and rotation against limits chosen by chart type, and automatic
 * marker and palette choices that cycle through fixed tables by series index. Two small helpers
 * seed and read back minimum and maximum accumulators.
 */
package B;

public class LZ extends CI.JC implements SI, N.U_2 {

    /**
     * Read at series index modulo the length, so indexes wrap: with nine entries, index 10 reads
     * entry 1. A negative index gives a negative remainder and fails with
     * ArrayIndexOutOfBoundsException.
     */
    private static final byte[] markerAutoStyles = new byte[]{2, 1, 3, 4, 5, 8, 9, 6, 7};
    /**
     * Has 56 entries while the alternative table has 55, so the same series index wraps at
     * different points depending on which table getSeriesAutoPaletteIndex picks.
     */
    private static final byte[] paletteIndexes = new byte[]{24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 
                                                            39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 
                                                            54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 8, 9, 10, 11, 12, 13, 
                                                            14, 15, 16, 17, 18, 19, 20, 21, 22, 23};
    private static final byte[] altPaletteIndexes = new byte[]{32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 
                                                               46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 
                                                               60, 61, 62, 63, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 
                                                               20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31};
    /**
     * getCursor indexes this directly with no wrapping, so the cookie must be 0 to 7.
     */
    private static final short[] cursors = new short[]{8, 1, 2, 7, 3, 6, 5, 4};

    public static boolean checkAxisLengthRatio(int ratio) {
        return ratio >= 1 && ratio <= 100;
    }

    public static boolean checkTimeUnitAndInterval(short unit, int interval) {
        return unit >= 0 && unit <= 7 && interval >= 1 && interval <= 31999;
    }

    public static boolean checkCategoryScaleValue(int value) {
        return value >= 1 && value <= 31999;
    }

    public static boolean checkChartType(short type) {
        return type >= 0 && type <= 10;
    }

    public static boolean checkChartWizard(int flags) {
        return flags >= 0 && flags <= 268435455;
    }

    public static boolean checkEmptyValuesType(short type) {
        return type >= 0 && type <= 2;
    }

    public static boolean checkErrorBarType(short type) {
        return type >= 1 && type <= 4;
    }

    public static boolean checkLegendPlacement(short placement) {
        return placement >= 0 && placement <= 9 && placement != 7;
    }

    public static boolean checkBarGapRatio(int value) {
        return value >= -100 && value <= 100;
    }

    public static boolean checkDataLabelType(int type) {
        return type >= 0 && type <= 31;
    }

    public static boolean checkDataPointExplosion(int value) {
        return value >= -1 && value <= 32767;
    }

    /**
     * Passes the lower limit, the value and the upper limit for the chart type to M.Z_2.bound; for
     * type 6 those limits are 10 and 80, for type 4 they are 0 and 44.
     */
    public static int checkElevationBounds(int value, short chartType) {
        return M.Z_2.bound(get3DElevationLimit(true, chartType), value, get3DElevationLimit(false, chartType));
    }

    public static boolean checkExplosion(int value) {
        return value >= 0 && value <= 1000;
    }

    public static boolean checkLineWeight(int weight) {
        return weight >= 0 && weight <= 1440;
    }

    public static boolean checkMarkerSize(int size) {
        return size >= 40 && size <= 1440;
    }

    /**
     * When the lower limit exceeds the upper one, as with 315 and 44 for default types without
     * auto scaling, the allowed arc wraps through 0: a value from 0 to 180 such as 100 goes to
     * bound(0, value, 44), while others such as 200 go to bound(315, value, 360).
     */
    public static int checkRotationBounds(int value, short chartType, boolean autoScaling) {
        int min = get3DRotationLimit(true, chartType, autoScaling);
        int max = get3DRotationLimit(false, chartType, autoScaling);
        return min > max ? value >= 0 && value <= 180 ? M.Z_2.bound(0, value, max) : M.Z_2.bound(min, value, 360) : M.Z_2.bound(min, value, max);
    }

    public static boolean checkScaleType(short scaleType) {
        return scaleType >= 0 && scaleType <= 2;
    }

    public static boolean checkSelectionType(short selectionType) {
        return selectionType >= 0 && selectionType <= 23;
    }

    public static boolean checkSeriesYAxisIndex(int yAxisIndex) {
        return yAxisIndex >= 0 && yAxisIndex <= 99;
    }

    public static boolean checkTickLabelPosition(short offset) {
        return offset >= 0 && offset <= 3;
    }

    public static boolean checkTrendLineForecast(double forecast) {
        return forecast >= (double) 0;
    }

    public static boolean checkTrendLineOrder(int order) {
        return order >= 2 && order <= 6;
    }

    public static boolean checkTrendLineType(short type) {
        return type >= -1 && type <= 4;
    }

    public static boolean checkValidCombinationType(short type) {
        return type == 0 || type == 1 || type == 2 || type == 3;
    }

    public static boolean checkYAxisCount(int count) {
        return count >= 1 && count <= 100;
    }

    /**
     * Type 4 reuses the rotation limits without auto scaling, giving 0 to 44.
     */
    public static int get3DElevationLimit(boolean min, short chartType) {
        switch (chartType) {
            case 4:
                return get3DRotationLimit(min, chartType, false);
            case 6:
                return min ? 10 : 80;
            default:
                return min ? -90 : 90;
        }
    }

    /**
     * The 315 to 44 pair for default types without auto scaling has min above max, which
     * checkRotationBounds treats as a range wrapping through 0.
     */
    public static int get3DRotationLimit(boolean min, short chartType, boolean autoScaling) {
        switch (chartType) {

            case 4:
                return min ? 0 : 44;
            case 6:
                return min ? 0 : 360;
            default:
                return autoScaling ? min ? 0 : 360 : min ? 315 : 44;
        }
    }

    /**
     * Marker styles 4, 5 and 9 get -1 instead of a palette index; e.g. index 3 maps to style 4 and
     * gets -1, while index 2 maps to style 3 and gets alternative palette entry 34.
     */
    public static int getMarkerAutoBackground(int index) {
        switch (getMarkerAutoStyle(index)) {
            case 4:
            case 5:
            case 9:
                return -1;
            default:
                return getSeriesAutoPaletteIndex(index, true);
        }
    }

    public static int getMarkerAutoForeground(int index) {
        return getSeriesAutoPaletteIndex(index, true);
    }

    public static int getMarkerAutoSize() {
        return 100;
    }

    public static short getMarkerAutoStyle(int index) {
        return (short) markerAutoStyles[index % markerAutoStyles.length];
    }

    public static int getSeriesAutoPaletteIndex(int index, boolean region) {
        byte[] indexes = region ? altPaletteIndexes : paletteIndexes;
        return indexes[index % indexes.length];
    }

    public static short getCursor(int cookie) {
        return cursors[cookie];
    }

    /**
     * Pairs with initLimit: an accumulator started at positive or negative infinity and never
     * updated comes back as 0. NaN is not infinite and passes through unchanged.
     */
    public static double getCheckedLimit(double value) {
        return Double.isInfinite(value) ? (double) 0 : value;
    }

    public static double initLimit(boolean min) {
        return min ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
    }
}
