/*
 * Objects that can be cleared, created empty, copied from another X_2 and shrunk; ArrayStrategy
 * copies arrays of them. Its deepCopy reuses a destination item of the same class as the source
 * item and clones otherwise. In undo-save mode it snapshots the source entries. In undo-rollback
 * mode, deepNewInstance and deepCopy read that snapshot from the strategy held by od and put the
 * saved objects back into the destination.
 */
package CI;

public interface KB extends X_2
{
	KB.ArrayStrategy s_arrayStrategy = new KB.ArrayStrategy();

	public abstract void clear();

	public abstract KB newInstance(SI si);

	public abstract void copy(X_2 source, SI si);

	public abstract void shrink();

	public static class ArrayStrategy extends S_2.StrategyImpl implements S_2.Strategy
	{
		private KB[] undoSnapshot;

		public ArrayStrategy()
		{
		}

		public OD.Strategy getInstanceCopy()
		{
			return new KB.ArrayStrategy();
		}

		public void deepNewInstance(Object[] source, Object[] destination, int arrayExtent, OD od, int adaptedConfiguration, SI si)
		{
			KB[] sources = (KB[])((KB[])source);
			KB[] destinations = (KB[])((KB[])destination);
			// The snapshot comes from the strategy that od holds, not from this one, and in
			// rollback that strategy must already have saved at least arrayExtent entries.
			KB.ArrayStrategy sourceStrategy = (KB.ArrayStrategy)((S_2)od).getStrategy();
			boolean rollback = si != null && si.isUndoRollback();

			for(int index = 0; index < arrayExtent; ++index)
			{
				KB item = sources[index];
				if(item == null)
				{
					destinations[index] = null;
				}
				else if(rollback)
				{
					// On rollback the saved object itself comes back, not a new instance.
					destinations[index] = sourceStrategy.undoSnapshot[index];
				}
				else
				{
					KB existing = destinations[index];
					// An existing item of the same class is kept for the copy step; otherwise a
					// new one is made from the source item.
					if(existing == null || existing.getClass() != item.getClass())
					{
						destinations[index] = item.newInstance(si);
					}
				}
			}

		}

		public void deepCopy(Object[] source, Object[] destination, int arrayExtent, OD od, int adaptedConfiguration, SI si)
		{
			KB[] sources = (KB[])((KB[])source);
			KB[] destinations = (KB[])((KB[])destination);
			if(si != null && si.isUndoRollback())
			{
				KB.ArrayStrategy sourceStrategy = (KB.ArrayStrategy)od.getStrategy();

				for(int index = 0; index < arrayExtent; ++index)
				{
					// Rollback writes every saved entry back, including nulls, and then copies
					// source state only into the non-null ones.
					KB restored = destinations[index] = sourceStrategy.undoSnapshot[index];
					if(restored != null)
					{
						// what refers to the saved item refers to the restored one again
						si.setDstCopy(sources[index], restored);
						destinations[index].copy(sources[index], si);
					}
				}
			}
			else
			{
				for(int index = 0; index < arrayExtent; ++index)
				{
					X_2 item = sources[index];
					if(item == null)
					{
						destinations[index] = null;
					}
					else
					{
						KB existing = destinations[index];
						if(existing != null && existing.getClass() == item.getClass())
						{
							existing.copy(item, si);
						}
						else
						{
							destination[index] = item.clone(si);
						}
					}
				}

				// Remember the source entries so a later rollback can restore them.
				boolean undoSave = si != null && si.isUndoSave();
				if(undoSave && arrayExtent > 0)
				{
					// The snapshot only ever grows, so a shorter copy leaves older entries past
					// arrayExtent in place.
					if(this.undoSnapshot == null || arrayExtent > this.undoSnapshot.length)
					{
						this.undoSnapshot = new KB[arrayExtent];
					}

					System.arraycopy(sources, 0, this.undoSnapshot, 0, arrayExtent);
				}
			}

		}
	}
}
