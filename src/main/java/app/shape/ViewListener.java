/*
 * Receives notices of modification, selection changes, view changes and view updates.
 */
package app.shape;

public interface ViewListener extends WorkbookComponent {

    void modified();

    void selectionChanged();

    void viewChanged();

    void viewUpdate();
}
