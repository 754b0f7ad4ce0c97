package app.shape;

import CI.SI;
import CI.FJ;
import CI.OD;
import CI.KB;

public abstract class SelectableBase extends FJ
{
public static final ArrayStrategy s_arrayStrategy = new ArrayStrategy();

SelectableBase()
{
}


SelectableBase(
SelectableBase self,
SI context)
{
	super(self, context);
}


abstract void resetSelection();


abstract int getSerialNumber();


public static class ArrayStrategy extends KB.ArrayStrategy
{

	public int pickSize(
	int realSize,
	int undoSize,
	SI context)
	{
		// An undo rollback restores the saved length, and all other copies use the live length.
		return context.isUndoRollback() ? undoSize : realSize;
	}


	/**
	 * New instances are only made when saving for undo.
	 */
	public void deepNewInstance(
	Object[] input,
	Object[] output,
	int inputLength,
	OD memberSet,
	int outputLength,
	SI context)
	{
		if (context.isUndoSave())
			super.deepNewInstance(input, output, inputLength, memberSet, outputLength, context);
	}


	/**
	 * Copy the source array into the destination.
	 * If the context is not an undo save, no objects are created or destroyed:
	 * matching items are copied in place, all others have their selection reset.
	 */
	public void deepCopy(
	Object[] input,
	Object[] output,
	int inputLength,
	OD memberSet,
	int outputLength,
	SI context)
	{
		if (context.isUndoSave())
		{
			super.deepCopy(input, output, inputLength, memberSet, outputLength, context);
		} else
		{
			SelectableBase[] inputArray = (SelectableBase[]) input;
			SelectableBase[] outputArray = (SelectableBase[]) output;

			for (int i = 0; i < inputLength; ++i)
			{
				SelectableBase inItem = inputArray[i];
				SelectableBase outItem = outputArray[i];

				if (outItem != null)
				{
					// An item is copied only when both serial numbers match. If the input is null
					// or the numbers differ, the existing output is kept and only its selection is
					// reset.
					if (inItem != null && inItem.getSerialNumber() == outItem.getSerialNumber())
					{
						outItem.copy(inItem, context);
					} else
					{
						outItem.resetSelection();
					}
				}
			}

			// Outputs past the input length stay in place but lose their selection. Null slots
			// stay null.
			for (int i = inputLength; i < outputLength; ++i)
			{
				SelectableBase item = outputArray[i];
				if (item != null)
					item.resetSelection();
			}
		}
	}


	/**
	 * Not supported.
	 */
	public void shallowCopy(
	Object[] input,
	Object[] output,
	int inputLength,
	OD memberSet,
	int outputLength,
	SI context)
	{
		// Shallow copies of these arrays always fail.
		throw new java.lang.UnsupportedOperationException();
	}
}
}
