/*
 * Declares per-DataTable lookups of a group name, a virtual name and the parsed form of each, plus
 * resolve for an AG reference and a listener that receives a resolver through onCreate.
 */
package app.shape;

import T.AG;
import app.core.LocaleString;

public interface NameResolver
{
	  public static abstract interface BuilderListener
	  {
	    public abstract void onCreate(NameResolver r);
	  }

	  NameResolver resolve(AG ref);
	  
	  LocaleString getGroupName(DataTable table);

	  LocaleString getVirtualName(DataTable table);

	  ParsedExpression getParsedGrouping(DataTable table);

	  ParsedExpression getParsedVirtualName(DataTable table);
}
