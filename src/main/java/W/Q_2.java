package W;

import app.core.ResourceException;

import T.AG;

/**
 * The public view of one area of a pivot table: its fields in order and the cells of their
 * labels.
 */
public interface Q_2
{
	void getLock();

	void releaseLock();

	void addField(OC field) throws ResourceException;

	OC getField(int nField) throws ResourceException;

	int getFieldCount();

	AG getFieldLabels();
}
