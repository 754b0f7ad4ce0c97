package app.core;

/**
 * A member of a lockable group.
 */
public interface Member
{
    void setGroup(LockableGroup group);
}
