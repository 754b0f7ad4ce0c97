package W;

import java.util.EventListener;

/**
 * A listener that decides whether a pivot change may go on.
 */
public interface KC extends EventListener
{
}
