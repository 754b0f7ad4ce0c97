package app.pivot;

import W.CB;
import CI.SI;
import CI.X_2;
import CI.FJ;
import CI.JD;
import CI.KB;

import app.util.Iterators;

import java.util.Iterator;

/**
 * Ordered list of pivot rules. In the lookups below, the last matching or relevant rule takes
 * precedence.
 */
public class RuleList extends FJ {
    private final PivotRule.Array rules;

    protected RuleList() {
        this.rules = new PivotRule.Array();
    }

    protected KB newInstance(SI ctx) {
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
     * Removes every existing rule that the new one supersedes, then always appends it. Scanning
     * from the end keeps a deletion from shifting rules not yet visited.
     */
    protected void addIfNotSuperseded(PivotRule cs1) {
        for (int i = this.rules.getSize(); i-- > 0; ) {
            PivotRule cs2 = this.rules.getRule(i);

            if (cs1.supersedes(cs2)) {
                this.rules.delete(i, 1);
            }
        }
        this.rules.add(cs1);
    }

    /**
     * Only the last matching rule is replaced. With no match the list stays unchanged and the rule
     * is not added.
     */
    protected void replaceMatching(PivotRule rule) throws PivotCalcException {
        int rules = getCount();

        for (int i = rules - 1; i >= 0; i--) {
            PivotRule rul = getItem(i);
            if (rul.matches(rule)) {
                this.rules.setObject(i, rule);
                break;
            }
        }
    }

    /**
     * Matches by identity and removes only the last occurrence.
     */
    void removeItem(PivotRule cs) {
        int i = this.rules.getSize();
        while (i-- > 0) {
            if (this.rules.getRule(i) == cs) {
                this.rules.delete(i, 1);
                break;
            }
        }
    }

    /**
     * Removes every rule that refers to the field and item, scanning backwards so indices stay
     * valid.
     */
    protected void removeMatching(CB field, PivotItem2 item) {
        int count = getCount();

        for (int i = count; i-- > 0; ) {
            PivotRule cs = getItem(i);
            if (cs.refersTo(field, item)) {
                this.rules.delete(i, 1);
            }
        }
    }

    protected void updateAll() {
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

    /**
     * The rule is read before the move and stored at the target index afterwards.
     */
    protected void moveItem(int from, int to) {
        PivotRule item = this.rules.getRule(from);

        this.rules.move(to, from, 1);
        this.rules.setObject(to, item);
    }

    /**
     * Lazily filters by identity of each rule's field. A rule whose getField throws counts as not
     * matching.
     */
    protected Iterator getFieldItems(CB qf) {
        final CB targetField = qf;
        Iterators.Selector test = new Iterators.Selector() {
            public boolean select(Object item) {
                try {
                    return ((PivotRule) item).getField() == targetField;
                } catch (Exception ex) {
                }
                return false;
            }
        };
        return Iterators.select(this.rules.iterator(), test);
    }

    int getCount() {
        return this.rules.getSize();
    }

    PivotRule getItem(int position) {
        return this.rules.getRule(position);
    }

    final class LastRelevantEvaluator extends JD {
        private W.XF context;

        LastRelevantEvaluator(W.XF context) {
            this.context = context;
        }

        /**
         * Scans from the end so a later rule wins. Returns null when no rule is relevant at that
         * cell.
         */
        PivotRule findRelevant(int row, int col) {
            int count = RuleList.this.getCount();

            for (int i = count; i-- > 0; ) {
                PivotRule cs = RuleList.this.getItem(i);

                if (cs.isRelevantAt(this.context, row, col)) {
                    return cs;
                }
            }

            return null;
        }

        /**
         * True when at least one rule is relevant. The scan stops at the first one found.
         */
        boolean hasRelevant(PivotAreaImpl ranges, LineItem.Record record, int count) {
            int i = 0;
            while (i < RuleList.this.getCount() && !RuleList.this.getItem(i).isRelevantFor(ranges, record, count)) {
                i++;
            }
            return i != RuleList.this.getCount();
        }

        /**
         * Returns the last rule that matches, or null.
         */
        PivotRule findPrevious(PivotRule rule) {
            int i = RuleList.this.getCount() - 1;
            while (i >= 0) {
                PivotRule another = RuleList.this.getItem(i);
                if ((another.matches(rule)))
                    return another;
                i--;
            }
            return null;
        }
    }
}
