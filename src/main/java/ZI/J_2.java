package ZI;

/**
 * Listener of a text field: the text changed, or the field was updated (event kind, last and
 * first position).
 */
public interface J_2 {
    void textValueChanged(E_2 source);

    void update(E_2 source, int event, int last, int first);
}
