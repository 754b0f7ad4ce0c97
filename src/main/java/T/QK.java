package T;

/**
 * A user-interface event handed to the host: an action (a mouse press) in a context (what it
 * asks the host to show) at a point of a view, for the control in the rectangle.
 */
public class QK {
    public static final short eActionLBtnDown = 1;
    public static final short eContextAutoFilterTopTen = 1;
    public static final short eContextAutoFilterCustom = 2;
    public static final ZI.L_2.EContext eContextSheetTabs = new ZI.L_2.EContext((short) 3);

    public final N.SI m_controller;
    public final short m_eAction;
    public final short m_eContext;
    public final int m_x;
    public final int m_y;
    public final P.QZ m_rect;
    // the filter column (or other item) the event is about
    public int m_iIndex;

    public QK(N.SI controller, short action, short context, int x, int y, P.QZ rect) {
        m_controller = controller;
        m_eAction = action;
        m_eContext = context;
        m_x = x;
        m_y = y;
        m_rect = rect;
    }
}
