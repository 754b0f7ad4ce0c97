package CI;

/**
 * Names the copy method that a strategy is applied for.
 */
public class XI
{
	private static final XI copyMethod = new XI(0);
	private static final XI setDstCopyMethod = new XI(1);
	private static final XI disposeMethod = new XI(2);
	private static final XI preCopyMethod = new XI(3);
	private static final XI newInstanceMethod = new XI(4);
	private final int method;

	private XI(int method)
	{
		this.method = method;
	}

	public static XI getCopyMethodStrategy()
	{
		return copyMethod;
	}

	public static XI getSetDstCopyMethodStrategy()
	{
		return setDstCopyMethod;
	}

	public static XI getDisposeMethodStrategy()
	{
		return disposeMethod;
	}

	public static XI getPreCopyMethodStrategy()
	{
		return preCopyMethod;
	}

	public static XI getNewInstanceMethodStrategy()
	{
		return newInstanceMethod;
	}

	public boolean isCopy()
	{
		return this.method == 0;
	}

	public boolean isSetDstCopy()
	{
		return this.method == 1;
	}

	public boolean isDispose()
	{
		return this.method == 2;
	}

	// The copy methods of the field kinds. A copyFrom(X_2, SI, XI) hook puts each field through
	// the method of its kind, so one hook serves every strategy.
	public CopyMethod full()
	{
		return new CopyMethod(this.method, CopyMethod.OWNED);
	}

	// Fields that refer to objects owned elsewhere; a copy takes the source's copy of them if the
	// context has one, else the object itself.
	public CopyMethod borrowed()
	{
		return new CopyMethod(this.method, CopyMethod.BORROWED);
	}

	// Final fields that refer to objects owned elsewhere: the source's object is mapped to this
	// one, nothing is assigned.
	public CopyMethod borrowedFinal()
	{
		return new CopyMethod(this.method, CopyMethod.BORROWED_FINAL);
	}

	// Working state that only a copy takes over.
	public CopyMethod peculiar()
	{
		return new CopyMethod(this.method, CopyMethod.PECULIAR);
	}

	// The object's identity within its owner, such as an index.
	public CopyMethod identity(SI si)
	{
		return new CopyMethod(this.method, CopyMethod.PECULIAR);
	}

	/**
	 * Takes one field of the source to the destination as the strategy and the field's kind want.
	 * assign and clone return the destination's new value.
	 */
	public static class CopyMethod
	{
		static final int OWNED = 0;
		static final int BORROWED = 1;
		static final int BORROWED_FINAL = 2;
		static final int PECULIAR = 3;
		private final int method;
		private final int kind;

		CopyMethod(int method, int kind)
		{
			this.method = method;
			this.kind = kind;
		}

		private boolean takesValue()
		{
			return this.method == 0 && this.kind != BORROWED_FINAL;
		}

		public int assign(int src, int dst, SI si)
		{
			return this.takesValue() ? src : dst;
		}

		public short assign(short src, short dst, SI si)
		{
			return this.takesValue() ? src : dst;
		}

		public long assign(long src, long dst, SI si)
		{
			return this.takesValue() ? src : dst;
		}

		public double assign(double src, double dst, SI si)
		{
			return this.takesValue() ? src : dst;
		}

		public boolean assign(boolean src, boolean dst, SI si)
		{
			return this.takesValue() ? src : dst;
		}

		public Object assign(Object src, Object dst, SI si)
		{
			return this.takesValue() ? src : dst;
		}

		public Object clone(Object src, Object dst, SI si)
		{
			if(this.kind == BORROWED || this.kind == BORROWED_FINAL)
			{
				if(!this.takesValue())
					return dst;
				Object copy = src != null && si != null ? si.getDstCopy(src) : null;
				return copy != null ? copy : src;
			}
			switch(this.method)
			{
				case 0:
					if(src == null)
						return null;
					if(dst != null && dst != src && dst.getClass() == src.getClass())
					{
						((KB)dst).copy((X_2)src, si);
						return dst;
					}
					return ((X_2)src).clone(si);
				case 1:
					if(src != null && dst != null)
						si.setDstCopy(src, dst);
					return dst;
				case 2:
					if(dst != null)
						((KB)dst).clear();
					return dst;
				default:
					return dst;
			}
		}

		// Both objects exist and stay; only their contents are handled.
		public void copy(Object src, Object dst, SI si)
		{
			if(src == null || dst == null)
				return;
			if(this.kind == BORROWED || this.kind == BORROWED_FINAL)
			{
				if(this.method == 1 || this.kind == BORROWED_FINAL && this.method == 0)
					si.setDstCopy(src, dst);
				return;
			}
			switch(this.method)
			{
				case 0:
					((KB)dst).copy((X_2)src, si);
					break;
				case 1:
					si.setDstCopy(src, dst);
					break;
				case 2:
					((KB)dst).clear();
					break;
				default:
					break;
			}
		}
	}
}
