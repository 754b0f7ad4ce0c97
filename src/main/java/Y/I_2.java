package Y;

import CI.Z;
import CI.DB;
import CI.FB;
import CI.CB;
import app.core.LocalizedResources;
import app.core.LockableGroup;

/**
 * The texts the pivot tables write into the cells: captions, subtotal and function names, date
 * group labels. Their ids run from 1073741824 up; the table is blank.
 */
public class I_2 extends LocalizedResources implements LocalizedResources.UIClassGroup
{
	private static final String[] resourceValues = {
		"", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "",
		"", "", "", "", "", ""
	};

	private static int classIndex = I();

	private static FB createLocalizedInstance = new FB(4);

	static Class resourcesClass;

	public String getResourceData(int id)
	{
		int item = findIndex(id, 1073741824);
		return item >= 0 && item < resourceValues.length ? resourceValues[item] : null;
	}

	public I_2()
	{
		super(classIndex);
	}

	/**
	 * The instance for the user interface locale of the group, made and kept on first use.
	 */
	public static I_2 getResources(LockableGroup group)
	{
		int lcid = group != null ? group.getUILocale() : 0;
		if (lcid == 0)
		{
			lcid = CB.getDefault();
		}
		DB object = group != null ? group.getLocaleObj(classIndex, 0, lcid) : null;
		if (object != null)
		{
			return (I_2)object;
		}
		I_2 result;
		synchronized (createLocalizedInstance)
		{
			object = createLocalizedInstance.get(0, lcid);
			if (object == null)
			{
				try
				{
					if (resourcesClass == null)
					{
						resourcesClass = Class.forName("");
					}
					result = (I_2)Z.createLocalizedInstance(resourcesClass, lcid);
				}
				catch (Throwable e)
				{
					result = new I_2();
				}
				result.m_lcidUI = lcid;
				createLocalizedInstance.add(result);
			}
			else
			{
				result = (I_2)object;
			}
		}
		if (group != null)
		{
			group.addLocaleObj(result);
		}
		return result;
	}
}
