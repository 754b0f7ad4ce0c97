/*
 * Holds a char-buffer item value that sorts after numbers and carries a calculated flag, plus a
 * Map whose char-buffer keys match through a comparator instead of by identity. Each key is
 * wrapped in a HashKey holding its own copy, so editing the caller's buffer later cannot change a
 * stored key or its hash.
 */
package W;

import app.pivot.NumberValue;
import CI.AS;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class IC extends WZ {

	/**
	 * Constructors copy the buffer passed in, but getKey, getValueAsCharBuffer and B return this
	 * same object, so editing their result changes the item itself.
	 */
	private final CI.R_2 compare;
	private boolean calculated;

	/**
	 * Equality and hash both come from the comparator, so buffers it treats as equal share one
	 * slot; the hash is computed once, from the private copy.
	 */
	private static class HashKey {
		private final CI.R_2 value;
		private final int hash;
		private final CI.OJ comparator;
		public boolean equals(Object obj){
			HashKey key = (HashKey)obj;
			return comparator.compare(value.m_chars, value.m_nLength, key.value.m_chars, key.value.m_nLength, true)==0;
		}
		public int hashCode(){
			return hash;
		}
		protected HashKey(CI.R_2 _v, CI.OJ _c){
			value = new CI.R_2(_v);
			comparator = _c;
			hash = _c.hashCode(value.m_chars, value.m_nLength);
		}

	}

	/**
	 * Key arguments must be CI.R_2, since toKey casts them; values sit in a java.util.Hashtable,
	 * which rejects a null value with NullPointerException.
	 */
	public static class Hashtable implements Map {
		private final java.util.Hashtable table;
		private final CI.OJ comparator;

		private final Object toKey(Object value){
			CI.R_2 c = (CI.R_2)value;
			return new HashKey(c, comparator);
		}

		public void clear(){
			table.clear();
		}
		public boolean containsKey(Object key){
			return table.containsKey(toKey(key));
		}
		public boolean containsValue(Object value){
			return table.containsValue(value);
		}
		/**
		 * Returns a fresh sorted copy, so changes to this set never reach the table, unlike the
		 * live view from values().
		 */
		public Set entrySet(){
			return unwrapped().entrySet();
		}
		public Object get(Object key){
			return table.get(toKey(key));
		}
		public boolean isEmpty(){
			return table.isEmpty();
		}
		public Set keySet(){
			return unwrapped().keySet();
		}
		public Object put(Object key, Object value){
			return table.put(toKey(key), value);
		}
		public void putAll(Map map){
			for (Object o : map.entrySet()) {
				Map.Entry e = (Map.Entry)o;
				Object k = e.getKey();
				table.put(k instanceof HashKey ? k : toKey(k), e.getValue());
			}
		}
		public Object remove(Object key){
			return table.remove(toKey(key));
		}
		public int size(){
			return table.size();
		}

		public Collection values(){
			return table.values();
		}
		// A copy keyed by the char buffers put in, matched and ordered by the comparator.
		private Map unwrapped(){
			Map map = new java.util.TreeMap((a, b) -> comparator.compare(((CI.R_2)a).m_chars, ((CI.R_2)a).m_nLength, ((CI.R_2)b).m_chars, ((CI.R_2)b).m_nLength, true));
			for (Object o : table.entrySet()) {
				Map.Entry e = (Map.Entry)o;
				map.put(new CI.R_2(((HashKey)e.getKey()).value), e.getValue());
			}
			return map;
		}
		Hashtable(CI.OJ _comparator, int size){
			comparator = _comparator;
			table = new java.util.Hashtable(size);
		}
	}

	public CI.KB createInstance(CI.SI s) { return new IC(this, s); }

	IC (IC other, CI.SI d) {
		super(other, d);
		compare = new CI.R_2(other.compare);
	}

	IC (CI.R_2 value) {
		super();
		compare = new CI.R_2(value);
		calculated = false;
	}

	public void copyFrom(CI.X_2 source, CI.SI dir) {
		// The copy constructor leaves this flag false, so only copyFrom carries it across.
		calculated = ((IC)source).calculated;
		super.copyFrom(source, dir);
	}



	protected Object getKey() {
		return compare;
	}

	/**
	 * For a non-IC value, a NumberValue sorts before this item (result 1) and anything else sorts
	 * after it (result -1).
	 */
	public int compare (CI.X_2 o) {
		if (o instanceof IC){
			IC w = (IC)o;
			return compare.compare(w.compare);
		}
		return (o instanceof NumberValue) ? 1 : -1;
	}

	protected CI.R_2 getValueAsCharBuffer(app.core.LockableGroup codingPage){
		return compare;
	}
	protected CI.R_2 B(){
		return compare;
	}
	protected void getValueInValue(AS _value)
	{
		_value.setCharBuffer(compare);
	}
	protected int getSortingPriority(){return 2;}

	protected int compare(app.core.LockableGroup cp, WZ other, boolean ignoreCase, boolean before){
		return compare.compare(cp, ((IC)other).compare, before);
	}

	public boolean isCalculated(){
		return calculated;
	}

	protected void Z(boolean bCalculated)
	{
		calculated = bCalculated;
	}
}
