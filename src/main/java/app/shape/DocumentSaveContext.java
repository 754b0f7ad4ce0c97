/*
 * Captures a workbook's file type and save options at construction, reading them between getLock
 * and releaseLock; getDocumentSaveOptions builds a new SaveOptions from them and the book's group
 * on every call.
 */
package app.shape;

import T.EF;
import T.UI;

public class DocumentSaveContext
{

	public DocumentSaveContext(UI ui)
	{
		book = ui;
		ui.getLock();
		fileType = EF.forCode(ui.getReadResults().getFileType());
		saveOptions = new SaveOptions(ui.getReadResults(), ui.getReadResults().getOpenPassword(), null);
		ui.releaseLock();
	}

	public Workbook getBook()
	{
		return book;
	}

	public SaveOptions getDocumentSaveOptions()
	{
		return new SaveOptions(book.getGroup(), saveOptions);
	}

	private UI book;
	private EF fileType;
	private SaveOptions saveOptions;
}
