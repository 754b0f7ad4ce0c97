/*
 * Checks the copy framework on a small copyable item: a deep clone of an array, an undo rollback,
 * and a copy context that records each copy.
 */
package CI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import app.core.LockableGroup;
import org.junit.jupiter.api.Test;

class CopyFrameworkTest
{
	static class Item extends JD
	{
		int value;

		Item(int value)
		{
			this.value = value;
		}

		public KB newInstance(SI si)
		{
			return new Item(0);
		}

		public void copy(X_2 source, SI si)
		{
			this.value = ((Item)source).value;
		}
	}

	@Test
	void arrayOfCopyablesIsCopiedDeeply()
	{
		S_2 source = new S_2(Item.class);
		source.add(new Item(1));
		// The null slot must come through the copy as null, at the same index.
		source.add(null);
		source.add(new Item(3));
		S_2 copy = (S_2)source.clone(SI.getCopyInfo());
		assertEquals(3, copy.getSize());
		assertNotSame(source.getObject(0), copy.getObject(0));
		assertEquals(3, ((Item)copy.getObject(2)).value);
		assertEquals(null, copy.getObject(1));
		((Item)copy.getObject(0)).value = 9;
		assertEquals(1, ((Item)source.getObject(0)).value);
	}

	@Test
	void undoRollbackRestoresTheSavedObjects()
	{
		S_2 live = new S_2(Item.class);
		Item original = new Item(1);
		live.add(original);
		S_2 saved = new S_2(Item.class);
		JS undo = new JS();
		saved.copy(live, undo);
		original.value = 5;
		// With rollback set, copying the saved array back restores the very original object, with
		// its saved value of 1.
		undo.setUndoRollback();
		live.copy(saved, undo);
		assertSame(original, live.getObject(0));
		assertEquals(1, original.value);
	}

	@Test
	void copyContextMapsAGroupToItsOneCopy()
	{
		LockableGroup group = new LockableGroup();
		// Flipping the flag means the check passes only if the clone carries it, whatever the
		// default is.
		group.m_bMetric = !group.m_bMetric;
		SI si = new SI();
		LockableGroup copy = (LockableGroup)group.clone(si);
		assertSame(copy, si.getDstCopy(group));
		assertEquals(group.m_bMetric, copy.m_bMetric);
		assertEquals(group.getUILocale(), copy.getUILocale());
	}
}
