package app.shape;

/**
 * A criterion of a conditional format: a value and the type that says how to read it.
 */
public class PivotGraph
{
	private int type;
	private String value;

	public PivotGraph()
	{}

	public PivotGraph(int type, String value)
	{
		this.type = type;
		this.value = value;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
