package T;

import CI.E_2;
import CI.JD;
import CI.KB;
import CI.SI;
import CI.X_2;

/**
 * A validation rule that a cell format points to: the formula an entry must make true, and the
 * text to show when it does not.
 */
public class SL extends JD {
    public RZ m_formula;
    public String ruleText;
    // The rule's index in the book's table as a legacy file numbers it; -1 when it goes unused.
    private int legacyNewIndex;

    public SL() {}

    /** The rule's formula as text, as it reads at the cell; the rule belongs to no one sheet. */
    public String format(final UI book, final int row, final int col, final E_2 locale) {
        if (m_formula == null)
            return "";
        return book.getCalcEngine().unparse(m_formula, book, null, col, row, locale).toString();
    }

    public void setLegacyNewIndex(final int index) {
        legacyNewIndex = index;
    }

    public void setUnusedIndexFlag() {
        legacyNewIndex = -1;
    }

    public int getLegacyNewIndex() {
        return legacyNewIndex;
    }

    public boolean isUnusedIndexFlag() {
        return legacyNewIndex == -1;
    }

    public KB newInstance(final SI si) {
        return new SL();
    }

    public void copy(final X_2 source, final SI si) {
        final SL rule = (SL)source;
        m_formula = rule.m_formula == null ? null : rule.m_formula.clone(si);
        ruleText = rule.ruleText;
    }

    public boolean equals(final Object other) {
        if (!(other instanceof SL))
            return false;
        final SL rule = (SL)other;
        return (m_formula == null ? rule.m_formula == null : m_formula.equals(rule.m_formula))
                && (ruleText == null ? rule.ruleText == null : ruleText.equals(rule.ruleText));
    }

    public int hashCode() {
        return ruleText == null ? 0 : ruleText.hashCode();
    }
}
