/*
 * Holds how text is laid out: its horizontal and vertical alignment, its wrapping and ellipsis
 * flags, its orientation and its reading order. newInstance makes a QI with default values, and
 * copy then takes all eleven fields from another QI. equals compares the same eleven fields.
 * isOrientationRightAngle uses the orientation type and value to tell right-angle text from
 * slanted text.
 */
package P;

import CI.JD;
import CI.KB;
import CI.SI;
import CI.X_2;

/**
 * Text layout style. Horizontal alignment: 1 left, 2 centre, 3 right (anything else is left).
 * Vertical alignment: 0 top, 1 centre, 2 bottom. Orientation types 0 to 3 are horizontal,
 * stacked, up and down; any other type turns the text by the orientation value in degrees.
 */
public class QI extends JD {
    /**
     * A new style starts left-aligned and at the top, and all of its flags start false.
     */
    private int horizontalAlignment = 1;
    private int verticalAlignment = 0;
    private boolean wordWrap;
    private boolean characterWrap;
    private boolean ellipses;
    private boolean topLineAdjustment;
    private boolean textWidthKludge;
    private boolean orientationAuto;
    private int orientationType;
    private int orientationValue;
    private int readingOrder;

    /**
     * The new QI has default values and takes nothing from this one; call copy to fill it.
     */
    public KB newInstance(SI si) {
        return new QI();
    }

    public void copy(X_2 source, SI si) {
        // The cast means source must be a QI, and any other type throws ClassCastException. No
        // field is shared, because all eleven are primitive values.
        QI other = (QI) source;
        this.horizontalAlignment = other.horizontalAlignment;
        this.verticalAlignment = other.verticalAlignment;
        this.wordWrap = other.wordWrap;
        this.characterWrap = other.characterWrap;
        this.ellipses = other.ellipses;
        this.topLineAdjustment = other.topLineAdjustment;
        this.textWidthKludge = other.textWidthKludge;
        this.orientationAuto = other.orientationAuto;
        this.orientationType = other.orientationType;
        this.orientationValue = other.orientationValue;
        this.readingOrder = other.readingOrder;
    }

    /**
     * A null argument returns false. Two styles are equal only when all eleven fields match, so a
     * field added to the class has to be added here and in copy.
     */
    public boolean equals(QI other) {
        return other != null && this.horizontalAlignment == other.horizontalAlignment
            && this.verticalAlignment == other.verticalAlignment && this.wordWrap == other.wordWrap
            && this.characterWrap == other.characterWrap && this.ellipses == other.ellipses
            && this.topLineAdjustment == other.topLineAdjustment && this.textWidthKludge == other.textWidthKludge
            && this.orientationAuto == other.orientationAuto && this.orientationType == other.orientationType
            && this.orientationValue == other.orientationValue && this.readingOrder == other.readingOrder;
    }

    public int getHorizontalAlignment() {
        return this.horizontalAlignment;
    }

    public void setHorizontalAlignment(int alignment) {
        this.horizontalAlignment = alignment;
    }

    public int getVerticalAlignment() {
        return this.verticalAlignment;
    }

    public void setVerticalAlignment(int alignment) {
        this.verticalAlignment = alignment;
    }

    public boolean isWordWrap() {
        return this.wordWrap;
    }

    public void setWordWrap(boolean wordWrap) {
        this.wordWrap = wordWrap;
    }

    public void setCharacterWrap(boolean characterWrap) {
        this.characterWrap = characterWrap;
    }

    public void setEllipses(boolean ellipses) {
        this.ellipses = ellipses;
    }

    public void setTopLineAdjustment(boolean topLineAdjustment) {
        this.topLineAdjustment = topLineAdjustment;
    }

    public void setTextWidthKludge(boolean textWidthKludge) {
        this.textWidthKludge = textWidthKludge;
    }

    public boolean isOrientationAuto() {
        return this.orientationAuto;
    }

    public void setOrientationAuto(boolean orientationAuto) {
        this.orientationAuto = orientationAuto;
    }

    public int getOrientationType() {
        return this.orientationType;
    }

    public void setOrientationType(int orientationType) {
        this.orientationType = orientationType;
    }

    /**
     * The degrees are stored as given, with no range check; isOrientationRightAngle reads them
     * only when the orientation type is outside 0 to 3.
     */
    public void setOrientationValue(int degrees) {
        this.orientationValue = degrees;
    }

    public void setReadingOrder(int readingOrder) {
        this.readingOrder = readingOrder;
    }

    /**
     * Whether the text runs along or across the lines, not at a slant.
     */
    public boolean isOrientationRightAngle() {
        // Types 0 to 3 count as right-angle whatever the stored value is.
        if (this.orientationType >= 0 && this.orientationType <= 3) {
            return true;
        }
        // Java's remainder takes the sign of the dividend, so -90 and 180 both give 0 and return
        // true, while 45 gives 45 and returns false.
        return this.orientationValue % 90 == 0;
    }
}
