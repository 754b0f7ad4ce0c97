/*
 * Holds the data-label settings of a chart item: a type bit set, one of twelve shared EPosition
 * constants, and a separator string. Each setter stores its value and marks the matching EProperty
 * as defined, save copies only defined properties into a PI record, and load reconciles them with
 * one. setType validates before delegating to setTypeNoCheck, while load bypasses that validation.
 * Copying and creating new instances are unsupported.
 */
package B;

import CI.MC;

public class LI extends CI.MZ {

    /**
     * Keys passed to setDefineProp, isDefineProp and isUseProp; validateProperty accepts only keys
     * of this nested EProperty type.
     */
    public static final LI.EProperty eType = new LI.EProperty();
    public static final LI.EProperty ePosition = new LI.EProperty();
    public static final LI.EProperty eSeparator = new LI.EProperty();

    /**
     * The short values 0 to 11 match the cases in toPosition and are what save writes into the
     * record's position field.
     */
    public static final EPosition ePositionDefault = new EPosition((short)0);
    public static final EPosition ePositionOutside = new EPosition((short)1);
    public static final EPosition ePositionInside = new EPosition((short)2);
    public static final EPosition ePositionCenter = new EPosition((short)3);
    public static final EPosition ePositionAxis = new EPosition((short)4);
    public static final EPosition ePositionAbove = new EPosition((short)5);
    public static final EPosition ePositionBelow = new EPosition((short)6);
    public static final EPosition ePositionLeft = new EPosition((short)7);
    public static final EPosition ePositionRight = new EPosition((short)8);
    public static final EPosition ePositionAuto = new EPosition((short)9);
    public static final EPosition ePositionMoved = new EPosition((short)10);
    public static final EPosition ePositionStacked = new EPosition((short)11); 
    
    /**
     * Null until init assigns ePositionDefault; setPosition(EPosition) stores whatever it is given
     * without checking.
     */
    private EPosition position;
    private HZ dataSource;
    /**
     * Same object as the manager given to super; isValidType uses it to reach the chart.
     */
    private HZ owner;
    private int type;
    private String separator;

    public LI(HZ manager, HZ dataSource) {
        super(manager);
        this.dataSource = dataSource;
        owner = manager;
    }

    public CI.KB newInstance(CI.SI newOwner) {
        throw new UnsupportedOperationException();
    }

    public void copy(CI.X_2 thatClone, CI.SI referenceCList) {
        throw new UnsupportedOperationException();
    }

    public void init() {
        super.init();
        position = ePositionDefault;
    }

    public EPosition getPosition() {
        return position;
    }

    public String getSeparator() {
        return separator;
    }

    public int getType() {
        return type;
    }

    public void setPosition(EPosition position) {
        this.position = position;
        setDefineProp(ePosition, true);
    }

    public void setSeparator(String separator) {
        this.separator = separator;
        setDefineProp(eSeparator, true);
    }

    /**
     * Both checks must pass: first the range 0 to 31, then the chart-dependent bits in
     * isValidType. Either failure throws MC before anything is stored, so the previous type stays.
     */
    public void setType(int type) throws MC {
        if(!LZ.checkDataLabelType(type)) {
            throw new MC(); // illegal argument
        }
        if(!isValidType(type)) {
            throw new MC(); // illegal argument
        }
        setTypeNoCheck(type);
    }

    public void setPosition(short position) throws MC {
        setPosition(toPosition(position));
    }

    /**
     * Bit 8 also unlinks the value format from the data source, e.g. type 9 (8 plus 1) triggers it
     * while type 1 does not; clearing the bit later does not relink it.
     */
    public void setTypeNoCheck(int type) {
        this.type = type;
        setDefineProp(eType, true);
        if((this.type & 8) != 0) {
            dataSource.setValueFormatLinkedToDataSource(false);
        }
    }

    public void validateProperty(CI.LZ.EProperty property) throws MC {
        if(!(property instanceof LI.EProperty)) {
            throw new MC();
        }
    }

    /**
     * Out-of-range shorts such as 12 or -1 throw MC instead of returning a position.
     */
    protected EPosition toPosition(short position) throws MC {
        switch (position) {
            case 0:
                return ePositionDefault;
            case 1:
                return ePositionOutside;
            case 2:
                return ePositionInside;
            case 3:
                return ePositionCenter;
            case 4:
                return ePositionAxis;
            case 5:
                return ePositionAbove;
            case 6:
                return ePositionBelow;
            case 7:
                return ePositionLeft;
            case 8:
                return ePositionRight;
            case 9:
                return ePositionAuto;
            case 10:
                return ePositionMoved;
            case 11:
                return ePositionStacked;
            default:
                throw new MC();
        }
    }

    /**
     * Bit 16 is allowed only when the chart uses size values, and bit 8 only when the chart does
     * not use axes; e.g. type 24 sets both bits and needs both conditions.
     */
    private boolean isValidType(int type) {
        return ((type & 16) == 0 || owner.getChart().usesSizeValues()) && ((type & 8) == 0 || !owner.getChart().usesAxes());
    }

    /**
     * For each property already in use, it stays defined only if it was defined and equals the
     * record's value; otherwise the record's value is taken and marked defined. When the position
     * is not in use, a record position outside 0 to 11 makes toPosition throw MC after the type
     * has already been loaded.
     */
    void load(PI chartDataLabel) throws MC {

        if(isUseProp(eType)) {
            setDefineProp(eType, isDefineProp(eType) && type == chartDataLabel.m_sType);
        } else {
            setTypeNoCheck(chartDataLabel.m_sType);
        }
        if(isUseProp(ePosition)) {
            setDefineProp(ePosition, isDefineProp(ePosition) && position.getValue() == chartDataLabel.m_sPosition);
        } else {
            setPosition(toPosition(chartDataLabel.m_sPosition));
        }
        if(isUseProp(eSeparator)) {
            setDefineProp(eSeparator, isDefineProp(eSeparator) && chartDataLabel.equalsSeparator(separator));
        } else {
            setSeparator(chartDataLabel.m_separator);
        }
    }

    /**
     * Writes only defined properties; when a position is written and the record has a label, the
     * label's location is also updated through I(true).
     */
    void save(PI chartDataLabel) {
        if(isDefineProp(eType)) {
            chartDataLabel.m_sType = (short)type;
        }
        if(isDefineProp(ePosition)) {
            chartDataLabel.m_sPosition = position.getValue();
            if(chartDataLabel.I.hasLabel()) {
                chartDataLabel.I.getLabelImpl().m_location.I(true);
            }
        }
        if(isDefineProp(eSeparator)) {
            chartDataLabel.m_separator = separator;
        }
    }

    public static final class EPosition extends app.core.ErrorTypeBase {
        public EPosition(short value) {
            super(value);
        }
    }

    public static final class EProperty extends CI.LZ.EProperty {

        /**
         * Static, so one counter is shared by every EProperty instance and each call hands out the
         * next number across all of them.
         */
        private static int positionCounter = 0;

        public int getNextPosition() {
            return positionCounter++;
        }
    }
}
