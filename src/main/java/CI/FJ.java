package CI;

/**
 * Base of copyable groups. A new instance comes from createCopy and is registered in the copy
 * context as this group's copy; copy takes the state through copyFrom.
 */
public class FJ extends JD implements UF
{
	public FJ()
	{
	}

	protected FJ(FJ source, SI si)
	{
		super(source, si);
	}

	public KB newInstance(SI si)
	{
		return this.createInstance(si);
	}

	protected KB createInstance(SI si)
	{
		KB instance = this.createCopy(si);
		if(si != null)
		{
			si.setDstCopy(this, instance);
		}

		return instance;
	}

	protected KB createCopy(SI si)
	{
		throw new UnsupportedOperationException();
	}

	public void copy(X_2 source, SI si)
	{
		this.copyFrom(source, si);
	}

	protected void copyFrom(X_2 source, SI si)
	{
	}

	/**
	 * Makes the destination this group's copy in the context and copies this group into it.
	 */
	protected void copyTo(UF destination, SI si, boolean undoCopy)
	{
		if(destination != null)
		{
			if(si != null)
			{
				si.setDstCopy(this, destination);
			}

			((FJ)destination).copy(this, si);
		}
	}

	protected void dispose()
	{
		this.clear();
	}

	// The copy the context holds for this group; without one (or without a context), the group.
	public UF getDstCopy(SI si)
	{
		Object copy = si != null?si.getDstCopy(this):null;
		return copy != null?(UF)copy:this;
	}

	// Makes destination this group's copy in the context.
	public void setDstCopy(UF destination, SI si)
	{
		si.setDstCopy(this, destination);
	}

	// Makes dest hold count empty arrays for items of the given class, reusing the arrays it has.
	protected static void setArrayOfArrays(S_2 dest, Class itemClass, int count)
	{
		int oldCount = dest.getSize();
		dest.setSize(count, true);
		for(int index = 0; index < count; ++index)
		{
			S_2 array = index < oldCount?(S_2)dest.getObject(index):null;
			if(array == null)
			{
				dest.setObject(index, new S_2(itemClass));
			}
			else
			{
				array.clear();
			}
		}
	}
}
