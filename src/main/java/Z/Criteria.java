package Z;

import CI.AS;
import T.CalcValue;

/**
 * One condition as COUNTIF, SUMIF and the database functions take it: a value, or a text that
 * starts with =, &lt;&gt;, &lt;, &lt;=, &gt; or &gt;= followed by a value. Texts compare without
 * regard to case; with = and &lt;&gt; they may hold ? (one character) and * (any characters),
 * and ~ takes the next character as it is. An empty condition matches empty cells.
 */
public class Criteria {
    private final int m_op;
    private final CalcValue m_operand = new CalcValue();

    public Criteria(final CalcValue criteria) {
        int op = OpToken.eEQ;
        if (criteria.isText()) {
            String s = criteria.getTextValue();
            final String[] ops = {"<=", ">=", "<>", "<", ">", "="};
            final int[] ids = {OpToken.eLE, OpToken.eGE, OpToken.eNE, OpToken.eLT, OpToken.eGT, OpToken.eEQ};
            for (int i = 0; i < ops.length; i++)
                if (s.startsWith(ops[i])) {
                    op = ids[i];
                    s = s.substring(ops[i].length());
                    break;
                }
            final double d = Evaluator.parseNumber(s);
            if (!Double.isNaN(d))
                m_operand.setNumber(d);
            else if (s.equalsIgnoreCase("TRUE") || s.equalsIgnoreCase("FALSE"))
                m_operand.setLogical(s.equalsIgnoreCase("TRUE"));
            else if (s.length() > 0 || criteria.getTextValue().length() > 0 && op == OpToken.eEQ)
                m_operand.setText(s);
        }
        else
            m_operand.copy(criteria);
        m_op = op;
    }

    public boolean matches(final AS value) {
        final CalcValue v = new CalcValue();
        v.setValue(value);
        if (m_operand.isEmpty())
            return m_op == OpToken.eNE ? !v.isEmpty() : v.isEmpty();
        if (m_op == OpToken.eEQ || m_op == OpToken.eNE) {
            boolean equal;
            if (m_operand.isText() && v.isText())
                equal = wildcardMatch(m_operand.getTextValue(), v.getTextValue());
            else if (m_operand.isNumber() && v.isText())
                equal = Evaluator.parseNumber(v.getTextValue()) == m_operand.getNumber();
            else
                equal = !v.isEmpty() && v.isText() == m_operand.isText() && v.isLogical() == m_operand.isLogical()
                    && Evaluator.compare(v, m_operand) == 0;
            return equal == (m_op == OpToken.eEQ);
        }
        // ordering conditions only compare values of the same kind
        if (v.isEmpty() || v.isText() != m_operand.isText() || v.isLogical() != m_operand.isLogical())
            return false;
        final int c = Evaluator.compare(v, m_operand);
        switch (m_op) {
        case OpToken.eLT: return c < 0;
        case OpToken.eLE: return c <= 0;
        case OpToken.eGT: return c > 0;
        default: return c >= 0;
        }
    }

    static boolean wildcardMatch(final String pattern, final String text) {
        return java.util.regex.Pattern.compile(wildcardToRegex(pattern), java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL)
            .matcher(text).matches();
    }

    static String wildcardToRegex(final String pattern) {
        final StringBuilder b = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            final char c = pattern.charAt(i);
            if (c == '~' && i + 1 < pattern.length())
                b.append(java.util.regex.Pattern.quote(String.valueOf(pattern.charAt(++i))));
            else if (c == '*')
                b.append(".*");
            else if (c == '?')
                b.append('.');
            else
                b.append(java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        return b.toString();
    }
}
