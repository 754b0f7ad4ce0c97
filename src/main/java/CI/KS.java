package CI;

import java.lang.ref.WeakReference;

public class KS extends WeakReference
{
	public KS m_next;

	public KS(Object referent, KS next)
	{
		super(referent);
		this.m_next = next;
	}

	// Drops cleared references from the chain and returns its new head.
	public KS compact()
	{
		if(this.m_next != null)
		{
			this.m_next = this.m_next.compact();
		}

		return this.get() != null?this:this.m_next;
	}

	public static KS compact(KS head)
	{
		return head != null?head.compact():null;
	}
}
