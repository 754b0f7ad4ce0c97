/*
 * Date-grouped field that stores start and end bounds as packed longs and converts them to and
 * from serial dates through DateTimeValue. Resetting entries either defers to the base grouping or
 * ungroups, depending on D().E().
 */
package W;

import app.pivot.DateTimeValue;
import CI.GS;

import T.UI;

public class II_2 extends HC {
	private long initialValue;
	private long finalValue;

	public II_2 (BZ aParent, int aNumberFormat, int aFlags){
		super(aParent, null, aNumberFormat, aFlags);
	}

	public CI.KB createCopy(CI.SI s) { return new II_2((BZ)D().getDstCopy(s), getNumDerivedItems(), D().Q().M());}

	public void copyFrom(CI.X_2 source, CI.SI dir) {
		// Both bounds are copied before the base class copies the rest.
		II_2 v = (II_2)source;
		initialValue = v.initialValue;
		finalValue = v.finalValue;
		super.copyFrom(source, dir);
	}

	public final double getInitialValue() {return DateTimeValue.toSerialDate(initialValue);}
	public final long getInitialValueAsLong() {return initialValue;}
	public final void setInitialValue(double value) {initialValue = DateTimeValue.packDateTime(D().Q().L(), value);}
	public final void setInitialValue(int year, int month, int day, int hour, int minute, int second){
		// Packs the fields from the low end: second in bits 0–7, minute 8–15, hour 16–23, day
		// 24–31, month 32–47 and year above that. For example, second 5 and minute 2 give 5 +
		// 2·256 = 517. The low four fields are summed as an int before widening, so day must stay
		// below 128 or the sum turns negative.
		initialValue = second + (minute << 8) + (hour << 16) + (day << 24) + ((long)(month + (year << 16)) << 32);
	}

	public final double getFinalValue() {return DateTimeValue.toSerialDate(finalValue);}
	public final long getFinalValueAsLong() {return finalValue;}
	public final void setFinalValue(double value) {finalValue = DateTimeValue.packDateTime(D().Q().L(), value);}
	public final void setFinalValue(int year, int month, int day, int hour, int minute, int second){
		finalValue = second + (minute << 8) + (hour << 16) + (day << 24) + ((long)(month + (year << 16)) << 32);
	}

	protected void resetEntries(boolean bFullReset) throws JC{
		if (D().E()){
			super.resetEntries(bFullReset);
		}else{
			ungroup();
		}
	}

	/**
	* Override to get the format for new items
	*/
	protected GS I(UI a){
		return a.getValueFormat(14);

	}
}
