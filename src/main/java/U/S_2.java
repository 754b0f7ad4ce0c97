package U;

/**
 * The public side of one filter column of an auto filter.
 */
public interface S_2
{
	boolean isShowAll();
}
