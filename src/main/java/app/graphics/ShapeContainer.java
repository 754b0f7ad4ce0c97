/*
 * Holds the shapes of one sheet's drawing and creates, finds and deletes them. The patriarch group
 * stores the shape list, and the drawing group supplies layout invalidation, record creation and
 * the lock. The factory methods (addAutoShape, addFormControl, addOldPicture, addPicture) first
 * ask the client sheet whether new shapes are allowed, initialise the shape's properties, append
 * it through the patriarch and then invalidate the drawing group's layout. The inner API class
 * wraps lookups and adds between taking and releasing the drawing group's lock. Copying runs
 * through the copy constructor, copyTo and copyFrom, with one SI carrying the
 * source-to-destination mapping, and a list of regroup items pairs new regroup ids with old ones.
 */
package app.graphics;

import S.DB;
import CI.YF;
import CI.SI;
import CI.X_2;
import app.core.EncryptionException;
import CI.MC;
import CI.UF;
import app.core.LoadContext;
import CI.S_2;
import CI.KB;
import app.core.ResourceException;
import P.QZ;
import T.UC;

import java.io.InputStream;

public class ShapeContainer extends YF implements HandleFactory.Client
{
    /**
     * Created on the first getAPI call and reused afterwards.
     */
    private API api;
    /**
     * Set only through setTransient; when true, isTransient answers true without looking at the
     * shapes.
     */
    boolean transientFlag = false;
    /**
     * The element class is resolved once and cached in the static regroupItemClass field, so later
     * instances reuse the cached Class.
     */
    private final S_2 regroupItems = new S_2(
            (regroupItemClass == null)
            ? (regroupItemClass = loadClass("app.graphics.RegroupItem"))
            : regroupItemClass);
    /**
     * Owns the shape list that the add, find, count and delete methods delegate to; it is null
     * after the loading constructor until setPatriarch runs.
     */
    private PatriarchGroup patriarch;
    public final DrawingGroup m_dgg;
    private final HandleFactory handleFactory;
    private ClientSheet clientSheet;
    static Class regroupItemClass;
    
    /**
     * Builds an empty container for a new drawing: the drawing group makes a fresh handle factory
     * bound to this client, and a patriarch with no parent group is created.
     */
    public ShapeContainer(ClientSheet sheet, DrawingGroup drawingGroup)
    {
        m_dgg = drawingGroup;
        handleFactory = drawingGroup.createHandleFactory((HandleFactory.Client)this);
        clientSheet = sheet;
        patriarch = new PatriarchGroup(this, (PatriarchGroup)null);
    }
    
    /**
     * Loading path: the handle factory is read for the given drawing id and the patriarch is left
     * null, so setPatriarch must be called before any method that reaches the shapes.
     */
    public ShapeContainer(ClientSheet sheet, DrawingGroup drawingGroup, int drawingId, LoadContext context)
    {
        m_dgg = drawingGroup;
        handleFactory = drawingGroup.loadHandleFactory(this, drawingId, context);
        clientSheet = sheet;
    }
    
    /**
     * Only the drawing group and handle factory are taken from the copy mapping here; the client
     * sheet and patriarch are assigned in copyFrom.
     */
    protected ShapeContainer(ShapeContainer source, SI copyInfo)
    {
        super(source, copyInfo);
        m_dgg = (DrawingGroup)source.m_dgg.getDstCopy(copyInfo);
        handleFactory = (HandleFactory)source.handleFactory.makeDstCopyForClient(this, copyInfo);
    }
    
    /**
     * The load context is not used; the given group simply becomes the patriarch.
     */
    void setPatriarch(PatriarchGroup group, LoadContext context)
    {
        patriarch = group;
    }
    
    protected KB createCopy(SI copyInfo)
    {
        return new ShapeContainer(this, copyInfo);
    }
    
    public final UF getBorrowingClient()
    {
        return clientSheet;
    }
    
    /**
     * The copy is registered with its own drawing group right after cloning.
     */
    protected UF cloneShape(SI copyInfo)
    {
        ShapeContainer copy = (ShapeContainer)this.clone(copyInfo);
        copy.m_dgg.addDrawing(copy);
        return copy;
    }
    
    /**
     * With linkCopies set, this container's drawing group and handle factory record the given
     * container's ones as their destination copies in copyInfo; without it only the base copy
     * runs.
     */
    protected void copyTo(UF source, SI copyInfo, boolean linkCopies)
    {
        super.copyTo(source, copyInfo, linkCopies);
        
        if (linkCopies)
        {
            ShapeContainer container = (ShapeContainer)source;
            m_dgg.setDstCopy(container.m_dgg, copyInfo);
            handleFactory.setDstCopy(container.handleFactory, copyInfo);
        }
    }
    
    /**
     * Resolves the source's client sheet to its mapped copy and clones the source patriarch
     * through ShapeUtils.clone.
     */
    protected void copyFrom(X_2 source, SI copyInfo)
    {
        super.copyFrom(source, copyInfo);
        ShapeContainer container = (ShapeContainer)source;
        clientSheet = (ClientSheet)container.clientSheet.getDstCopy(copyInfo);
        patriarch = (PatriarchGroup)ShapeUtils.clone(container.patriarch, copyInfo);
    }
    
    protected API createAPI()
    {
        return new API();
    }
    
    /**
     * Appends at the end, because the current shape count is the insertion index.
     */
    public void addShape(DB shape)
    {
        this.addShape(shape, getShapeCount());
    }
    
    public void addShape(DB shape, int index)
    {
        patriarch.addShape(shape, index);
    }
    
    public DB addAutoShape(short type, ClientAnchor anchor) throws EncryptionException
    {
        // The permission check runs before the shape is built, so if it throws, nothing has been
        // added.
        this.getClient().checkAllowNewShapes();
        AutoShapeImpl shape = new AutoShapeImpl(this, anchor, type);
        shape.initProperties();
        // A text box keeps its text in a frame the sheet makes.
        if (type == 3)
        {
            shape.m_ct = this.getClient().createClientTextbox();
        }
        this.addShape(shape);
        AutoShapeImpl result = shape;
        // Adding changes what the drawing lays out, so the drawing group's layout is invalidated
        // after the insert.
        this.invalidateObjLayout();
        return result;
    }
    
    public DB addFormControl(FormControlFactory factory, ClientAnchor anchor) throws EncryptionException
    {
        this.getClient().checkAllowNewShapes();
        FormControlImpl control = factory.createFormControl(anchor);
        control.initProperties();
        this.addShape(control);
        FormControlImpl result = control;
        this.invalidateObjLayout();
        return result;
    }
    
    public DB addOldPicture(ClientAnchor anchor) throws EncryptionException
    {
        this.getClient().checkAllowNewShapes();
        PictureImpl picture = new PictureImpl(this, anchor);
        // Unlike addPicture, no image data is set; the picture gets an OldPictureAnchor instead.
        picture.setOldPictureAnchor(new OldPictureAnchor(null, false));
        picture.initProperties();
        this.addShape(picture);
        PictureImpl result = picture;
        this.invalidateObjLayout();
        return result;
    }
    
    public DB addPicture(byte[] data, ClientAnchor anchor) throws EncryptionException, MC
    {
        this.getClient().checkAllowNewShapes();
        PictureImpl picture = new PictureImpl(this, anchor);
        picture.setPictureData(data);
        picture.initProperties();
        this.addShape(picture);
        PictureImpl result = picture;
        this.invalidateObjLayout();
        return result;
    }
    
    public DB addPicture(InputStream stream, ClientAnchor anchor) throws EncryptionException, MC
    {
        // The permission check runs here and again inside addPicture(byte[]), so it happens before
        // the stream is read.
        this.getClient().checkAllowNewShapes();
        // If reading fails, data is null and is still passed on to addPicture(byte[]).
        byte[] data = readAllBytes(stream);
        return this.addPicture(data, anchor);
    }
    
    // Returns null when the stream cannot be read completely.
    static byte[] readAllBytes(InputStream stream)
    {
        byte[] data = null;
        
        try
        {
            // The stream is read to its end. An empty stream yields an empty array, not null.
            data = stream.readAllBytes();
        }
        catch (Exception e)
        {
            ;
        }
        
        return data;
    }
    
    public boolean hasRegroupItems()
    {
        return regroupItems.getSize() > 0;
    }
    
    /**
     * Order: the shape is invalidated, flagged deleted and reported to the sheet first, then its
     * single entry is removed from the patriarch list, then layout is invalidated and the sheet is
     * marked modified.
     */
    public void deleteShape(DB shape) throws MC
    {
        this.detachShape(shape, true);
        patriarch.m_shapes.delete(this.findShapeIndexWithException(shape), 1);
        this.invalidateObjLayout();
        this.setModified();
    }
    
    /**
     * Matches by reference identity of the record, not by equals.
     */
    public DB findShape(ShapeRecord record)
    {
        int index = this.getShapeCount();
        
        // Scans from the last index down, so when several shapes match, the one with the highest
        // index is returned; null means no match.
        while (index-- > 0)
        {
            DB shape = this.getShapeImpl(index);
            
            if (record == shape.record)
            {
                return shape;
            }
        }
        
        return null;
    }
    
    /**
     * Same backward scan as the record lookup, comparing each record's id; returns null when no
     * shape has that id.
     */
    public DB findShape(int id)
    {
        int index = this.getShapeCount();
        
        while (index-- > 0)
        {
            DB shape = this.getShapeImpl(index);
            
            if (id == shape.record.getId())
            {
                return shape;
            }
        }
        
        return null;
    }
    
    public DB findShape(String name)
    {
        int index = this.getShapeCount();
        
        while (index-- > 0)
        {
            DB shape = this.getShapeImpl(index);
            
            // Names are compared with String.equals, so the match is exact and case-sensitive.
            if (name.equals(shape.getName(null).toString()))
            {
                return shape;
            }
        }
        
        return null;
    }
    
    public ShapeRangeImpl findShapes(int[] ids)
    {
        ShapeRangeImpl range = new ShapeRangeImpl(this);
        
        for (int i = 0; i < ids.length; ++i)
        {
            // findShape returns null for an unknown id, and that null is passed to range.add.
            range.add(this.findShape(ids[i]));
        }
        
        return range;
    }
    
    /**
     * Shapes are added from the last index to the first, so with three shapes the range receives
     * indices 2, 1, 0 in that order.
     */
    public ShapeRangeImpl getAllShapes()
    {
        ShapeRangeImpl range = new ShapeRangeImpl(this);
        int index = this.getShapeCount();
        
        while (index-- > 0)
        {
            range.add(this.getShapeImpl(index));
        }
        
        return range;
    }
    
    /**
     * Creates the API through the overridable createAPI on the first call; later calls return the
     * same object.
     */
    public final ShapeApiContract getAPI()
    {
        if (api == null)
        {
            api = this.createAPI();
        }
        
        return api;
    }
    
    public ClientSheet getClient()
    {
        return clientSheet;
    }
    
    public PatriarchGroup getPatriarchGroupShape()
    {
        return patriarch;
    }
    
    public ShapeApi getShape(int index)
    {
        return patriarch.getShape(index);
    }
    
    public int getShapeCount()
    {
        return patriarch.getShapeCount();
    }
    
    public int getZOrderPosition(DB shape) throws ResourceException
    {
        return patriarch.getZOrderPosition(shape);
    }
    
    /**
     * Invalidates the shape and sets its deleted flag; the sheet's onDeleteShape hook runs only
     * when notifyClient is true.
     */
    void detachShape(DB shape, boolean notifyClient)
    {
        shape.invalidate();
        shape.deleted = true;
        
        if (notifyClient)
        {
            this.getClient().onDeleteShape(shape);
        }
    }
    
    /**
     * Removes this container from the drawing group only if it is registered there, then marks the
     * sheet modified in either case.
     */
    protected void detachFromDrawing()
    {
        if (m_dgg.containsDrawing(this))
        {
            m_dgg.removeDrawing(this);
        }
        
        this.setModified();
    }
    
    public int findShapeIndexWithException(DB shape) throws MC
    {
        return patriarch.findShapeIndexWithException(shape);
    }
    
    public void getLock()
    {
        m_dgg.getLock();
    }
    
    public DB getShapeImpl(int index)
    {
        return patriarch.getShapeImpl(index);
    }
    
    public void releaseLock()
    {
        m_dgg.releaseLock();
    }
    
    public void setModified()
    {
        this.getClient().setModified();
    }
    
    /**
     * New ids count up from the last entry's new id: an empty list gives 1, and a last entry with
     * new id 4 gives 5. The cast to short wraps, so after 32767 the next id is -32768.
     */
    public short addRegroupItem(short oldId)
    {
        short newId = 1;
        
        if (regroupItems.getSize() > 0)
        {
            RegroupItem last = (RegroupItem)regroupItems.getObject(regroupItems.getSize() - 1);
            newId = (short)(last.m_fridNew + 1);
        }
        
        regroupItems.add(new RegroupItem(newId, oldId));
        return newId;
    }
    
    public RegroupItem getRegroupItem(int id)
    {
        RegroupItem found = null;
        
        // Id 0 selects the most recently added entry.
        if (id == 0)
        {
            found = (RegroupItem)regroupItems.getObject(regroupItems.getSize() - 1);
        }
        else
        {
            int i;
            RegroupItem item;
            
            // First pass: the first entry whose new id equals id.
            for (i = 0; i < regroupItems.getSize(); ++i)
            {
                item = (RegroupItem)regroupItems.getObject(i);
                
                if (item.m_fridNew == id)
                {
                    found = item;
                    break;
                }
            }
            
            // The second pass follows the old-to-new chain forward through the list, replacing id
            // with each match's new id, and a match here overrides the first pass. Example: with
            // entries (new 1, old 5) then (new 2, old 1), asking for 5 moves to id 1 at the first
            // entry and then to id 2 at the second, returning the entry with new id 2.
            for (i = 0; i < regroupItems.getSize(); ++i)
            {
                item = (RegroupItem)regroupItems.getObject(i);
                
                if (item.m_fridOld == id)
                {
                    id = item.m_fridNew;
                    found = item;
                }
            }
        }
        
        return found;
    }
    
    public S_2 getRegroupItems()
    {
        return regroupItems;
    }
    
    public void removeRegroupItem(RegroupItem item)
    {
        regroupItems.remove(item);
    }
    
    /**
     * Appends the loaded entry as it is, without assigning a new id; the load context is unused.
     */
    void addRegroupEntry(RegroupItem item, LoadContext context)
    {
        regroupItems.add(item);
    }
    
    public void setRefCounts()
    {
        patriarch.setRefCounts(m_dgg);
    }
    
    public void invalidateObjLayout()
    {
        m_dgg.invalidateLayout();
    }
    
    public void setTransient(boolean value)
    {
        transientFlag = value;
    }
    
    /**
     * With the flag clear, the container is transient only if every shape is; a container with no
     * shapes counts as transient.
     */
    public boolean isTransient()
    {
        if (transientFlag)
        {
            return true;
        }
        else
        {
            for (int i = 0; i < this.getShapeCount(); ++i)
            {
                if (!this.getShapeImpl(i).isTransient())
                {
                    return false;
                }
            }
            
            return true;
        }
    }
    
    /**
     * The drawing group builds the record using this container's handle factory.
     */
    ShapeRecord createHandle(int id, LoadContext context) throws Exception
    {
        return m_dgg.createShapeRecord(handleFactory, id, context);
    }
    
    public HandleFactory getHandleFactory()
    {
        return handleFactory;
    }
    
    /**
     * Both offset conversions do nothing here and leave rect unchanged.
     */
    public void convertShapeOffsetsFromEmus(UC context, QZ rect)
    {
    }
    
    public void convertShapeOffsetsToEmus(UC context, QZ rect)
    {
    }
    
    /**
     * A missing class is rethrown as NoClassDefFoundError, with the ClassNotFoundException as its
     * cause.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }
    
    /**
     * Each method brackets its work with getLock and releaseLock, which pass through the container
     * to the drawing group.
     */
    public class API implements ShapeApiContract
    {
        private final ShapeContainer container;
        
        /**
         * The client sheet resolves the anchor from the spec, and the AutoShapeType's short value
         * becomes the auto-shape code; the finally block releases the lock even if adding throws.
         */
        public ShapeApi addShape(AutoShapeType shapeType, ClientAnchorSpecRef anchorSpec) throws EncryptionException
        {
            this.getLock();
            try
            {
                ClientAnchor anchor = this.container.getClient().getClientAnchor(null, anchorSpec);
                return this.container.addAutoShape(shapeType.getValue(), anchor).getAPI();
            }
            finally
            {
                this.releaseLock();
            }
        }
        
        public ShapeApi addPicture(byte[] data, ClientAnchorSpecRef anchorSpec) throws EncryptionException, MC
        {
            this.getLock();
            try
            {
                ClientAnchor anchor = this.container.getClient().getClientAnchor(null, anchorSpec);
                return this.container.addPicture(data, anchor).getAPI();
            }
            finally
            {
                this.releaseLock();
            }
        }
        
        public ShapeApi addPicture(InputStream stream, ClientAnchorSpecRef anchorSpec) throws EncryptionException, MC
        {
            this.getLock();
            try
            {
                ClientAnchor anchor = this.container.getClient().getClientAnchor(null, anchorSpec);
                return this.container.addPicture(stream, anchor).getAPI();
            }
            finally
            {
                this.releaseLock();
            }
        }
        
        /**
         * An unknown id throws MC, with the lock released before the throw.
         */
        public ShapeApi findShape(int id) throws MC
        {
            this.getLock();
            DB shape = this.container.findShape(id);
            
            if (shape == null)
            {
                this.releaseLock();
                throw new MC();
            }
            else
            {
                ShapeApi result = shape.getAPI();
                this.releaseLock();
                return result;
            }
        }
        
        /**
         * The MC thrown for a missing name is caught by the catch block below, which releases the
         * lock and throws a fresh MC; any other exception is turned into MC the same way.
         */
        public ShapeApi findShape(String name) throws MC
        {
            try
            {
                this.getLock();
                DB shape = this.container.findShape(name);
                
                if (shape == null)
                {
                    throw new MC();
                }
                else
                {
                    ShapeApi result = shape.getAPI();
                    this.releaseLock();
                    return result;
                }
            }
            catch (Exception e)
            {
                this.releaseLock();
                throw new MC();
            }
        }
        
        /**
         * Each id is first checked with this API's own findShape, which takes and releases the
         * lock again and throws MC for an unknown id, so a range is returned only when every id
         * matches; the finally block then releases the outer lock.
         */
        public ShapeRangeImpl.API findShapes(int[] ids) throws MC
        {
            this.getLock();
            try
            {
                ShapeRangeImpl range = new ShapeRangeImpl(this.container);
                
                for (int i = 0; i < ids.length; ++i)
                {
                    this.findShape(ids[i]);
                    range.add(this.container.findShape(ids[i]));
                }
                
                return range.getAPI();
            }
            finally
            {
                this.releaseLock();
            }
        }
        
        public ShapeRangeImpl.API getAllShapes()
        {
            this.getLock();
            ShapeRangeImpl.API result = this.container.getAllShapes().getAPI();
            this.releaseLock();
            return result;
        }
        
        public void getLock()
        {
            this.container.getLock();
        }
        
        /**
         * Valid indices run from 0 to count minus one; with three shapes, index 3 or -1 releases
         * the lock and throws IndexOutOfBoundsException.
         */
        public ShapeApi getShape(int index)
        {
            this.getLock();
            
            if (index >= 0 && index < this.container.getShapeCount())
            {
                ShapeApi shape = this.container.getShape(index);
                this.releaseLock();
                return shape;
            }
            else
            {
                this.releaseLock();
                throw new IndexOutOfBoundsException();
            }
        }
        
        public int getShapeCount()
        {
            this.getLock();
            int count = this.container.getShapeCount();
            this.releaseLock();
            return count;
        }
        
        public void releaseLock()
        {
            this.container.releaseLock();
        }
        
        /**
         * Binds the API to the enclosing container instance.
         */
        public API()
        {
            this.container = ShapeContainer.this;
        }
    }
}
