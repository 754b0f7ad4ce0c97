package S;

/**
 * A drawing laid over a client; m_dgg is the drawing group it belongs to.
 */
public class II_2 {
    public Object m_dgg;
}
