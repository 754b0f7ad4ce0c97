/*
 * Lets callers register error, decision and change listeners on an implementer.
 */
package W;

import app.pivot.PivotErrorListener;

public interface IF {
	public void addErrorListener(PivotErrorListener listener);
	public void addDecisionListener(KC listener);
	public void addChangeListener(app.core.ChangeListener listener);
}
