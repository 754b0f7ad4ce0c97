/*
 * Reads and changes one pivot item: name, source name, formula in two forms, visibility, detail
 * and position. Every setter declares ResourceException; no getter declares an exception.
 */
package W;

import app.core.ResourceException;

/**
 * The public view of one pivot item. Each call holds the pivot range lock.
 */
public interface XB
{
	void getLock();

	void releaseLock();

	String getName();

	String getSourceName();

	boolean isCalculated();

	boolean isSummary();

	boolean isVisible();

	boolean isShowingDetail();

	int getPosition();

	String getFormula();

	String getFormulaLocal();

	void setVisibility(boolean visibility) throws ResourceException;

	void setShowDetail(boolean showDetail) throws ResourceException;

	void setPosition(int position) throws ResourceException;

	void setName(String name) throws ResourceException;

	void setFormula(String formula) throws ResourceException;

	void setFormulaLocal(String formula) throws ResourceException;
}
