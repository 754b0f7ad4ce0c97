package app.shape;

/**
 * The text of a text box shape, which the client under a drawing may paint itself: characters
 * with their font runs and text style, and whether a protected sheet keeps the text locked.
 */
public class TextFrame
{
	public boolean locked = true;
	// The book the text belongs to.
	private CI.UF book;
	private final Text text = new Text();

	public void setWorkbook(CI.UF book)
	{
		this.book = book;
	}

	public Text getMFText()
	{
		return text;
	}

	public String getText()
	{
		return text.getText();
	}

	/**
	 * The characters, font runs and style of the text.
	 */
	public class Text extends P.QI implements P.OI
	{
		private final CI.R_2 chars = new CI.R_2();
		private P.PI runs = new P.PI();

		public CI.R_2 getCharBuffer()
		{
			return chars;
		}

		public P.PI getRuns()
		{
			return runs;
		}

		public void setRuns(P.PI runs)
		{
			this.runs = runs;
		}

		public String getText()
		{
			return chars.toString();
		}

		// The font of run i; text without runs is in the standard font.
		public P.T_2 getFont(int i)
		{
			return runs.getNumFonts() > 0 ? runs.getFont(i) : new P.T_2((app.core.LockableGroup)null);
		}
	}
}
