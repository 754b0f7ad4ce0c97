package app.core;

/**
 * Settings kept for a group. Their API holds the group's lock while it works.
 */
public class SettingsBase
{
    private final LockableGroup group;

    protected SettingsBase(LockableGroup group)
    {
        this.group=group;
    }

    protected class API
    {
        protected void getLock()
        {
            group.getLock();
        }

        protected void releaseLock()
        {
            group.releaseLock();
        }
    }
}
