package S;

/**
 * What shows a drawing view: a sheet or chart view.
 */
public interface L_2 {
   boolean hasActiveDrawing();
}
