package W;

/**
 * A reference of a pivot area: a field and the indexes of its items in the cache.
 */
public interface QJ
{
	int getField();

	int getItemIndexCount();

	void setItemIndexCount(int count);

	boolean isSelected();

	int getCacheIndex(int index);

	// Adds the cache index of the next item.
	void setCacheIndex(int index);

	int getApplyFlags();
}
