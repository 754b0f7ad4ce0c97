package D;

import app.chart.layout.ChartArea;
import B.HZ;
import B.LD;
import B.ND;
import B.YC;
import B.ZZ;

import app.core.ResourceException;
import CI.KB;
import CI.SI;
import CI.X_2;

import P.TZ;

/**
 * This class is designed to deal with the selection state of a 3D shape-based
 * drawing object. This class helps do drawing and handle API selections and
 * paint with the Shape. There are lots of methods which are not supported, but
 * as long as the class has a PaintInfo and Shape it operates as desired.
 */

class SelectableShape3D extends F.C_2 implements LD
{
	/**
	 * Resources.
	 */
	private ChartArea resources;
	
	
	/**
	 * The shape this object represents.
	 */
	private B.P_2 shape;

	/**
	 * The type of selection.
	 */
	private short selectionType;

	/**
	 * A shape of the given selection type, with the painter's resources for its tip.
	 */
	SelectableShape3D( ChartArea resources, short selectionType )
	{
		this.resources = resources;
		this.selectionType = selectionType;
	}

	public KB newInstance( SI oParent )
	{
		// Instances are made only through setShape and are never copied.
		throw new UnsupportedOperationException( );
	}

	public void copy( X_2 source, SI oParent )
	{
		throw new UnsupportedOperationException( );

	}

	public void drawFill( F.Renderer3D env, ND selector )
	{
		// When isDC2 is off this pass only does hit testing. API mode checks the selection, and
		// otherwise a hit at the selector point marks this shape. Filling happens only when isDC2
		// is on.
		if ( !env.isDC2( ) )
		{
			// Determine if the shape was selected in the API.
			if ( selector.isAPIMode( ) )
			{
				selector.checkAPISelection( this );

			}
			else if ( contains( selector.m_x, selector.m_y ) )
			{
				selector.setNewSelectable( this );
			}
		}
		else
		{
			super.drawFill( env );
		}
	}

	public void drawPen( F.Renderer3D env )
	{
		// The outline is drawn only in the isDC2 pass. In the other pass it is skipped.
		if ( env.isDC2( ) )
		{
			super.drawPen( env );
		}

	}

	/**
	 * Sets the shape to use in API selection.
	 */
	void setShape( B.P_2 shape )
	{
		this.shape = shape;
		F.G_2 paintInfo = getPaintInfo( );
		// Selection brush used if this shape represents selection.
		int nType = isApiSelection( ) ? 23
				: 1;
		// The shape must not be null here. The methods delete, getSelectedFormat and
		// setSelectedFormat also depend on it.
		paintInfo.setBrush( shape.getFill( ).getBrush( (byte) nType ) );
		paintInfo.setPen( shape.getLineStyle( ) );
	}

	/**
	 * Determines if this shape represents shape selection.
	 */
	private boolean isApiSelection( )
	{
		return ( selectionType == 20 );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see B.LD#createSelectionDraggable(B.YC)
	 */
	public ZZ createSelectionDraggable( YC handler )
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see B.LD#delete()
	 */
	public void delete( )
	{
		shape.delete( );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see B.LD#getAPISelectionParams(int[])
	 */
	public void getAPISelectionParams( int[] result )
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see B.LD#getSelectionRgn(P.TZ)
	 */
	public void getSelectionRgn( TZ polygon )
	{
		ND.getSelRgn4Polygon( polygon,
				getFirstViewableDevicePolygon( ) );

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see B.LD#getSelectedFormat()
	 */
	public HZ getSelectedFormat( )
	{
		return shape.getFormat( );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see B.LD#getSelectedItem()
	 */
	public Object getSelectedItem( )
	{
		return shape;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see B.LD#getSelectedTip()
	 */
	public String getSelectedTip( )
	{
		// The tip text depends on whether this is an API selection.
		return resources.getRscString( isApiSelection( ) ? 
				1073741862
				: 1073741863 );

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see B.LD#getSelectedType()
	 */
	public short getSelectedType( )
	{
		return selectionType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see B.LD#isSelectionDraggable()
	 */
	public boolean isSelectionDraggable( )
	{
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see B.LD#isSelectionPaintable()
	 */
	public boolean isSelectionPaintable( )
	{
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see B.LD#setSelectedFormat(B.HZ)
	 */
	public void setSelectedFormat( HZ format ) throws ResourceException
	{
		shape.setFormat( format );
	}
}
