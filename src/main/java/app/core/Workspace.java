package app.core;

/**
 * Scratch space of a group.
 */
public class Workspace
{
    final LockableGroup group;

    public Workspace(LockableGroup group)
    {
        this.group=group;
    }
}
