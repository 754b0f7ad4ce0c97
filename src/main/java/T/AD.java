package T;

/**
 * Listener of a sheet controller. A true result from startEdit refuses the cell edit; from
 * endEdit it keeps the edit going; from hyperlinkClicked it stops the other listeners.
 */
public interface AD {
    boolean startEdit(CI.R_2 text, boolean arrayFormula);

    boolean endEdit(CI.R_2 text, boolean arrayFormula);

    boolean hyperlinkClicked(String url, int modifiers);
}
