package P;

/**
 * A font run: the font used from position m_iPos on.
 */
public class II_2 {
    public T_2 m_font;
    public int m_iPos;
}
