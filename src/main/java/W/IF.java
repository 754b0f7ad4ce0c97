package W;

public interface IF {
	public void addErrorListener(NC listener);
	public void addDecisionListener(KC listener);
	public void addChangeListener(CI.O_2 listener);
}
