package B;

/**
 * Tells view listeners that the selection or the view of a chart view changed.
 */
public class PF extends java.util.EventObject
{
    PF(OF view)
    {
        super(view);
    }
}
