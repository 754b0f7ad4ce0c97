package app.shape;

import CI.SI;
import T.UI;

/**
 * Copy context of a copy into the book dstBook from the book srcBook (the same book for a copy
 * within one book).
 */
public class BookCopyContext extends SI
{
	private final UI dstBook;
	private final UI srcBook;

	// A context that learns its books from the sheets it copies (T.ED).
	protected BookCopyContext()
	{
		this.dstBook = null;
		this.srcBook = null;
	}

	public BookCopyContext(UI dstBook, UI srcBook)
	{
		this.dstBook = dstBook;
		this.srcBook = srcBook;
		setDstCopy(srcBook, dstBook);
	}

	public UI getDstBook()
	{
		return dstBook;
	}

	public boolean isCopyBetweenBooks()
	{
		return dstBook != srcBook;
	}
}
