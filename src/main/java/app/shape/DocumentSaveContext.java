package app.shape;

public class DocumentSaveContext
{

	DocumentSaveContext(WorkbookImpl ui)
	{
		book = ui;
		// File type and options are read while holding the book's lock.
		ui.getLock();
		fileType = FileType.forCode(ui.getReadResults().getFileType());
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

	private WorkbookImpl book;
	private FileType fileType;
	private SaveOptions saveOptions;
}
