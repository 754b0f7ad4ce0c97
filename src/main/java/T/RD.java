package T;

/**
 * Represents a database together with its criteria range (used for DATABASE
 * functions) and an extract range (used for filtering operations).
 */
public interface RD {

	/**
	 * Performs the extract operation.
	 * @throws CI.EF if it fails.
	 */
	public void extract() throws app.core.ResourceException;

	/** Returns the number of rows selected by the last operation. */
	public int getCountLastRowsSelected();

	/** Gets the criteria range's address. */
	public String getCriteriaRange();

	/** Gets the database range's address. */
	public String getDatabaseRange();

	/** Gets the extract range's address. */
	public String getExtractRange();

	/**
	 * Sets a new criteria range.
	 * @throws CI.EF if an error occurs while finding this as a range, or if an argument is invalid.
	 * @see #getCriteriaRange
	 */
	public void setCriteria(final DH sheet, final String criteriaRange) throws app.core.ResourceException;

	/**
	 * Sets a new local criteria range.
	 * @throws CI.EF if an error occurs while finding this as a range, or if an argument is invalid.
	 * @see #getCriteriaRange
	 */
	public void setCriteriaLocal(final DH sheet, final String localCriteriaRange) throws app.core.ResourceException;

	/**
	 * Sets a new database range.
	 * @throws CI.EF if an error occurs while finding this as a range, or if an argument is invalid.
	 * @see #getDatabaseRange
	 */
	public void setDatabase(final DH sheet, final String dbRange) throws app.core.ResourceException;

	/**
	 * Sets a new local database range.
	 * @throws CI.EF if an error occurs while finding this as a range, or if an argument is invalid.
	 * @see #getDatabaseRange
	 */
	public void setDatabaseLocal(final DH sheet, final String localDbRange) throws app.core.ResourceException;

	/**
	 * Sets a new extract range.
	 * @throws CI.EF if an error occurs while finding this as a range, or if an argument is invalid.
	 * @see #getExtractRange
	 */
	public void setExtract(final DH sheet, final String extractRange) throws app.core.ResourceException;

	/**
	 * Sets a new local extract range.
	 * @throws CI.EF if an error occurs while finding this as a range, or if an argument is invalid.
	 * @see #getExtractRange
	 */
	public void setExtractLocal(final DH sheet, final String localExtractRange) throws app.core.ResourceException;
}
