package ZI;

/**
 * A multi-line text field laid over a view, such as the in-cell editor. Sizes are in pixels;
 * min and max sizes are given by their edges.
 */
public interface D_2 extends E_2 {
    Object getNativeComponent();

    void setScale(int percent);

    void setSizer(G_2 sizer);

    void setAutoSize(boolean autoSize);

    java.awt.Dimension getPreferredSize();

    void setMinSize(int left, int top, int right, int bottom);

    void setMaxSize(int left, int top, int right, int bottom);

    void setBounds(int x, int y, int width, int height);

    boolean isFontChanged();
}
