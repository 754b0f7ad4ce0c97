package S;

/**
 * What a view of a drawing's form control hands over to the user interface.
 */
public interface WI {
    /**
     * The adapter of the component: where the mouse is, and whether the application takes
     * events for its own dialogs (such as the filter's custom criteria) and the way to send them.
     */
    abstract class Adapter extends N.Z_2 {
        public abstract boolean wantsUIEvents();

        public abstract void fireUIEvent(T.QK event);
    }
}
