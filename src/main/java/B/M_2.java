/*
 * Adds trend lines and error bars to a series' plot layout. init keeps two lazily created arrays
 * in step with the series definition, filling new slots with fresh EF or SeriesSelection objects
 * and dropping an array when the series needs none. calculateTrendLines and calculateErrorBars
 * convert each object's plot values into device points through the layout's two axis point maps,
 * swapping coordinates when the layout is not vertical. paintTrendLines and paintErrorBars then
 * draw what was stored. Painting therefore uses the results of the last calculation, which must
 * follow init.
 */
package B;

import app.chart.layout.ChartArea;
import app.chart.layout.SeriesSelection;
import CI.S_2;
import M.Z_2;

public abstract class M_2 extends RD 
{
    // ------------------------------------------------------------------------
    // Variables.
    // ------------------------------------------------------------------------

    private S_2 m_trendLines;
    /**
     * null whenever the series has no plottable error bars; getErrorBarCount then reports 0.
     */
    private S_2 m_errorBars;

    // ------------------------------------------------------------------------
    // Construction.
    // ------------------------------------------------------------------------

    M_2( ChartArea coords ) 
    {
        super( coords );
    }

    // ------------------------------------------------------------------------
    // Methods.
    // ------------------------------------------------------------------------

    public int getLayoutIndexOfDataPointAtCategory( int category ) 
    {
        for( int n = Z_2.min( getSize(), category + 1 ); n-- > 0; ) 
        {
            double xValue = getPointInfo( n ).m_dataPoint.getPlotValue().getXValue();

            if( xValue == category ) 
                return( n );

            if( xValue < category )
                break;
        }

        return( -1 );
    }

    // ------------------------------------------------------------------------
    // Methods (inherited).
    // ------------------------------------------------------------------------

    public void init( QD series ) 
    {
        super.init( series );

        // Create, destroy or update trend lines to match the series.
        int nRequiredTrendLines = m_series.getTrendLineCount();

        if( nRequiredTrendLines > 0 ) 
        {
            if( m_trendLines == null ) 
            {
                m_trendLines = new S_2( 
                    trendLineClass == null 
                        ? (trendLineClass = loadClass( "B.EF" )) 
                        : trendLineClass 
                );
            }

            // Only slots from the old count upward get new EF objects, so existing trend lines
            // keep their state; when fewer are needed, none are created.
            int nOldTrendLines = getTrendLineObjectCount();

            if( nOldTrendLines != nRequiredTrendLines ) 
            {
                m_trendLines.setSize( nRequiredTrendLines, true );

                for( int n = nOldTrendLines; n < nRequiredTrendLines; n++ )
                    m_trendLines.setObject( n, new EF( this ) );
            }
            
            // Each trend line, old or new, is reinitialised from the series' trend line at the
            // same index.
            for( int n = 0; n < nRequiredTrendLines; n++ )
                getTrendLine( n ).I( m_series.getTrendLine( n ) );
        } 
        else if( m_trendLines != null ) 
        {
            // Clearing and nulling the array makes the count 0, so calculation and painting skip
            // trend lines.
            m_trendLines.clear();
            m_trendLines = null;
        }

        // Create, destroy or update error bars to match the series.
        S_2 errorBars = m_series.getPlottableErrorBars();
        // Unlike trend lines, error bars come as a list from the series, and each SeriesSelection
        // is given the CZ item at its index.
        int nRequiredErrorBars = errorBars.getSize();

        if( nRequiredErrorBars > 0 ) 
        {
            if (m_errorBars == null) 
            {
                m_errorBars = new S_2( 
                    errorBarClass == null 
                        ? (errorBarClass = loadClass( "app.chart.layout.SeriesSelection" ))
                        : errorBarClass 
                );
            }

            int nOldErrorBars = getErrorBarCount();   
            if( nOldErrorBars != nRequiredErrorBars ) 
            {
                m_errorBars.setSize( nRequiredErrorBars, true );

                for( int n = nOldErrorBars; n < nRequiredErrorBars; n++ )
                    m_errorBars.setObject(n,new SeriesSelection(this));
            }
            
            for( int n = 0; n < nRequiredErrorBars; n++ )
                ((SeriesSelection)m_errorBars.getObject(n)).setItem( (CZ)errorBars.getObject(n) );
        } 
        else if (m_errorBars != null) 
        {
            m_errorBars.clear();
            m_errorBars = null;
        }
    }

    // ------------------------------------------------------------------------
    // Methods (painting).
    // ------------------------------------------------------------------------

    void paintErrorBars( P.L_2 renderer, ND objMap ) 
    {
        // Nothing is drawn, and neither B nor D is called, unless the series is paintable and has
        // error bars. Otherwise each bar is rendered between the B and D calls.
        if (isPaintable()) 
        {
            int nErrorBars = getErrorBarCount();

            if( nErrorBars > 0 ) 
            {
                B( renderer );

                for( int n = 0; n < nErrorBars; n++ )
                    getErrorBar( n ).render( renderer, objMap );

                D( renderer );
            }
        }
    }

    void paintTrendLines( P.L_2 renderer, ND objMap ) 
    {
        // Same pattern as paintErrorBars: the B and D calls are skipped when there is nothing to
        // draw.
        if( isPaintable() ) 
        {
            int nTrendLines = getTrendLineObjectCount();
    
            if( nTrendLines > 0 ) 
            {
                B( renderer );
    
                for( int n = 0; n < nTrendLines; n++ )
                    getTrendLine( n ).I( renderer, objMap );
    
                D( renderer );
            }
        }
    }

    // ------------------------------------------------------------------------
    // Methods (helpers).
    // ------------------------------------------------------------------------

    L_2 getLayout() 
    {
        return( (L_2)getPlotInfo() );
    }

    SeriesSelection getErrorBar( int n ) 
    {
        return( (SeriesSelection)m_errorBars.getObject(n) );
    }

    int getErrorBarCount() 
    {
        return( m_errorBars == null ? 0 : m_errorBars.getSize() );
    }

    /**
     * Maps the value's X to a device position through the X point map; layoutIndex is not used
     * here.
     */
    int pointOfX( F_2 xPoints, XB plotValue, int layoutIndex ) 
    {
        return( xPoints.getPointOfValue( plotValue.getXValue(), false ) );
    }

    F_2 getXPoints() 
    {
        return( getLayout().infoFor( m_series ) );
    }

    F_2 getYPoints() 
    {
        return( getLayout().titleFor( m_series ) );
    }
    
    EF getTrendLine( int n ) 
    {
        return( (EF) m_trendLines.getObject(n) );
    }

    int getTrendLineObjectCount() 
    {
        return( m_trendLines == null ? 0 : m_trendLines.getSize());
    }
    
    // ------------------------------------------------------------------------
    // Methods (calculation).
    // ------------------------------------------------------------------------

    // Calculate pixel points and pre-process error bar settings for later use.
    void calculateErrorBars( P.L_2 renderer ) 
    {
        if (isPaintable()) 
        {
            int nErrorBars = getErrorBarCount();

            if (nErrorBars > 0) 
            {
                L_2 layout = getLayout();
                F_2 xPoints = layout.infoFor( m_series );
                F_2 yPoints = layout.titleFor( m_series );
                boolean bVertical = layout.m_bVertical;
    
                for( int n = 0; n < nErrorBars; n++ ) 
                {
                    SeriesSelection errorBar = getErrorBar( n );
                    CZ errorBarDef = errorBar.item;
    
                    // Pre-calculate settings just once.
                    boolean bXDirection = errorBarDef.isXDirection();
                    boolean bTees = errorBarDef.isTeeTop();
                    // The tee size is halved in twips before conversion, using integer division: a
                    // size of 121 gives 60 twips.
                    int nHalfTee = bTees 
                                    ? renderer.twips2DeviceX( errorBarDef.getTeeTopSize()/2 ) 
                                    : 0;
    
                    // Calculate the bar positions for each point of data.
                    YB values = errorBarDef.getPlotValues();
                    int nValues = values.getValueCount();
    
                    // One segment per plot value.
                    errorBar.setSegmentCount( nValues );
    
                    for( int i = 0; i < nValues; i++ ) 
                    {
                        XB value = values.getValue( i );
                        // Device position of the point's X value, which is the bar's base along
                        // the X axis.
                        int iLayoutIndex = pointOfX( xPoints, value, i );
                        int baseYValue = yPoints.getPointOfValue( value.getYValue(), false );
    
                        // X-direction bars run from the point to the extra value along the X axis,
                        // and the tee crosses the bar end in the other direction. When the layout
                        // is not vertical, each coordinate pair is given in swapped order.
                        if( bXDirection ) 
                        {
                            int barXValue = xPoints.getPointOfValue( value.getExtraValue(), false );
    
                            if( bVertical ) 
                            {
                                errorBar.setSegment( i, iLayoutIndex, baseYValue,
                                                barXValue, baseYValue );
    
                                if( bTees )
                                    errorBar.setRegion( i,
                                                barXValue, baseYValue - nHalfTee,
                                                barXValue, baseYValue + nHalfTee
                                    );
                            } 
                            else 
                            {
                                errorBar.setSegment( i,
                                        baseYValue, iLayoutIndex, baseYValue, barXValue );
    
                                if( bTees )
                                    errorBar.setRegion( i,
                                                baseYValue - nHalfTee, barXValue,
                                                baseYValue + nHalfTee, barXValue
                                    );
                            }
                        } 
                        else 
                        {
                            // Y-direction bars run from the point's Y to the extra value on the Y
                            // axis. Example, vertical: base x 100, base y 300, bar y 250 and a
                            // half tee of 6 give a segment from (100,300) to (100,250) and a tee
                            // from (94,250) to (106,250).
                            int baseXValue = iLayoutIndex;
                            int barYValue = yPoints.getPointOfValue( value.getExtraValue(), false );
    
                            if( bVertical ) 
                            {
                                errorBar.setSegment( i, baseXValue, baseYValue,
                                            baseXValue, barYValue );
    
                                if( bTees )
                                    errorBar.setRegion( i,
                                            baseXValue - nHalfTee, barYValue,
                                            baseXValue + nHalfTee, barYValue
                                    );
                            } 
                            else 
                            {
                                errorBar.setSegment( i,
                                        baseYValue, baseXValue, barYValue, baseXValue );
    
                                if( bTees )
                                    errorBar.setRegion( i,
                                            barYValue, baseXValue - nHalfTee,
                                            barYValue, baseXValue + nHalfTee
                                    );
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the segments for each trend line from its plot values, evaluated in device points,
     * for a paintable series with trend lines.
     */
    void calculateTrendLines( P.L_2 renderer ) 
    {
        if( isPaintable() ) 
        {
            int nTrendLines = getTrendLineObjectCount();
    
            if( nTrendLines > 0 ) 
            {
                L_2 layout = getLayout();
                F_2 xPoints = layout.infoFor( m_series );
                F_2 yPoints = layout.titleFor( m_series );
                boolean bVertical = layout.m_bVertical;
                // Trend lines that use several X values are evaluated at this many points; all
                // others use one.
                int nLinearTrendPoints = Z_2.bound( 2, xPoints.getNumTrendLinePoints(), 20 );
    
                for (int iTrendLine=0; iTrendLine<nTrendLines; iTrendLine++) 
                {
                    EF trendLine = getTrendLine( iTrendLine );
                    AF settings = trendLine.I; 
                    int nEvalPoints = settings.usesMultipleXValues() ? nLinearTrendPoints : 1;
                    YB values = settings.getPlotValues( nEvalPoints );
    
                    if( values != null ) 
                    {
                        int nPoints = values.getValueCount();
                        
                        // The first argument is one less than the point count, which matches the Z
                        // calls below: 3 points give Z calls for indices 0 and 1.
                        trendLine.I( nPoints - 1, nEvalPoints );
    
                        int lastXValue = 0;
                        int lastYValue = 0;

                        for( int n = 0; n < nPoints; n++ ) 
                        {
                            XB value = values.getValue( n );				
                            int currXValue = xPoints.getPointOfValue( value.getXValue(), false );
                            int currYValue = yPoints.getPointOfValue( value.getYValue(), false );

                            if( !bVertical )
                            {
                                // Swap x and y.
                                int tmpValue = currXValue;
                                currXValue = currYValue;
                                currYValue = tmpValue;
                            }
    
                            // Each segment joins the previous point to the current one, so the
                            // first point only seeds lastXValue and lastYValue.
                            if( n > 0 ) 
                                trendLine.Z( n-1, lastXValue, lastYValue, currXValue, currYValue );

                            lastXValue = currXValue;
                            lastYValue = currYValue;
                        }
                    } 
                    else 
                    {
                        trendLine.I( 0, 0 );
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------------
    // Methods (class loading).
    // ------------------------------------------------------------------------

    static Class trendLineClass;
    static Class errorBarClass;

    /**
     * A missing class becomes a NoClassDefFoundError carrying the ClassNotFoundException as its
     * cause.
     */
    static Class loadClass( String className ) 
    {
        try 
        {
            return( Class.forName( className ) );
        } 
        catch (ClassNotFoundException ex) 
        {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause( ex );
        }
    }
}
