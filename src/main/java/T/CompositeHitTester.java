package T;

import CI.KB;
import CI.SI;
import CI.X_2;

import N.O_2;
import N.V_2;

/**
 * Hit tester that, when the parent finds no hit, tries three further
 * testers in turn and stores the first one that was hit.
 */
public class CompositeHitTester extends O_2 {	
	final transient RF owner;
	
	transient V_2 hit,
			hitText,
			hitShape;
	
	public CompositeHitTester( RF owner ) {
		// The three testers are built with this tester, so each one is linked back to it.
		super( owner );
		this.owner = owner;
		hit = new IE( this );
		hitText = new VF( this );
		hitShape = new WF( this );
	}

	/**
	 * Reading from a reader is not supported for this tester.
	 */
	protected KB createCopy( SI reader ) {
		throw new UnsupportedOperationException();
	}
	
	protected void copyFrom( X_2 original, SI reader ) {
		throw new UnsupportedOperationException();
	}

	protected boolean I( V_2[] nestedHit ) {
		boolean isHit = super.I( nestedHit );
		
		// The parent's own hit wins. Otherwise the first of hit, hitText and hitShape that hits is
		// stored in slot 0, so the array needs at least one element.
		if ( !isHit ) {
			if ( isHit = hit.hit() )
				nestedHit[ 0 ] = hit;
			else
			if ( isHit = hitText.hit() )
				nestedHit[ 0 ] = hitText;
			else
			if ( isHit = hitShape.hit() )
				nestedHit[ 0 ] = hitShape;
		}
		
		return isHit;
	}
}
