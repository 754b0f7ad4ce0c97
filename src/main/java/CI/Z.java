package CI;

/**
 * Makes the resource class made for a locale, or the class itself when there is none.
 */
public class Z
{
	private static final CB.ClassGroup resourceGroup = new CB.ClassGroup(true, false, true, true);

	public static Object createLocalizedInstance(Class base, int lcid) throws IllegalAccessException, InstantiationException
	{
		return resourceGroup.createLocalizedInstance(base, lcid);
	}
}
