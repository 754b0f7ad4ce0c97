package CI;

/**
 * A group of properties that remembers which of them are defined.
 */
public class MZ extends JD implements LZ
{
	private long defined;
	private long used;
	protected LZ owner;

	public MZ()
	{
	}

	// A group that holds some of the properties of its owner.
	protected MZ(LZ owner)
	{
		this.owner = owner;
	}

	protected MZ(MZ source, SI si)
	{
		super(source, si);
	}

	public void copy(X_2 source, SI si)
	{
		this.defined = ((MZ)source).defined;
		this.used = ((MZ)source).used;
	}

	// Forgets which properties were defined or used.
	public void init()
	{
		this.defined = 0;
		this.used = 0;
	}

	public void setDefineProp(LZ.EProperty property, boolean define)
	{
		long bit = 1L << property.getPosition();
		this.defined = define?this.defined | bit:this.defined & ~bit;
		this.used |= bit;
	}

	// Whether the property was ever marked defined or undefined since init.
	public boolean isUseProp(LZ.EProperty property)
	{
		return (this.used & 1L << property.getPosition()) != 0;
	}

	public boolean isDefineProp(LZ.EProperty property)
	{
		return (this.defined & 1L << property.getPosition()) != 0;
	}

	public boolean isDefined(LZ.EProperty property)
	{
		return this.isDefineProp(property);
	}

	// A property the group does not hold is refused.
	public void setDefined(LZ.EProperty property, boolean define) throws MC
	{
		this.validateProperty(property);
		this.setDefineProp(property, define);
	}

	// Whether any property is defined.
	public boolean isDefined()
	{
		return this.defined != 0;
	}

	public void setAllDefined(boolean define)
	{
		this.defined = define?-1L:0;
	}

	// Whether any property was set or undefined since init: the group is to be applied.
	public boolean isUsed()
	{
		return this.used != 0;
	}

	public void useAll()
	{
		this.used = -1L;
	}

	public void setAllUsed(boolean use)
	{
		this.used = use?-1L:0;
	}

	// Subclasses refuse the properties they do not hold.
	public void validateProperty(LZ.EProperty property) throws MC
	{
	}
}
