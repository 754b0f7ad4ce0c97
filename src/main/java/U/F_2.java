package U;

import app.core.ResourceException;

/**
 * The engine of the advanced filter: a database, a criteria range and an extract range (see
 * Z.Database). With an extract range the records that meet the criteria are copied there,
 * otherwise the records that do not are hidden.
 */
public class F_2 extends Z.Database
{
	public static class FilterInfo
	{
		final boolean unique;
		final boolean copyFormulas;

		FilterInfo(boolean unique, boolean copyFormulas)
		{
			this.unique = unique;
			this.copyFormulas = copyFormulas;
		}
	}

	// whether copied records may keep their formulas
	protected boolean copyFormulas;
	private boolean hidden;

	public F_2(boolean copyFormulas)
	{
		this.copyFormulas = copyFormulas;
	}

	public FilterInfo getFilterInfo(boolean unique, boolean copyFormulas)
	{
		return new FilterInfo(unique, copyFormulas && this.copyFormulas);
	}

	// Copied records take their values (Z.Database copies values only).
	public void extract(FilterInfo info) throws ResourceException
	{
		extract();
		hidden = getExtractRange() == null;
	}

	// Whether the last run filtered in place, so rows of the database may be hidden.
	public boolean dataWasExtracted()
	{
		return hidden;
	}
}
