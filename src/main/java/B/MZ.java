/*
 * Holds the formatting state of a chart label item: its position, text style, value format, wrap
 * and font-reduction settings, and a font with a separate color index. The font and color index
 * are inherited from the label returned by getParentLabel. A null m_font or an index of -1 means
 * the parent's value is used, and the setters store those markers whenever the given value matches
 * the parent's. Fonts with a font basis are cloned, given a scale and passed through the model
 * source's makeFont before being stored. B and Z import and export the state through an HZ
 * exchange object in the same order, each after the superclass has done its part. The location
 * methods turn model coordinates into fractions of the chart's size in twips.
 */
package B;

import CI.EJ;
import CI.GS;
import app.core.LockableGroup;
import CI.NZ;
import CI.SI;
import CI.X_2;
import M.Z_2;
import P.QI;
import P.RZ;
import P.SZ;
import P.T_2;
import P.U_2;
import P.ZZ;

public abstract class MZ extends P_2 
{
    // ------------------------------------------------------------------------
    // Variables.
    // ------------------------------------------------------------------------
    
    public HC m_location;
    /**
     * isDefaultValueFormat compares this by identity with the model source's default, and
     * equalsValueFormat compares it by identity with another label's.
     */
    public GS m_valueFormat;
    /**
     * When true, readValueFormat swaps in the model default and ignores any imported format.
     */
    public boolean m_bValueFormatLinked;
    public QI m_textStyle;
    
    /**
     * -1 marks the default; doReduceFont is true for any other value.
     */
    public int m_iReduceFontHeight;
    public boolean m_bAllowCharacterWrap;
    public boolean m_bAutoWordWrap;
    
        
    /**
     * null means the parent label's font is used; see getFont and setFont.
     */
    private T_2 m_font;
    /**
     * -1 means the parent's color index is used. The constructors leave it at 0 until init or
     * resetFont sets it.
     */
    private int m_fontColorIndex;    

    // ------------------------------------------------------------------------
    // Construction.
    // ------------------------------------------------------------------------

    protected MZ( II_2 parent ) 
    {
        super(parent);

        m_location = new HC();
        m_textStyle = new QI();
    }

    protected MZ( MZ source, SI pMap )  
    {
        super(source,pMap);
    }

    // ------------------------------------------------------------------------
    // Methods.
    // ------------------------------------------------------------------------
    
    protected void copyFrom( X_2 source, SI pMap ) 
    {
        // Throws ClassCastException if source is not an MZ.
        MZ srcLabel = (MZ)source;

        m_location = (HC)LZ.clone(srcLabel.m_location,pMap);
        m_textStyle = (QI)LZ.clone(srcLabel.m_textStyle,pMap);
        m_fontColorIndex = srcLabel.m_fontColorIndex;

        m_iReduceFontHeight = srcLabel.m_iReduceFontHeight;
        m_bAllowCharacterWrap = srcLabel.m_bAllowCharacterWrap;
        m_bAutoWordWrap = srcLabel.m_bAutoWordWrap;

        m_bValueFormatLinked = srcLabel.m_bValueFormatLinked;

        super.copyFrom(source,pMap);

        // The font and value format are resolved only after super.copyFrom has run. With a
        // non-null pMap, each is replaced by the object that LZ.getDstCopy returns for the
        // source's object.
        m_font = dstFont(srcLabel.m_font,pMap);
        m_valueFormat = dstValueFormat(srcLabel.m_valueFormat,pMap);
    }

    /**
     * Gives the font a copied label should hold: the given font, or with a map, LZ.getDstCopy's
     * result for it. When a model source exists, a font with a font basis is replaced by a clone
     * whose basis is re-initialized and whose scale comes from getScale via makeFont. A null font
     * stays null.
     */
    private T_2 dstFont( T_2 srcFont,SI pMap ) 
    {
        T_2 dstFont = srcFont;

        if (srcFont != null) 
        {
            if (pMap != null)
                dstFont = (T_2)LZ.getDstCopy(srcFont,pMap);

            if (dstFont.isFontBasis() && getModelSource() != null) 
            {
                // Re-initialize the font basis on a copy of the font.
                dstFont = cloneFont(dstFont);
                dstFont.initFontBasis();
                dstFont = makeFont(dstFont);
            }
        }        
        
        return(dstFont);
    }

    /**
     * Works like dstFont without the font-basis step; a null map or null format returns the input
     * unchanged.
     */
    private GS dstValueFormat( GS srcFormat, SI pMap )
    {
        GS dstFormat = srcFormat;
        
        if (srcFormat != null && pMap != null)
            dstFormat = (GS)LZ.getDstCopy(srcFormat,pMap);
            
        return(dstFormat);
    }

    public boolean doReduceFont()
    {
        return(!isReduceFontHeightDefault());
    }

    /**
     * Fonts and value formats are compared by reference, so distinct objects with equal content
     * make two labels unequal; only the text style uses QI.equals.
     */
    public boolean equals( MZ cmp ) 
    {
        return( super.equals(cmp) && equalsFont(cmp) 
                        && equalsValueFormat(cmp) && equalsTextStyle(cmp) );
    }

    public boolean equalsFont( MZ cmp ) 
    {
        // Compares the stored fields, not getFont's result. A label inheriting the parent font
        // (null) therefore differs from one holding that same font object explicitly.
        return( m_font == cmp.m_font && m_fontColorIndex == cmp.m_fontColorIndex );
    }

    public boolean equalsTextStyle( MZ cmp ) 
    {
        return( m_textStyle.equals(cmp.m_textStyle) );
    }

    public boolean equalsValueFormat( MZ cmp )
    {
        return( m_valueFormat == cmp.m_valueFormat 
                        && m_bValueFormatLinked == cmp.m_bValueFormatLinked );	
    }

    public T_2 getFont() 
    {
        // Falls back to the parent's font when none is stored; with no parent label that is null.
        return( isFont() ? m_font : getParentFont() );
    }

    public int getFontColorIndex() 
    {
        // Example: a stored -1 with a parent index of 5 yields 5; with no parent label it yields
        // -1.
        return( m_fontColorIndex != -1 ? m_fontColorIndex : getParentFontColorIndex() );
    }

    public int getFontHeightMinReduce() 
    {
        return(m_iReduceFontHeight);
    }

    public HC getLocation() 
    {
        return(m_location);
    }

    public QI getTextStyle() 
    {
        return(m_textStyle);
    }

    /**
     * Resets the label to its starting state. The font and color index go to their defaults, which
     * in this class are null and -1, so both are inherited from the parent. The value format is
     * linked and set to the model source's default. Reduce-font is left at the default, and both
     * wrap flags are on.
     */
    public void init( boolean bSubItem, boolean bUsePosition ) 
    {
        super.init(bSubItem);

        m_location.init(bUsePosition);    
        resetFont();

        m_valueFormat = getDefaultValueFormat();
        m_bValueFormatLinked = true;

        m_textStyle.setHorizontalAlignment( 2 );
        m_textStyle.setVerticalAlignment( 1 );
        m_textStyle.setOrientationAuto( false );
        m_textStyle.setOrientationType( 0 );
        m_textStyle.setReadingOrder( 0 );

        m_textStyle.setTextWidthKludge(true);

        m_iReduceFontHeight = -1;
        m_bAllowCharacterWrap = true;
        m_bAutoWordWrap = true;
    }

    /**
     * Copies another label's settings with no map, so the same font and value format objects are
     * kept. The one exception is a font-basis font, which dstFont rebuilds when a model source
     * exists. Location and text style are copied into this label's existing objects.
     */
    public void init( MZ labelItem )
    {
        super.init(labelItem);

        m_location.init( labelItem.m_location );
        m_textStyle.copy( labelItem.m_textStyle, null );

        m_font = dstFont(labelItem.m_font,null);

        m_valueFormat = dstValueFormat(labelItem.m_valueFormat,null);
        m_bValueFormatLinked = labelItem.m_bValueFormatLinked;
        m_fontColorIndex = labelItem.m_fontColorIndex;

        m_iReduceFontHeight = labelItem.m_iReduceFontHeight;
        m_bAllowCharacterWrap = labelItem.m_bAllowCharacterWrap;
        m_bAutoWordWrap = labelItem.m_bAutoWordWrap;
    }


    public boolean isAllowCharacterWrap() 
    {
        return(m_bAllowCharacterWrap);
    }

    public boolean isAutoWordWrap() 
    {
        return(m_bAutoWordWrap);
    }

    /**
     * In this class it is true only when no font of its own is stored and the index is -1, because
     * the default getters return null and -1.
     */
    public boolean isDefaultFont() 
    {
        return(isDefaultFontColorIndex() && m_font == getDefaultFont());
    }

    public boolean isDefaultFontColorIndex() 
    {
        return(m_fontColorIndex == getDefaultFontColorIndex());
    }

    public boolean isFont() 
    {
        return(m_font != null);
    }	

    /**
     * Stores null when the font is the very object the parent uses. The label then keeps
     * inheriting, so later changes to the parent's font show through.
     */
    public void setFont( T_2 font ) 
    {
        m_font = (font != getParentFont() ? font : null);
    }

    public void setFontColorIndex( int fontColorIndex ) 
    {
        // Example: with a parent index of 5, setFontColorIndex(5) stores -1, and if the parent
        // later uses 7 this label reports 7. Setting 6 stores 6.
        m_fontColorIndex = (fontColorIndex != getParentFontColorIndex() ? fontColorIndex : -1);
    }	
    
    public NZ valueToBuffer( NZ val ) 
    {
        return( val );
    }


    // ------------------------------------------------------------------------
    // Methods (Chart).
    // ------------------------------------------------------------------------
    
    protected abstract MZ getParentLabel();
    
    /**
     * Only a font this label holds itself is added; an inherited font is left to the parent.
     */
    void addFontTo( EJ fonts ) 
    {
        if (isFont())
            fonts.addItem(m_font);
    }
    
    /**
     * getFont may return the parent's font object, so its color is replaced by the effective index
     * only for the addFont call and then put back.
     */
    void writeFontWithColor( HZ EX ) 
    {       
        T_2 font = getFont();     
        
        // Use the font color index instead of the font's own color.
        SZ tmpColor = font.getColor();	
        font.setColor( new SZ(getFontColorIndex()) );	

        EX.addFont(font);

        font.setColor(tmpColor);
    }
    
    /**
     * Updates only a font held by this label that carries a font basis. With an established size
     * basis, the font height is rescaled to the current area. Otherwise only the basis width and
     * height are refreshed. In both cases a new font is built only when a value changed.
     */
    void updateFontSize()
    {
        if (isFont() && m_font.isFontBasis()) 
        {
            U_2 fontBasis = m_font.getFontBasis();

            if (fontBasis.isSizeBasisEstablished()) 
            {
                short basisWidth = fontBasis.m_sWidth;
                short basisHeight = fontBasis.m_sHeight;
                short basisFontHeight = fontBasis.m_sFontHeight;
                ZZ size = computeFontBasisSize(fontBasis);		

                // The basis height is scaled by the aspect factor for the current size against the
                // basis size, then divided by 100. Example: a basis of 200 with a factor of 70
                // gives 140.0.
                double fontHeight = (double)basisFontHeight
                                * RZ.getAspectDimensions(size,basisWidth,basisHeight) / 100.0;

                // Results from 120 up to 160 are raised to 160, and results above 240 up to 280
                // are lowered to 240. Anything outside 120 to 280 is kept. Example: 140.0 becomes
                // 160.0, 100.0 stays, and 260.0 becomes 240.0.
                if (basisFontHeight >= 160 && basisFontHeight <= 240) 
                {
                    // Keep basis fonts of 8 to 12 pt within that range.
                    if (fontHeight >= 120.0) 
                        fontHeight = Math.max(fontHeight,160.0);    
                    
                    if (fontHeight <= 280.0)
                        fontHeight = Math.min(fontHeight,240.0);   
                }
                
                int adjustedHeight = Z_2.round5(fontHeight);

                // When the rounded height already matches, the stored font object stays the same,
                // so equalsFont results do not change.
                if (adjustedHeight != m_font.m_nHeight) 
                {
                    T_2 font = cloneFont(m_font);
                    font.setSize((short)adjustedHeight);
                    setFont(makeFont(font));
                }
            } 
            else 
            {
                ZZ size = computeFontBasisSize(fontBasis);
                int width = size.x;
                int height = size.y;

                // The new area size is written into the basis of a clone, which is then made and
                // stored.
                if (fontBasis.m_sWidth != width || fontBasis.m_sHeight != height) 
                {
                    T_2 font = cloneFont(m_font);
                    fontBasis = font.getFontBasis();
                    fontBasis.m_sWidth = (short)width;
                    fontBasis.m_sHeight = (short)height;
                    setFont(makeFont(font));
                }
            }
        }
    }

    /**
     * Clears the basis on a clone of the effective font. When the parent's font was in use,
     * setFont stores the result as this label's own font unless makeFont returns the parent's
     * object.
     */
    void resetFontBasis() 
    {        
        T_2 font = getFont();
    
        if (font.isFontBasis()) 
        {
            font = cloneFont(font);
            font.clearFontBasis();
            setFont(makeFont(font));				
        }
    }	
    
    /**
     * Creates the clone in the group from I.getGroup(), whatever group the source font belongs to,
     * then copies the given font into it.
     */
    T_2 cloneFont( T_2 font ) 
    {        
        T_2 clone = new T_2(I.getGroup());
        clone.copy(font);
        return(clone);
    }    


    // ------------------------------------------------------------------------
    // Methods (Chart, abstracted).
    // ------------------------------------------------------------------------

    void reset() 
    {
    }

    boolean isReduceFontHeightDefault() 
    {
        return(m_iReduceFontHeight == -1);
    }

    // Whether the fill and line are as init leaves them: none for a sub item, else automatic.
    public boolean isDefaultBackDropFormat( boolean bSubItem )
    {
        return( bSubItem ? m_fill.isNone() && m_line.isNone() : m_fill.isAuto() && m_line.isAuto() );
    }

    /**
     * Identity comparison: a format with equal content that is a different object does not count
     * as the default.
     */
    public boolean isDefaultValueFormat()
    {
        return(m_bValueFormatLinked && m_valueFormat == getDefaultValueFormat());
    }

    /**
     * In this class both defaults are the inheritance markers, null and -1.
     */
    void resetFont() 
    {
        m_font = getDefaultFont(); 
        m_fontColorIndex = getDefaultFontColorIndex();
    }

    UI getDataSource() 
    {
        return(I.getDataSource());
    }
    
    public T_2 getDefaultFont() 
    {
        return(null);
    }

    int getDefaultFontColorIndex() 
    {
        return(-1);
    }    
    
    /**
     * Walks up the parent chain, so getParentLabel must return non-null unless a subclass
     * overrides this.
     */
    short getScale() 
    {
        return( getParentLabel().getScale() );
    }

    /**
     * Writes the scale into the given font's basis before passing it to the model source. Callers
     * therefore pass a fresh clone, as every caller here does, rather than a font already in use.
     */
    public T_2 makeFont( T_2 font ) 
    {        
        if (font.isFontBasis()) 
        {
            U_2 fontBasis = font.getFontBasis();
            fontBasis.m_sScale = getScale();
        }

        return(getModelSource().makeFont(font));
    }

    /**
     * Only a font held by this label is marked; an inherited one is not.
     */
    void markFontUsed() 
    {
        if (isFont())
            m_font.setUsed();
    }    
    
    // ------------------------------------------------------------------------
    // Methods (Chart, exporting).
    // ------------------------------------------------------------------------

    void writeFont( HZ EX ) 
    {
        // Uses the same temporary color swap as writeFontWithColor, but writes to EX.C.
        T_2 font = getFont();
        SZ tmpColor = font.getColor();
    
        font.setColor( new SZ(getFontColorIndex()) );		
        EX.C.set(font);
        font.setColor(tmpColor);
    }

    void writeTextStyle( HZ EX ) 
    {
        // A ResourceException from the exchange is dropped, so the export continues without the
        // text style.
        try 
        {
            EX.I.set(m_textStyle);
        } 
        catch (app.core.ResourceException ex) 
        {
            // ignored
        }
    }

    void writeValueFormat( HZ EX )
    {
        IB EXFormat = EX.D;

        EXFormat.setValueFormat(m_valueFormat);
        EXFormat.setLinkedToDataSource(m_bValueFormatLinked);
    }    

    /**
     * Exports the font, then the text style, then the value format, all after the superclass; B
     * reads them back in the same order.
     */
    void Z( HZ EX )
    {
        super.Z(EX);

        writeFont(EX);
        writeTextStyle(EX);

        writeValueFormat(EX);
    }
    
  
    // ------------------------------------------------------------------------
    // Methods (Chart, importing).
    // ------------------------------------------------------------------------
    
    WC getModelSource() 
    {
        return(I.getModelSource());
    }

    public LockableGroup getGroup() 
    {
        return(I.getGroup());
    }

    T_2 getParentFont() 
    {
        MZ parent = getParentLabel();
        return( (parent != null) ? parent.getFont() : null );
    }

    int getParentFontColorIndex() 
    {
        MZ parent = getParentLabel();
        return( (parent != null) ? parent.getFontColorIndex() : -1 );
    }

    /**
     * Runs only when the exchange defines a font. The imported properties are laid over a clone of
     * the effective font, and the old color is kept because color travels as an index. The result
     * goes through setFont, which stores null if it is the parent's font object.
     */
    void readFont( HZ EX ) 
    {
        EZ exCFont = EX.C;

        if (exCFont.isDefined()) 
        {
            T_2 curFont = getFont();
            T_2 newFont = cloneFont(curFont);
            exCFont.get(newFont);

            newFont.setColor(curFont.getColor());

            setFont(makeFont(newFont));

            // The index changes only when the exchange defines a color.
            if (exCFont.isDefineProp( EZ.eColor ))
                setFontColorIndex(EX.getFontColorIndex());

            // check for basis fonts whose size basis hasn't been established.
            if (newFont.isFontBasis() 
                            && !newFont.getFontBasis().isSizeBasisEstablished()) 
            {		
                I.invalidateFontScale();
            }
        }
    }

    void readTextStyle( HZ EX )
    {
        EX.I.get(m_textStyle);
    }
    
    void readValueFormat( HZ EX )
    {
        // Update the value format.
        IB EXFormat = EX.D;

        // The linked flag is read first because it decides the next branch. When the label is
        // linked, any imported format is discarded for the model default. When it is unlinked and
        // no format is given, the current format is kept.
        if (EXFormat.isDefined()) 
        {
            // Has the value format's "default" state been changed?
            if (EXFormat.isDefineProp( IB.eLinked ))
                m_bValueFormatLinked = EXFormat.isLinkedToDataSource();

            // Unless the value format is to be updated in sync with
            // changes to the underlying data, import the last defined
            // value format.
            if (m_bValueFormatLinked) 
                m_valueFormat = getDefaultValueFormat();

            else if (EXFormat.isDefineProp( IB.eFormat ))
                m_valueFormat = EXFormat.getValueFormatObject();
        }
    }

    /**
     * Imports in the same order that Z exports.
     */
    void B( HZ EX ) 
    {
        super.B(EX);

        readFont(EX);
        readTextStyle(EX);
        readValueFormat(EX);
    }    

    private GS getDefaultValueFormat() 
    {
        return( getModelSource().getDefaultValueFormat() );
    }

    /**
     * Takes the current area size; for a basis scale of 1 it multiplies the size by the plot
     * growth factors, and other scales leave it unchanged. The compound assignments truncate the
     * product back to the field's integer type: 1000 times 1.3336 gives 1333.
     */
    private ZZ computeFontBasisSize( U_2 fontBasis ) 
    {
        ZZ size = I.S();

        I.I(size);

        switch (fontBasis.m_sScale) 
        {
            case 1:

                // Apply the plot growth factors.
                TB tb = C();

                size.x *= tb.m_dPlotGrowthX;				
                size.y *= tb.m_dPlotGrowthY;			
                
                break;
                
            default:
        }

        return(size);
    }
    
    // ------------------------------------------------------------------------
    // Methods - text
    // ------------------------------------------------------------------------

    public void appendText(String appendage)
    {
    }
    
    public String getText() 
    {
        return null;
    }
    
    // ------------------------------------------------------------------------
    // Methods - format strings
    // ------------------------------------------------------------------------

    public void setValueFormatLinked(boolean linked) 
    {
        m_bValueFormatLinked = linked;
    }
    
    public void setValueFormat(GS valueFormat)
    {
        m_valueFormat = valueFormat;
    }

    // ------------------------------------------------------------------------
    // Methods - location
    // ------------------------------------------------------------------------

    public boolean checkLocation() 
    {   
        // When location.Z() returns false, this calls location.B(), recomputes the percent
        // coordinates via equalsFont and returns false. Otherwise it returns true and changes
        // nothing.
        HC location = getLocation();
        if (!location.Z()) 
        {
            location.B();
            equalsFont();
            return( false );
        }
        
        return(true);
    }
    
    protected void equalsFont()
    {
        HC location = getLocation(); 
        HC.PercentCoordinates percent = location.C(); 
        equalsTextStyle(location, percent);
    }
    
    /**
     * Stores the location as fractions of the chart's size in twips. Example: an x of 1440 in a
     * chart 5760 twips wide gives 0.25. A chart width or height of zero gives infinite or NaN
     * fractions rather than an exception.
     */
    protected void equalsTextStyle( HC location, HC.PercentCoordinates percent )
    {
        RZ size = new RZ();
        int chartWidth = I.getTwipsCoordinates().width;
        int chartHeight = I.getTwipsCoordinates().height;
        I.modelCoordinatesToTwips(location, size);
        percent.setX((double)size.x / (double)chartWidth);
        percent.setY((double)size.y / (double)chartHeight);
        percent.setWidth((double)size.width / (double)chartWidth);
        percent.setHeight((double)size.height / (double)chartHeight);
    }
    
    public HC.RWLocation createLocation()
    {
        // location.B() is called before the read-write view is returned.
        HC location = getLocation();
        location.B();
        return(location.getRWLocation());
    }

    
    public void clearLocation()
    {
        HC location = getLocation();
        location.D();
    }
}
