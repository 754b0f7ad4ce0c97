package W;

/**
 * A reference of a pivot area: a field and the indexes of its items in the cache.
 */
public interface QJ
{
	int getField();

	int getItemIndexCount();

	boolean isSelected();

	int getCacheIndex(int index);
}
