package CI;

/**
 * A copyable group that is copied to a destination without the undo flag.
 */
public class YF extends FJ
{
	public YF()
	{
	}

	protected YF(YF source, SI si)
	{
		super(source, si);
	}

	protected void copyTo(UF destination, SI si)
	{
		this.copyTo(destination, si, false);
	}
}
