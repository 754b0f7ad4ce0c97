/*
 * Maintains groups of members that share one reentrant lock, along with per-group locale settings,
 * pooled string parsers and a table of resource slots. Each constructed group adds itself to a
 * static registry that findAvailable scans. Groups named through setName are also chained in a
 * static named-group list, and the static lock object guards both lists. The lock owner can be any
 * object, by default the current thread. Reentry is counted, and setName moves a member by
 * unwinding the lock depth from one group and rewinding it onto the other. On each full release,
 * one-shot release listeners run before any waiter is woken.
 */
package app.core;

import CI.AS;
import CI.CB;
import CI.CS;
import CI.DB;
import CI.E_2;
import CI.FB;
import CI.FJ;
import CI.IF;
import CI.KB;
import CI.KS;
import CI.OD;
import CI.OJ;
import CI.R_2;
import CI.SI;
import CI.WeightTable;
import CI.XJ;
import CI.X_2;

import java.util.Date;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Locale;

public class LockableGroup extends FJ {
    /**
     * Guards the named-group list, the listener registry, creation of the shared thread pool and
     * the resource index counter.
     */
    private static final Object lock = new Object();
    /**
     * Head of the singly linked list of named groups, chained through next; a group is on it
     * exactly while its name is non-null.
     */
    private static LockableGroup namedGroups;
    /**
     * Registry of every constructed group. Each constructor prepends itself to the compacted list,
     * and findAvailable walks it.
     */
    private static KS listeners;
    /**
     * Volatile so the unsynchronized first check in useThreadPool sees a fully published pool.
     */
    private static volatile CS sharedThreadPool;

    private CS threadPool;

    private String name;
    private LockableGroup next;
    private String applicationName;
    private String userName;

    /**
     * Listeners here fire once: add() clears the list after each full lock release.
     */
    private final ReleaseLockListenerList releaseListeners = new ReleaseLockListenerList();
    private final OD members;
    private final FB localeObjCache;
    /**
     * Free list of parsers not built from a String, linked through m_next; freeParsersInit holds
     * those that were.
     */
    private XJ freeParsers;
    private XJ freeParsersInit;
    private final NumberFormatter numberFormatter = new NumberFormatter();
    /**
     * Slots indexed by allocateResourceIndex; setResource grows the array on demand.
     */
    private Object[] resources = new Object[32];

    private final boolean constructed;
    private final int formatLocale;
    private final int uiLocale;
    private final short codePage;
    final OJ stringComparator;
    private final WeightTable codePageTable;
    private final E_2 basicLocaleInfo;
    private final ExtendedLocaleInfo extendedLocaleInfo;
    private final Event releaseEvent;
    public final LocaleString m_stTrue;
    public final LocaleString m_stFalse;
    public final CharTable m_ctDecimalSeparator;

    private short digitSubstitution;
    public boolean m_bMetric;
    public boolean m_bShowChartTips;

    /**
     * Number of threads blocked in getLock; checkForInterrupt reads it to see if another thread
     * wants the lock.
     */
    private int waiting;
    /**
     * Reentry depth of owner; it is meaningful only while owner is non-null.
     */
    private int lockCount;
    private Object owner;
    private int readingFiles;

    final Date createdTime = new Date();

    final AS stringBufferA = new AS();
    final R_2 languageBuf = new R_2();
    final R_2 otherBuf = new R_2();
    public final DateTimeHelper tmpDateTime = new DateTimeHelper();
    final NumberFormatter numberFormatBuf = new NumberFormatter();
    final DateTimeHelper dateTimeHelper = new DateTimeHelper();

    static private int resourceIndexCount;

    public LockableGroup() {
        this(0, 0);
    }

    public LockableGroup(int i, int j) {
        // Notifies each release listener by calling its onRelease; add() passes it to the list.
        releaseEvent = new Event(this) {
            protected void notify(ReleaseLockListener releaseLockListener) {
                releaseLockListener.onRelease();
            }

        };

        digitSubstitution = 2;
        members = new OD(Member.class);
        localeObjCache = new FB(16);
        m_bShowChartTips = true;

        // Compacts the registry, then prepends this group under the static lock so findAvailable
        // can find it.
        synchronized (lock) {
            KS compact = KS.compact(listeners);
            listeners = new KS(this, compact);
        }

        CB.setDefaultLocaleInfoFactory();
        Workspace workspace;
        // workspaceArray already exists here, because field initializers run before the
        // constructor body.
        for (int j1 = 0; j1 < 4; j1++) {
            workspace = new Workspace(this);
            workspaceArray[j1] = workspace;
        }

        // A zero argument selects the platform default; the UI locale comes from i and the format
        // locale from j.
        formatLocale = j != 0 ? j : CB.getDefault();
        int k = i != 0 ? i : CB.getDefault();
        // fall back to the built-in default UI locale when the requested one is not available
        uiLocale = CB.isAvailableUILocale(k) ? k : 1415342;
        basicLocaleInfo = getBasicLocaleInfo(formatLocale, uiLocale);
        extendedLocaleInfo = getExtendedLocaleInfo(formatLocale, uiLocale);
        codePage = CB.getCodePage(uiLocale);
        m_bMetric = getBasicLocaleInfo().m_bMetric;
        IF resourcemessages = IF.getResources(this, uiLocale);
        m_ctDecimalSeparator = basicLocaleInfo.m_ctDecimalSeparator;
        // Called with this only after the locale fields are assigned; codePageTable must be set
        // before the two token lookups below use it.
        stringComparator = CB.getStringComparator(this);
        codePageTable = WeightTable.getWeightTable(this);
        m_stFalse = resourcemessages.getStringToken(codePageTable, 1073741871);
        m_stTrue = resourcemessages.getStringToken(codePageTable, 1073741870);
        constructed = true;
    }

    protected KB createCopy(SI copycontext) {
        return new LockableGroup(this, copycontext);
    }

    /**
     * Copies only the mutable settings; the final locale fields are shared by the copying
     * constructor.
     */
    protected void copyFrom(X_2 copyable, SI copycontext) {
        LockableGroup index = (LockableGroup) copyable;
        digitSubstitution = index.digitSubstitution;
        m_bMetric = index.m_bMetric;
        m_bShowChartTips = index.m_bShowChartTips;
        super.copyFrom(copyable, copycontext);
    }

    /**
     * Shares the source's locale data and boolean strings but builds its own comparator, weight
     * table, members and workspaces, and registers itself like a new group.
     */
    protected LockableGroup(LockableGroup lockablegroup, SI copycontext) {
        super(lockablegroup, copycontext);
        releaseEvent = new Event(this) {

            protected void notify(ReleaseLockListener releaselocklistener) {
                releaselocklistener.onRelease();
            }

        };
        digitSubstitution = 2;
        members = new OD(Member.class);
        localeObjCache = new FB(16);
        m_bShowChartTips = true;
        synchronized (lock) {
            KS listenernode = KS.compact(listeners);
            listeners = new KS(this, listenernode);
        }
        formatLocale = lockablegroup.formatLocale;
        uiLocale = lockablegroup.uiLocale;
        codePage = lockablegroup.codePage;
        basicLocaleInfo = lockablegroup.basicLocaleInfo;
        extendedLocaleInfo = lockablegroup.extendedLocaleInfo;
        m_stTrue = lockablegroup.m_stTrue;
        m_stFalse = lockablegroup.m_stFalse;
        m_ctDecimalSeparator = lockablegroup.m_ctDecimalSeparator;
        stringComparator = CB.getStringComparator(this);
        codePageTable = WeightTable.getWeightTable(this);
        for (int i = 0; i < 4; i++) {
            Workspace workspace = new Workspace(this);
            workspaceArray[i] = workspace;
        }

        constructed = true;
    }

    /**
     * Uses double-checked locking so every group shares one lazily created pool. getThreadPool
     * returns null until this is called.
     */
    public void useThreadPool() {
        if (threadPool == null) {
            if (sharedThreadPool == null) {
                synchronized (lock) {
                    if (sharedThreadPool == null)
                        sharedThreadPool = new CS(1, 64);
                }
            }
            threadPool = sharedThreadPool;
        }
    }

    public CS getThreadPool() {
        return threadPool;
    }

    public String getName() {
        return name;
    }

    public synchronized void add(Member member) {
        members.add(member);
        member.setGroup(this);
    }

    /**
     * When the last member leaves a named group, the group drops its name and unlinks itself, so
     * the name can be reused.
     */
    public synchronized void remove(Member member) {
        member.setGroup(null);
        members.remove(member);
        if (members.getSize() == 0 && name != null) {
            name = null;
            unlinkGroup(this);
        }
    }

    /**
     * Returns the group that member belongs to afterwards. This is the existing group with that
     * name, this group renamed when member is its only member, or a new group. A new group uses
     * the default constructor and so gets default locales. An empty string counts as no name.
     */
    public LockableGroup setName(String s, Member member) throws ResourceException {
        LockableGroup lockablegroup = this;
        // The current owner of this group's lock is captured so the lock can be carried over to
        // the target group.
        Object obj = owner;
        if (s != null && s.length() == 0)
            s = null;
        if (s != null) {

            synchronized (lock) {
                // Named groups always have a non-null name, so equals on each entry cannot fail;
                // finding this group itself leaves the member where it is.
                for (lockablegroup = namedGroups; lockablegroup != null; lockablegroup = lockablegroup.next)
                    if (lockablegroup.name.equals(s))
                        break;

                if (lockablegroup == null)
                    if (members.getSize() == 1) {
                        lockablegroup = this;
                        if (name == null)
                            pushNamedGroup(this);
                        name = s;
                    } else {
                        lockablegroup = new LockableGroup();
                        pushNamedGroup(lockablegroup);
                        lockablegroup.name = s;
                    }
            }
        } else  if (name != null) {
            // A sole member keeps this group and only clears its name; otherwise it moves to a
            // fresh unnamed group.
            synchronized (lock) {
                if (members.getSize() == 1) {
                    name = null;
                    unlinkGroup(this);
                } else
                    lockablegroup = new LockableGroup();
            }
        }

        if (lockablegroup != this) {
            lockablegroup.getLock(obj);
            try {
                remove(member);
                // This transfers the lock depth. For example, at depth 2 unwindLock returns 2 and
                // frees this group. The target, already at 1 from getLock, becomes 1 + 1 + (2 - 1)
                // = 3, and the finally release leaves it at 2.
                lockablegroup.rewindLock(obj, unwindLock(obj));
                lockablegroup.add(member);
            } finally {
                lockablegroup.releaseLock();
            }
        }

        return lockablegroup;
    }

    public boolean hasLock() {
        return owner == Thread.currentThread();
    }

    public boolean hasLock(Object obj) {
        return owner == obj;
    }

    public void getLock() {
        getLock(Thread.currentThread());
    }

    public boolean canGetLock() {
        return canGetLock(Thread.currentThread());
    }

    /**
     * Never blocks: it returns false when another object owns the lock, and otherwise takes or
     * re-enters it.
     */
    public synchronized boolean canGetLock(Object obj) {
        if (owner != null && owner != obj)
            return false;
        getLock(obj);
        return true;
    }

    public void getLock(Object obj) {
        // The reentrant path increments the count without synchronizing, because only the owner
        // reaches it.
        if (obj == owner) {
            lockCount++;
            return;
        }
        // An interrupt only prints the trace and loops, so a thread keeps waiting until the lock
        // is free.
        for (; ; ) {

            synchronized (this) {
                if (owner != null)
                    try {
                        waiting++;
                        wait();
                    } catch (InterruptedException interruptedexception) {
                        interruptedexception.printStackTrace();
                    } finally {
                        waiting--;
                    }
                else {
                    owner = obj;
                    lockCount = 1;
                    break;
                }
            }

        }

    }

    public void releaseLock() {
        releaseLock(Thread.currentThread());
    }

    public void releaseLock(Object obj) {
        // A depth of 1 means this release frees the lock, so release listeners run first, while
        // the lock is still held.
        if (lockCount == 1)
            add();
        if (--lockCount == 0)
            synchronized (this) {
                owner = null;
                // Wakes a single waiter, which loops in getLock and claims the free lock.
                if (waiting != 0)
                    notify();
            }
    }

    public int unwindLock() {
        return unwindLock(Thread.currentThread());
    }

    /**
     * Forces a full release regardless of depth and returns the old depth, or 0 if obj did not
     * hold the lock; pass the result to rewindLock.
     */
    public int unwindLock(Object obj) {
        int i = 0;
        if (hasLock(obj)) {
            i = lockCount;
            lockCount = 1;
            releaseLock(obj);
        }
        return i;
    }

    public void rewindLock(int i) {
        // getLock sets the depth to 1 (or adds 1 if already held), then the remaining i - 1 is
        // added: unwinding 3 and rewinding gives 3 again.
        if (i > 0) {
            getLock(Thread.currentThread());
            lockCount += i - 1;
        }
    }

    public void rewindLock(Object obj, int i) {
        if (i > 0) {
            getLock(obj);
            lockCount += i - 1;
        }
    }

    /**
     * Lets a lock holder doing long work give up by throwing as soon as another thread is waiting
     * for the lock.
     */
    public void checkForInterrupt()
            throws InterruptedException {
        if (waiting > 0)
            throw new InterruptedException();
        else
            return;
    }

    private static void pushNamedGroup(LockableGroup lockablegroup) {
        synchronized (lock) {
            lockablegroup.next = namedGroups;
            namedGroups = lockablegroup;
        }
    }

    /**
     * The group must be on the list; the search loop assumes it finds the group before reaching
     * the end.
     */
    private static void unlinkGroup(LockableGroup lockablegroup) {
        synchronized (lock) {
            if (namedGroups == lockablegroup)
                namedGroups = lockablegroup.next;
            else {
                LockableGroup previous;
                for (previous = namedGroups; previous.next != lockablegroup; previous = previous.next) ;
                previous.next = lockablegroup.next;
            }
            lockablegroup.next = null;
        }
    }

    public final int getFormatLocale() {
        return formatLocale;
    }

    public final int getUILocale() {
        return uiLocale;
    }

    public final Locale getJavaUILocale() {
        // Needs a language string of at least two characters, as substring(0, 2) throws otherwise.
        return new Locale(CB.getLanguage(uiLocale).substring(0, 2), CB.getCountry(uiLocale));
    }

    public final short getCodePage() {
        return codePage;
    }

    public final DB getLocaleObj(int i, int j, int k) {
        // Cached locale objects are looked up by three int keys.
        return localeObjCache.get(i, j, k);
    }

    public final void addLocaleObj(DB localeobject) {
        localeObjCache.add(localeobject);
    }

    public final E_2 getBasicLocaleInfo() {
        return basicLocaleInfo;
    }

    public final E_2 getBasicLocaleInfo(int i) {
        return CB.getBasicLocaleInfo(this, i, i);
    }

    public final E_2 getBasicLocaleInfo(int i, int j) {
        return CB.getBasicLocaleInfo(this, i, j);
    }

    public final ExtendedLocaleInfo getExtendedLocaleInfo() {
        return extendedLocaleInfo;
    }

    public final ExtendedLocaleInfo getExtendedLocaleInfo(int i, int j) {
        return CB.getExtendedLocaleInfo(this, i, j);
    }

    public final OJ getStringComparator() {
        return stringComparator;
    }

    public boolean equalsIgnoreCase(String s, String s1) {
        // Reinitializes two instance buffers on each call instead of allocating new ones.
        languageBuf.init(s);
        otherBuf.init(s1);
        return languageBuf.equalsIgnoreCase(otherBuf);
    }

    public short getDigitSubstitution() {
        return digitSubstitution;
    }

    public final WeightTable getWeightTable() {
        return codePageTable;
    }

    /**
     * Pops a parser from the free list, or creates a new one when the list is empty.
     */
    public XJ getStringParser() {
        XJ stringparser = freeParsers;
        if (stringparser != null) {
            freeParsers = stringparser.m_next;
            stringparser.m_next = null;
            return stringparser;
        } else {
            return new XJ(this);
        }
    }

    public XJ getStringParser(String s) {
        XJ stringparser = freeParsersInit;
        if (stringparser != null) {
            freeParsersInit = stringparser.m_next;
            stringparser.m_next = null;
        } else {
            stringparser = new XJ(this);
        }
        stringparser.init(s);
        return stringparser;
    }

    /**
     * Sends the parser back to the pool that matches how it was filled. Non-string parsers drop
     * their char array so the pool does not hold onto the caller's data.
     */
    public void release(XJ stringparser) {
        if (stringparser.m_bFromString) {
            stringparser.m_next = freeParsersInit;
            freeParsersInit = stringparser;
        } else {
            stringparser.m_chars = null;
            stringparser.m_next = freeParsers;
            freeParsers = stringparser;
        }
    }

    public XJ getStringParser(char chars[], int i, int j) {
        XJ stringparser = getStringParser();
        stringparser.init(chars, i, j);
        return stringparser;
    }

    public XJ getStringParser(XJ stringparser) {
        XJ result = getStringParser();
        result.copy(stringparser);
        return result;
    }

    public XJ getStringParser(R_2 charsegment) {
        XJ stringparser = getStringParser();
        stringparser.init(charsegment);
        return stringparser;
    }

    public void append(double d, R_2 charsegment, CharTable chartable) {
        numberFormatter.appendDoubleToBuf(d, charsegment, chartable);
    }

    public void init(double d, R_2 charsegment, CharTable chartable) {
        // Unlike append, this empties the segment before writing the number.
        charsegment.clear();
        numberFormatter.appendDoubleToBuf(d, charsegment, chartable);
    }

    /**
     * Drops both parser pools; later requests allocate fresh parsers.
     */
    public void gc() {
        freeParsers = null;
        freeParsersInit = null;
    }

    public String getApplicationName() {
        if (applicationName == null)
            applicationName = IF.getResources(this, uiLocale).getString(1073742045);
        return applicationName;
    }

    public String getUserName() {
        // Looked up once and cached, using an empty string when the property is absent.
        if (userName == null) {
            userName = System.getProperty("user.name");
            if (userName == null)
                userName = "";
        }
        return userName;
    }

    /**
     * Scans the compacted registry in list order and returns the first group owned by the current
     * thread. When flag is false, it also returns the first unowned group. So an unowned group
     * listed before the thread's own group is returned first. Returns null if nothing matches.
     */
    public static LockableGroup findAvailable(boolean flag) {
        synchronized (lock) {
            Thread thread = Thread.currentThread();
            for (KS listenernode = listeners = KS.compact(listeners); listenernode != null; listenernode = listenernode.m_next) {
                LockableGroup lockablegroup = (LockableGroup) listenernode.get();
                if (lockablegroup != null) {
                    if (lockablegroup.owner == thread)
                        return lockablegroup;
                    if (lockablegroup.owner == null && !flag)
                        return lockablegroup;
                }
            }

            return null;
        }
    }

    public void beginReadingFile() {
        readingFiles++;
    }

    public void endReadingFile() {
        readingFiles--;
    }

    /**
     * Hands out process-wide slot indexes shared by every group's resources array.
     */
    static int allocateResourceIndex() {
        int i;
        synchronized (lock) {
            i = resourceIndexCount++;
        }
        return i;
    }

    Object getResource(int i) {
        if (i >= resources.length)
            return null;
        else
            return resources[i];
    }

    Object setResource(int i, Object obj) {
        if (i >= resources.length) {
            int j;
            // Doubles until the array covers every allocated index. For example, with length 32
            // and resourceIndexCount 70, j goes 64, then 128.
            for (j = resources.length * 2; resourceIndexCount > j; j *= 2) ;
            Object grown[] = new Object[j];
            System.arraycopy(resources, 0, grown, 0, resources.length);
            resources = grown;
        }
        resources[i] = obj;
        return obj;
    }

    /**
     * Runs when the lock is fully released. It swallows any listener failure so the lock is still
     * released, then clears the list so each listener fires only once.
     */
    private void add() {
        try {
            releaseListeners.notifyAll(releaseEvent);
        } catch (Throwable ignored) {
        }

        releaseListeners.clear();
    }

    public void addReleaseLockListener(ReleaseLockListener releaselocklistener) {
        releaseListeners.add(releaselocklistener);
    }

    public void removeReleaseLockListener(ReleaseLockListener releaselocklistener) {
        releaseListeners.remove(releaselocklistener);
    }

    /**
     * The four workspaces are created in both constructors.
     */
    final Workspace workspaceArray[] = new Workspace[4];

    /**
     * Carries the group as its source and dispatches each listener through notify.
     */
    private static abstract class Event extends EventObject {

        protected abstract void notify(ReleaseLockListener releaselocklistener);

        Event(LockableGroup lockablegroup) {
            super(lockablegroup);
        }

    }

    /**
     * Routes each generic notification to Event.notify with the listener cast to
     * ReleaseLockListener.
     */
    private static class ReleaseLockListenerList extends ListenerList {

        @Override
        protected void notifyListener(EventListener listener, EventObject object) {
            ((Event) object).notify((ReleaseLockListener) listener);
        }

        private ReleaseLockListenerList() {
            super(ReleaseLockListener.class);
        }

    }

}
