/*
 * Stores a named group of data points, each a list of three value slots, and calls invalidate on
 * its VI owner after any change to the count, a value or the name. Writing past the end first
 * grows the list so the index exists.
 */
package B;

import CI.AS;

/**
 * Generic data point group with values and name.
 */
class OD extends CI.JD {
	OD(VI owner) {
		this.owner = owner;
		dataPoints = new CI.S_2(CI.S_2.class);
	}

	protected OD(OD orig, CI.SI context) {
		super(orig, context);
	}

	public CI.KB newInstance(CI.SI context) {
		return new OD(this, context);
	}

	/**
	 * Points and name are cloned into the context. The owner is remapped via getDstCopy after
	 * super.copy, so it points at the copied owner.
	 */
	public void copy(CI.X_2 source, CI.SI context) {
		OD other = (OD) source;
		dataPoints = (CI.S_2) LZ.clone(other.dataPoints, context);
		name = (AS) LZ.clone(other.name, context);

		super.copy(source, context);

		owner = (VI) LZ.getDstCopy(other.owner, context);
	}

	public AS getDataPointValue(final int pointNumber, final int pointDimension) {
		return (AS) getDataPoints(pointNumber).getObject(pointDimension);
	}

	public int getDataPointCount() {
		return dataPoints.getSize();
	}

	public AS getName() {
		return name;
	}

	/**
	 * Growing fills each new index with an empty three-slot list. Shrinking only resizes, and an
	 * unchanged count skips the notification.
	 */
	public void setDataPointCount(final int count) {
		final int prev = getDataPointCount();
		if (prev != count) {
			dataPoints.setSize(count, true);
			for (int i = prev; i < count; i++) {
				final CI.S_2 dimensions = new CI.S_2(AS.class);
				dimensions.setSize(
						3, true);
				dataPoints.setObject(i, dimensions);
			}

			notifyOwner();
		}
	}

	public void setDataPointValue(final int pointNumber, final int pointDimension, final AS value) {
		// For example, with 2 points, setting point 4 grows the list to 5 and then stores the
		// value, so the owner is notified twice.
		if (pointNumber >= getDataPointCount()) {
			setDataPointCount(pointNumber + 1);
		}
		getDataPoints(pointNumber).setObject(pointDimension, value);

		notifyOwner();
	}

	public void setName(final AS name) {
		this.name = name;

		notifyOwner();
	}

	private CI.S_2 getDataPoints(final int pointNumber) {
		return (CI.S_2) dataPoints.getObject(pointNumber);
	}

	private void notifyOwner() {
		owner.invalidate();
	}

	private CI.S_2 dataPoints;
	private AS name;
	private VI owner;

}
