package W;

import app.pivot.PivotErrorListener;

public interface IF {
	public void addErrorListener(PivotErrorListener listener);
	public void addDecisionListener(KC listener);
	public void addChangeListener(CI.O_2 listener);
}
