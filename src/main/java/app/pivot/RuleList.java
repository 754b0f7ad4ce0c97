/*
 * Keeps an ordered list of CS rules and answers which rule applies where. findRelevant,
 * findPrevious and replaceMatching scan from the end, so the last match wins. Deleting loops also
 * run backwards, so removing index i never shifts an element still to be visited.
 * LastRelevantEvaluator reads the enclosing list directly and holds only its XF context.
 */
package app.pivot;

import W.CS;
import W.OJ;
import W.SD;
import W.CB;
import CI.SI;
import CI.X_2;
import CI.FJ;
import CI.JD;
import CI.KB;

import app.util.IteratorUtil;

import java.util.Iterator;

public class RuleList extends FJ {
    private final CS.Array rules;

    public RuleList() {
        this.rules = new CS.Array();
    }

    public KB newInstance(SI ctx) {
        return new RuleList();
    }

    public void clear() {
        super.clear();
        this.rules.clear();
    }

    protected void copyFrom(X_2 cp, SI ctx) {
        RuleList rl = (RuleList) cp;

        this.rules.copy(rl.rules, ctx);
    }

    /**
     * cs1 is always appended; any existing rules it supersedes are deleted first, so cs1 ends up
     * last.
     */
    public void addIfNotSuperseded(CS cs1) {
        for (int i = this.rules.getSize(); i-- > 0; ) {
            CS cs2 = this.rules.getRule(i);

            if (cs1.supersedes(cs2)) {
                this.rules.delete(i, 1);
            }
        }
        this.rules.add(cs1);
    }

    /**
     * Only the last matching rule is replaced, in place; with no match the list is unchanged.
     */
    protected void replaceMatching(CS rule) throws PivotCalcException {
        int rules = getCount();

        for (int i = rules - 1; i >= 0; i--) {
            CS rul = getItem(i);
            if (rul.matches(rule)) {
                this.rules.setObject(i, rule);
                break;
            }
        }
    }

    /**
     * Compares by identity and removes only the last occurrence found.
     */
    public void removeItem(CS cs) {
        int i = this.rules.getSize();
        while (i-- > 0) {
            if (this.rules.getRule(i) == cs) {
                this.rules.delete(i, 1);
                break;
            }
        }
    }

    /**
     * Removes every rule that refersTo the field and item, not just the first.
     */
    protected void removeMatching(CB field, PivotItem2 item) {
        int count = getCount();

        for (int i = count; i-- > 0; ) {
            CS cs = getItem(i);
            if (cs.refersTo(field, item)) {
                this.rules.delete(i, 1);
            }
        }
    }

    public void updateAll() {
        int i = getCount();
        while (i-- > 0)
            getItem(i).update();
    }

    void removeEmpty() {
        int i = getCount();
        while (i-- > 0)
            if (getItem(i).isEmpty())
                this.rules.delete(i, 1);
    }

    public void moveItem(int from, int to) {
        CS item = this.rules.getRule(from);

        this.rules.move(to, from, 1);
        this.rules.setObject(to, item);
    }

    protected Iterator getFieldItems(CB qf) {
        final CB targetField = qf;
        IteratorUtil.Selector test = new IteratorUtil.Selector() {
            public boolean select(Object item) {
                try {
                    // A rule is selected by field identity, not equality; a rule whose getField
                    // throws is skipped rather than ending the iteration.
                    return ((CS) item).getField() == targetField;
                } catch (Exception ex) {
                }
                return false;
            }
        };
        return IteratorUtil.select(this.rules.iterator(), test);
    }

    public int getCount() {
        return this.rules.getSize();
    }

    public CS getItem(int position) {
        return this.rules.getRule(position);
    }

    public final class LastRelevantEvaluator extends JD {
        private W.XF context;

        public LastRelevantEvaluator(W.XF context) {
            this.context = context;
        }

        /**
         * Returns the last rule relevant at the cell, or null when there is none.
         */
        CS findRelevant(int row, int col) {
            int count = RuleList.this.getCount();

            for (int i = count; i-- > 0; ) {
                CS cs = RuleList.this.getItem(i);

                if (cs.isRelevantAt(this.context, row, col)) {
                    return cs;
                }
            }

            return null;
        }

        /**
         * Scans forward and stops at the first relevant rule; the result is true when the scan
         * stopped before the end.
         */
        boolean hasRelevant(OJ ranges, SD.Record record, int count) {
            int i = 0;
            while (i < RuleList.this.getCount() && !RuleList.this.getItem(i).isRelevantFor(ranges, record, count)) {
                i++;
            }
            return i != RuleList.this.getCount();
        }

        /**
         * Same search as replaceMatching, but it returns the last matching rule, or null, without
         * changing the list.
         */
        public CS findPrevious(CS rule) {
            int i = RuleList.this.getCount() - 1;
            while (i >= 0) {
                CS another = RuleList.this.getItem(i);
                if ((another.matches(rule)))
                    return another;
                i--;
            }
            return null;
        }
    }
}
