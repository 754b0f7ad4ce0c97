package ZI;

import com.selnotia.BaseComponent;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

/**
 * The Swing panel a component shows its view in. The component paints it, lays it out and gets
 * its input; the text fields of the view are laid over it as children.
 */
public class S_2 extends javax.swing.JPanel implements B_2 {
    private final BaseComponent component;

    public S_2(BaseComponent component) {
        super(null);
        this.component = component;
        setOpaque(true);
        setFocusable(true);
        // Tab moves the active cell rather than the focus.
        setFocusTraversalKeysEnabled(false);
        setPreferredSize(new java.awt.Dimension(640, 480));
        javax.swing.ToolTipManager.sharedInstance().registerComponent(this);
    }

    public BaseComponent getComponent() {
        return component;
    }

    protected void paintComponent(Graphics g) {
        component.paint(g);
    }

    public void paint(Graphics g) {
        super.paint(g);
        component.paintSelections(g);
    }

    public void doLayout() {
        component.doLayout();
    }

    public String getToolTipText(MouseEvent e) {
        return component.getToolTipText(e);
    }

    public boolean isFocus() {
        return hasFocus();
    }

    public void destroy() {
        javax.swing.ToolTipManager.sharedInstance().unregisterComponent(this);
    }
}
