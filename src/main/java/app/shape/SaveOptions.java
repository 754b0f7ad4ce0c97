package app.shape;

import T.FG;
import T.OL;
import app.core.LockableGroup;

/**
 * How a document is saved: its file type, the password that protects it and, for text, the
 * encoding (a code page; 0 lets the writer choose). By default a document is saved as it was read.
 */
public class SaveOptions
{
	private final short fileType;
	private final String password;
	private final int encoding;

	/**
	 * Options from what the read found; export hints, where given, override the file type.
	 */
	public SaveOptions(FG readResults, String password, OL exportHints)
	{
		this.fileType = exportHints != null ? exportHints.I : readResults.getFileType();
		this.password = password;
		this.encoding = readResults.getEncoding();
	}

	// A copy of the options for a writer working in group; the group adds nothing to them.
	public SaveOptions(LockableGroup group, SaveOptions options)
	{
		this.fileType = options.fileType;
		this.password = options.password;
		this.encoding = options.encoding;
	}

	public short getFileType()
	{
		return fileType;
	}

	public String getPassword()
	{
		return password;
	}

	// The encoding of a text file.
	public int I()
	{
		return encoding;
	}
}
