package CI;

/**
 * Cache of locale objects; when full, the oldest entry makes room for a new one.
 */
public class FB
{
	private final DB[] objects;
	private int count;

	public FB(int capacity)
	{
		this.objects = new DB[capacity];
	}

	public synchronized DB get(int objType, int lcid, int lcidUI)
	{
		for(int index = 0; index < this.count; ++index)
		{
			DB object = this.objects[index];
			if(object.m_objType == objType && object.m_lcid == lcid && object.m_lcidUI == lcidUI)
			{
				return object;
			}
		}

		return null;
	}

	// Any type matches; for caches that hold one type only.
	public synchronized DB get(int lcid, int lcidUI)
	{
		for(int index = 0; index < this.count; ++index)
		{
			DB object = this.objects[index];
			if(object.m_lcid == lcid && object.m_lcidUI == lcidUI)
			{
				return object;
			}
		}

		return null;
	}

	public synchronized void add(DB object)
	{
		if(this.count == this.objects.length)
		{
			System.arraycopy(this.objects, 1, this.objects, 0, --this.count);
		}

		this.objects[this.count++] = object;
	}
}
