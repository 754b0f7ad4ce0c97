package W;

import CI.GS;

import T.UI;

/**
 * How a cache field takes part in a grouping: the field whose values it groups, its place in the
 * chain of fields grouped from one base field, and the format of the items it makes.
 */
public class PC extends CI.FJ
{
	// the field whose values are grouped
	private BZ base;
	// the next field in the chain of group fields
	private BZ next;
	// the field this one was grouped from
	private BZ parent;
	// the last field of the chain, kept on the first info of the chain
	private BZ last;

	protected PC()
	{
	}

	protected PC(BZ base)
	{
		this.base = base;
	}

	protected CI.KB createCopy(CI.SI si)
	{
		return new PC();
	}

	protected void copyFrom(CI.X_2 source, CI.SI si)
	{
		PC from = (PC)source;
		base = (BZ)CI.JC.getDstCopy(from.base, si);
		next = (BZ)CI.JC.getDstCopy(from.next, si);
		parent = (BZ)CI.JC.getDstCopy(from.parent, si);
		last = (BZ)CI.JC.getDstCopy(from.last, si);
		super.copyFrom(source, si);
	}

	protected BZ F()
	{
		return base;
	}

	protected void setBase(BZ base)
	{
		this.base = base;
	}

	public BZ G()
	{
		return next;
	}

	protected void C(BZ next)
	{
		this.next = next;
	}

	protected BZ J()
	{
		return parent;
	}

	protected BZ E()
	{
		return parent;
	}

	protected void Z(BZ parent)
	{
		this.parent = parent;
	}

	protected BZ getLast()
	{
		return last;
	}

	protected void I(BZ last)
	{
		this.last = last;
	}

	/**
	 * True when the groups replace the items of the grouped field itself.
	 */
	protected boolean A()
	{
		return false;
	}

	/**
	 * The value format for the items the grouping makes.
	 */
	protected GS I(UI book)
	{
		return book.getDefaultValueFormat();
	}
}
