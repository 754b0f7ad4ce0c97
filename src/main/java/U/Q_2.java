package U;

/**
 * The engine of the advanced filter kept by an auto filter, whose formula setting is given
 * before each run.
 */
public class Q_2 extends F_2
{
	public Q_2()
	{
		super(false);
	}

	public void Z(boolean copyFormulas)
	{
		this.copyFormulas = copyFormulas;
	}
}
