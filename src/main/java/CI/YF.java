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

	// The index the object has in its array: its position once the array's new indexes are set.
	private int legacyNewIndex = -1;
	// How a compaction of its array treats it: 0 kept, 1 used, 2 unused (dropped), 3 uninitialized.
	private int indexFlag;
	private int applicationIndex = -1;

	public int getLegacyNewIndex()
	{
		return legacyNewIndex;
	}

	public void setLegacyNewIndex(int index)
	{
		legacyNewIndex = index;
		applicationIndex = -1;
	}

	public boolean isLegacyNewIndexDefined()
	{
		return legacyNewIndex >= 0;
	}

	/**
	 * The legacy index when there is one, otherwise the application index stored as -i - 1.
	 */
	public int getAnyIndex()
	{
		if(legacyNewIndex < 0 && applicationIndex >= 0)
		{
			return -applicationIndex - 1;
		}
		return legacyNewIndex;
	}

	public boolean isApplicationIndex()
	{
		return applicationIndex >= 0;
	}

	public int getApplicationIndex()
	{
		return applicationIndex;
	}

	public void setApplicationIndex(int index)
	{
		applicationIndex = index;
	}

	public boolean isUsedIndexFlag()
	{
		return indexFlag == 1;
	}

	public void setUsedIndexFlag()
	{
		indexFlag = 1;
	}

	public boolean isUnusedIndexFlag()
	{
		return indexFlag == 2;
	}

	public void setUnusedIndexFlag()
	{
		indexFlag = 2;
	}

	public boolean isUninitializedIndexFlag()
	{
		return indexFlag == 3;
	}

	public void setUninitializedIndexFlag()
	{
		indexFlag = 3;
	}

	// Keeps the object through the next compaction of its array.
	public void setUsed()
	{
		indexFlag = 1;
	}
}
