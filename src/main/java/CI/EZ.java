package CI;

import app.core.ListenerSource;

/**
 * A pivot object that others listen to and that the file formats refer to by index.
 */
public interface EZ extends ListenerSource
{
	int getIndex();
}
