package T;

import app.shape.ErrorTypes;
import app.shape.SheetView;
import app.shape.Workbook;

/**
 * The book view (window) as the API sees it: its selected sheets, its active sheet and the view
 * of each sheet in it.
 */
public interface DZ {
    void getLock();

    void releaseLock();

    int getSelectedSheetCount();

    DH getActiveSheet();

    SheetView getActiveSheetView();

    Workbook getBook();

    SheetView getSheetView(DH sheet) throws ErrorTypes;

    SheetView getSheetView(int index) throws CI.PC;

    void selectAllSheets();

    void ungroupSheets();
}
