/*
 * Extends KB with deep, shallow and direct ways to create, clone and copy, a preallocation step
 * before a copy, and a deep clear.
 */
package CI;

public interface I_2 extends KB
{
	public abstract KB deepNewInstance(SI si);

	public abstract void preallocateForCopy(X_2 source, SI si);

	public abstract void shallowCopy(X_2 source, SI si);

	public abstract X_2 shallowClone(SI si);

	public abstract void directCopy(X_2 source, SI si);

	public abstract X_2 directClone(SI si);

	public abstract void deepClear();
}
