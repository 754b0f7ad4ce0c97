package P;

/**
 * The book that a format belongs to.
 */
public interface CI_2
{
}
