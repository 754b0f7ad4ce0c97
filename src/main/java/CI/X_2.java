/*
 * Declares one operation that returns an X_2, given an SI argument.
 */
package CI;

public interface X_2
{
	public abstract X_2 clone(SI si);
}
