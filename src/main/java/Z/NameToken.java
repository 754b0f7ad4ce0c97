package Z;

import CI.SI;
import app.shape.Worksheet;

/**
 * A defined name (0x23). The name is kept as text and looked up when the formula is evaluated, so
 * a name defined, renamed or deleted later is found as it is then. m_sheet is set when the text
 * qualified the name with a sheet.
 */
public class NameToken extends TC {
    public String m_name;
    public Worksheet m_sheet;
    /** The name the text was last found as; null while it is not defined. */
    public T.XD m_definedName;

    public NameToken(final String name, final Worksheet sheet) {
        super(0x23);
        m_name = name;
        m_sheet = sheet;
    }

    public TC copy(final SI context) {
        final NameToken t = new NameToken(m_name, (Worksheet)CI.JC.getDstCopy(m_sheet, context));
        t.m_definedName = (T.XD)CI.JC.getDstCopy(m_definedName, context);
        return t;
    }

    public boolean same(final TC other) {
        return other instanceof NameToken && ((NameToken)other).m_name.equalsIgnoreCase(m_name) && ((NameToken)other).m_sheet == m_sheet;
    }
}
