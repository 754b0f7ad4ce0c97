package CI;

public class LF extends EF
{
	public LF()
	{
		// eGeneric is inherited from the EF superclass.
		this(eGeneric);
	}

	public LF(EType type)
	{
		super(type);
	}
}
