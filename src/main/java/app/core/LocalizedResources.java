/*
 * Abstract base for resource lookups: subclasses return a packed resource set for an id, and this
 * class pulls typed entries out of it to build strings, string lists, char tokens, byte blobs and
 * formatted messages. Ids also carry a group in their upper bits, which mapID translates between
 * groups through a 4x4 table of mapping arrays, and getResources picks a localized instance by the
 * marker interface the class implements.
 */
package app.core;

import CI.CB;
import CI.DB;
import CI.R_2;
import CI.WeightTable;

public abstract class LocalizedResources extends DB implements ResourceAccess
{
    /**
     * Sixteen slots, one per pair of source and target group indexes, each an array indexed by the
     * low 16 bits of an id.
     */
    private int[][] mappingTable=new int[16][];

    private static int[] defaultFlags={1073741824,
            1073741824,
            1073872896,
            1073872896,
    };

    protected LocalizedResources(int flags)
    {
        super(flags,0,0);
    }

    private static int tableIndex(int id)
    {
        return (id&0x3fff0000)>>>16;
    }

    private int[] lookupMapping(int fromGroup,int toGroup)
    {
        // Example: a source group with index 1 and a target group with index 2 select slot
        // 1*4+2=6.
        return mappingTable[tableIndex(fromGroup)*4+tableIndex(toGroup)];
    }

    public final int mapID(int id,int group)
    {
        group&=0x7fff0000;
        // Negative ids and ids already in the target group come back unchanged; all others are
        // translated through the mapping array.
        return id>=0 && (id&0x7fff0000) != group?
                lookupMapping(id&0x7fff0000,group)[id&0xffff]:id;
    }

    protected final int findIndex(int id,int group)
    {
        if (id>=0)
        {
            id=mapID(id,group);
            // Only an id that ends up in the requested group gives an index; otherwise the result
            // is -1.
            if ((id&0x7fff0000)==group)
            {
                return id&0xffff;
            }
        }
        return -1;
    }

    public static class ClassGroup extends CB.ClassGroup
    {
        private Class groupClass;
        Class getGroupClass() {return this.groupClass;}

        public ClassGroup(Class groupClass)
        {
            super(true,false,false,true);
            this.groupClass=groupClass;
        }
    }

    protected static ClassGroup featureGroup=new ClassGroup(classForName("app.core.LocalizedResources$FeatureClassGroup"));
    protected static ClassGroup uiGroup=new ClassGroup(classForName("app.core.LocalizedResources$UIClassGroup"));

    private static ClassGroup[] groups={featureGroup,uiGroup,};

    public static LocalizedResources getResources(Class resClass,LockableGroup ic,boolean localized)
            throws IllegalAccessException,InstantiationException
    {
        // With localization off, or when no group matches, the class is simply instantiated;
        // groups are tried in order, so featureGroup wins for a class marked with both interfaces.
        if (!localized) return (LocalizedResources)resClass.newInstance();
        for (int i=0;i<groups.length;i++)
        {
            ClassGroup group = groups[i];
            if (group.getGroupClass().isAssignableFrom(resClass))
            {
                return (LocalizedResources)group.createLocalizedInstance(
                        resClass,(ic!=null?ic.getUILocale():CB.getDefault()));
            }
        }
        return (LocalizedResources)resClass.newInstance();
    }

    public abstract String getResourceData(int id);

    // Each entry: one char type, a 32-bit length spread over two chars, then the data itself
    public String getResourceData(short type,String resourceSet)
    {
        if (resourceSet != null)
        {
            int i,size,length=resourceSet.length();
            // The i+2 bound keeps a header's three chars in range; after reading it, i points at
            // the data and the loop then skips size chars to the next entry.
            for (i=0;i+2<length;i+=size)
            {
                short entityType=(short) resourceSet.charAt(i++);
                size=((resourceSet.charAt(i++) & 0xFFFF) | (resourceSet.charAt(i++) << 16));
                if (entityType==type)
                {
                    return resourceSet.substring(i,i+size);
                }
            }
        }
        return null;
    }

    public String getResourceData(short type,int resourceID)
    {
        return getResourceData(type,getResourceData(resourceID));
    }

    public String getString(String resourceSet) {return getResourceData((short)1,resourceSet);}
    public String getString(int resourceID) {return getString(getResourceData(resourceID));}

    public String[] getStringArray(String resourceSet)
    {
        String resVal = getResourceData((short)1,resourceSet);
        // a blank entry is an empty one
        if (resVal == null)
            resVal = "";
        // n starts at 1 and grows per ';', so "a;b;" makes n=3 and yields "a", "b" and "".
        int i,n=1,j=0;
        for(i=0; i<resVal.length();i++)
        {
            if (resVal.charAt(i) == ';')
                n++;
        }
        String[] list=new String[n];
        int index = 0;
        for (i=0; i<n; i++)
        {
            index = resVal.indexOf(";",j);
            if (index >=0)
            {
                list[i]=resVal.substring(j,index);
            }
            else
            {
                list[i]=resVal.substring(j);
            }
            // j moves past the separator just used, so the next search starts at the following
            // item.
            j=index+1;
        }
        return list;
    }


    public String[] getStringArray(int resourceID) {return getStringArray(getResourceData(resourceID));}

    public LocaleString getStringToken(WeightTable ics,String resourceSet)
    {
        return new LocaleString(ics,getResourceData((short)1,resourceSet));
    }

    public LocaleString getStringToken(WeightTable ics, int resourceID)
    {
        return getStringToken(ics,getResourceData(resourceID));
    }

    public LocaleString getStringToken(LockableGroup ic, int resourceID)
    {
        return getStringToken(WeightTable.getWeightTable(ic),getResourceData(resourceID));
    }

    public CharTable getCharToken(WeightTable ics,String resourceSet)
    {
        String s;
        // Only the first char of a type 2 entry is used; a missing or empty entry gives null.
        return((s=getResourceData((short)2,resourceSet))==null || s.length()<1? null: new CharTable(ics,s.charAt(0)));
    }

    public CharTable getCharToken(WeightTable ics, int resourceID)
    {
        return getCharToken(ics,getResourceData(resourceID));
    }

    public CharTable getCharToken(LockableGroup ic, int resourceID)
    {
        return getCharToken(WeightTable.getWeightTable(ic),getResourceData(resourceID));
    }

    public static byte[] getBlob(String data) {return getBlob(data,0);}
    public static byte[] getBlob(String data, int dataOffset)
    {
        // Each char yields two bytes, low byte first: 'A' (0x0041) becomes 0x41 then 0x00.
        byte[] blob=new byte[(data.length()-dataOffset)*2];
        for (int i=0;i<blob.length;i+=2)
        {
            char c=data.charAt(dataOffset+i/2);
            blob[i]=(byte)(c&0x0000FF);
            blob[i+1]=(byte)((c&0x00FF00)>>8);
        }
        return blob;
    }

    public byte[] getBlob(int resourceID)
    {
        String s;
        // Type 10 holds blob data; a missing or empty entry gives null rather than an empty array.
        return (((s=getResourceData((short)10,resourceID))==null || s.length()<1)? null:getBlob(s));
    }

    public static String formatString(String format,String p1,String p2,String p3)
    {
        R_2 result=new R_2();
        for (int i=0,length=format.length();i<length;i++)
        {
            char ch=format.charAt(i);
            // A '%' in the last position is copied as is; "%1 of %2" with "3" and "5" gives "3 of
            // 5".
            if (ch=='%' && i<length-1)
            {
                // After a '%', only '%' and the digits 1 to 3 produce output, so any other pair is
                // dropped entirely.
                switch (format.charAt(++i))
                {
                    case '%': result.append('%'); break;
                    case '1': result.append(p1); break;
                    case '2': result.append(p2); break;
                    case '3': result.append(p3); break;
                }
            }
            else
            {
                result.append(ch);
            }
        }
        return result.toString();
    }

    public static String formatString(String format,String p1,String p2) {return formatString(format,p1,p2,null);}
    public static String formatString(String format,String p1) {return formatString(format,p1,null,null);}

    public String formatString(int id,String p1,String p2,String p3)
    {
        return formatString(getString(id),p1,p2,p3);
    }

    public String formatString(int id,String p1,String p2) {return formatString(id,p1,p2,null);}
    public String formatString(int id,String p1) {return formatString(id,p1,null,null);}

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    public interface FeatureClassGroup {}
    public interface UIClassGroup {}
}
