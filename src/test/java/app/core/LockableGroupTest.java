/*
 * Checks LockableGroup's lock. It nests by count, blocks other threads and other owners until
 * every level is released, and calls a release listener once. unwindLock and rewindLock are
 * expected to give up and restore the same depth. Further checks: a named group loses its name
 * when its last member leaves, and KS.compact skips cleared links in a chain.
 */
package app.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CI.KS;
import java.util.EventListener;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;

class LockableGroupTest
{
    @Test
    void lockIsReentrantAndBlocksOtherThreadsUntilFullyReleased() throws Exception
    {
        LockableGroup group=new LockableGroup();
        AtomicInteger released=new AtomicInteger();
        group.addReleaseLockListener(new ReleaseLockListener()
        {
            public void onRelease() {released.incrementAndGet();}
            public EventListener getListener() {return this;}
        });
        group.getLock();
        group.getLock();
        Object other=new Object();
        // The lock is held twice, so another owner is refused.
        assertFalse(group.canGetLock(other));
        boolean[] gotIt=new boolean[1];
        Thread waiter=new Thread(() -> {group.getLock(); gotIt[0]=group.hasLock(); group.releaseLock();});
        waiter.start();
        // One of the two levels is released, so the waiter stays blocked and no release listener
        // runs yet.
        group.releaseLock();
        waiter.join(200);
        assertTrue(waiter.isAlive());
        assertEquals(0,released.get());
        // Releasing the last level frees the lock. The waiter then takes it, records hasLock, and
        // releases it in turn.
        group.releaseLock();
        waiter.join(5000);
        assertTrue(gotIt[0]);
        // Release listeners are one-shot: the waiter's release does not call it again.
        assertEquals(1,released.get());
        assertTrue(group.canGetLock(other));
        assertTrue(group.hasLock(other));
    }

    @Test
    void unwindAndRewindKeepTheLockDepth()
    {
        LockableGroup group=new LockableGroup();
        group.getLock();
        group.getLock();
        group.getLock();
        // Unwinding returns the depth of 3 and leaves the lock unheld.
        assertEquals(3,group.unwindLock());
        assertFalse(group.hasLock());
        // Rewinding with the returned 3 restores the same depth, so the next unwind returns 3
        // again.
        group.rewindLock(3);
        assertEquals(3,group.unwindLock());
    }

    @Test
    void aNamedGroupLeftEmptyLosesItsName() throws Exception
    {
        LockableGroup group=new LockableGroup();
        Member member=g -> {};
        group.add(member);
        // setName is expected to return the group itself.
        assertSame(group,group.setName("left empty",member));
        group.remove(member);
        // Removing the only member clears the name.
        assertNull(group.getName());
        // named and left again, it leaves the named list again
        group.add(member);
        assertSame(group,group.setName("left empty",member));
        group.remove(member);
        assertNull(group.getName());
    }

    @Test
    void weakChainDropsClearedReferences()
    {
        Object kept=new Object();
        KS last=new KS(kept,null);
        KS cleared=new KS(new Object(),last);
        KS head=new KS(kept,cleared);
        cleared.clear();
        // compact is expected to keep the head, link it past the cleared node straight to last,
        // and return null once every node is cleared.
        assertSame(head,KS.compact(head));
        assertSame(last,head.m_next);
        last.clear();
        head.clear();
        assertNull(KS.compact(head));
    }
}
