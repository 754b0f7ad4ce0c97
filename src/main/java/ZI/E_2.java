package ZI;

/**
 * A text field. setCheckedText replaces the text without telling the listeners.
 */
public interface E_2 extends B_2 {
    String getText();

    // Where the character first is in the text, or -1.
    int indexOf(char c);

    void setCheckedText(String text);

    int getSelectionStart();

    int getSelectionEnd();

    void select(int start, int end);

    void setCaretPosition(int position);

    void replaceSelection(String text);

    void addListener(J_2 listener);

    void removeListener(J_2 listener);
}
