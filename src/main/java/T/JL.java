package T;

import CI.LZ;
import CI.MZ;
import CI.SI;

/**
 * The validation group of a cell format: the rule formula that an entry must satisfy and the
 * text shown when it does not.
 */
public class JL extends MZ implements FL {
    private RZ ruleFormula;
    private String text;

    public JL(LZ owner) {
        super(owner);
    }

    protected JL(JL that, SI copyContext) {
        super(that, copyContext);
    }

    public void init() {
        super.init();
        ruleFormula = null;
        text = null;
    }

    public CI.KB newInstance(SI copyContext) {
        return new JL(this, copyContext);
    }

    public void copy(CI.X_2 source, SI copyContext) {
        JL that = (JL)source;
        ruleFormula = that.ruleFormula;
        text = that.text;
        super.copy(source, copyContext);
    }

    // The formula is kept as parsed for the cell at row, col, as the cells' rules keep it.
    public void setRule(RZ formula, int row, int col) {
        ruleFormula = formula;
        setDefineProp(eRule, true);
    }

    public RZ getRuleFormula() {
        return ruleFormula;
    }

    public String getText() {
        return text;
    }

    public void setText(String value) {
        text = value;
        setDefineProp(eText, true);
    }

    // Orders by the defined flags, then by whether the defined values are equal; 0 when they agree.
    public int compare(CI.X_2 other, SI copyContext) {
        JL that = (JL)other;
        int result = compare(eRule, ruleFormula, that, that.ruleFormula);
        return result != 0 ? result : compare(eText, text, that, that.text);
    }

    private int compare(LZ.EProperty property, Object value, JL that, Object otherValue) {
        boolean defined = isDefineProp(property);
        if (defined != that.isDefineProp(property)) {
            return defined ? 1 : -1;
        }
        if (!defined || (value == null ? otherValue == null : value.equals(otherValue))) {
            return 0;
        }
        return value == null ? -1 : 1;
    }

    public void validateProperty(LZ.EProperty property) throws CI.MC {
        if (property != eRule && property != eText) {
            throw new CI.MC();
        }
    }
}
