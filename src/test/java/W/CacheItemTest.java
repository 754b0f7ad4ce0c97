/*
 * Checks how string and error items compare, print and key a table. Strings sort after numbers in
 * both directions of comparison. A table built on the group's string comparator matches keys
 * differing only in case, and error codes print as their error tokens.
 */
package W;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CI.R_2;
import app.core.LockableGroup;
import app.pivot.NumberValue;
import org.junit.jupiter.api.Test;

class CacheItemTest
{
    @Test
    void stringsSortAfterNumbersAndKeyTheirTableWithoutCase()
    {
        // Only the case of the first letter differs from alphabetical order here, which is what
        // tells the two comparisons apart.
        IC apple=new IC(new R_2("apple")), pear=new IC(new R_2("Pear"));
        // With one argument "apple" comes after "Pear", as character codes would order them ('a'
        // is 97, 'P' is 80).
        assertTrue(apple.compare(pear)>0);
        // The form taking a group and two flags, both true, puts "apple" before "Pear" instead.
        assertTrue(apple.compare(new LockableGroup(),pear,true,true)<0);
        assertTrue(apple.compare(new NumberValue(1))>0 && new NumberValue(1).compare(apple)<0);
        assertEquals("apple",apple.getValueAsCharBuffer(null).toString());
        // Keys go through the group's string comparator, so the lookups below succeed with "APPLE"
        // and "apple" for a key put in as "Apple".
        IC.Hashtable table=new IC.Hashtable(new LockableGroup().getStringComparator(),4);
        table.put(new R_2("Apple"),"first");
        assertEquals("first",table.get(new R_2("APPLE")));
        assertTrue(table.containsKey(new R_2("apple")));
    }

    @Test
    void errorItemsReadAsTheirTokens()
    {
        OI divide=new OI(0x07,true), reference=new OI(0x17,true);
        assertEquals("#DIV/0!",divide.getValueAsCharBuffer(null).toString());
        assertEquals("#REF!",reference.getValueAsCharBuffer(null).toString());
        // The divide error is expected to sort before the reference error.
        assertTrue(divide.compare(reference)<0);
    }

    @Test
    void aStringTableListsTheBuffersPutIn()
    {
        IC.Hashtable table=new IC.Hashtable(new LockableGroup().getStringComparator(),4);
        table.put(new R_2("Pear"),"second");
        table.put(new R_2("Apple"),"first");
        // The key set gives back the buffers as put in, with their own case; "Apple" is expected
        // first though it was put in second.
        assertEquals("Apple",((R_2)table.keySet().iterator().next()).toString());
        // contains on the key set ignores case just as get does.
        assertTrue(table.keySet().contains(new R_2("PEAR")));
        java.util.Map.Entry entry=(java.util.Map.Entry)table.entrySet().iterator().next();
        assertEquals("Apple=first",((R_2)entry.getKey()).toString()+"="+entry.getValue());
    }
}
