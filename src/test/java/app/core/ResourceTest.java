package app.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class ResourceTest
{
    // One type-1 entry per id: the type, the length as two chars, then the text.
    public static class Messages extends LocalizedResources
    {
        public Messages() {super(0);}

        public String getResourceData(int id)
        {
            String text=id==7? "%1 of %2": id==8? "a;b": null;
            return text==null? null: "\u0001"+(char)text.length()+"\u0000"+text;
        }
    }

    @Test
    void messageIsLookedUpByIdAndFormatted() throws Exception
    {
        ResourceException e=new ResourceException(new ResourceException.EType(Messages.class,7));
        assertEquals("%1 of %2",e.getMessage());
        LocalizedResources messages=LocalizedResources.getResources(Messages.class,null,true);
        assertEquals("3 of 5",messages.formatString(7,"3","5"));
        assertArrayEquals(new String[]{"a","b"},messages.getStringArray(8));
        assertEquals("50% x",LocalizedResources.formatString("%1%% %q%2","50","x"));
    }

    @Test
    void messageFallsBackToTheTextGivenWhenTheTableHasNone()
    {
        assertEquals("disk full",new ResourceException("disk full").getMessage());
        assertEquals("disk full",new ResourceException((short)1,"disk full").getLocalizedMessage());
    }
}
