package CI;

/**
 * A group of properties that remembers which of them are defined.
 */
public class MZ extends JD implements LZ
{
	private long defined;

	public MZ()
	{
	}

	protected MZ(MZ source, SI si)
	{
		super(source, si);
	}

	public void copy(X_2 source, SI si)
	{
		this.defined = ((MZ)source).defined;
	}

	public void setDefineProp(LZ.EProperty property, boolean define)
	{
		long bit = 1L << property.getPosition();
		this.defined = define?this.defined | bit:this.defined & ~bit;
	}

	public boolean isDefineProp(LZ.EProperty property)
	{
		return (this.defined & 1L << property.getPosition()) != 0;
	}

	// Subclasses refuse the properties they do not hold.
	public void validateProperty(LZ.EProperty property) throws MC
	{
	}
}
