/*
 * Grouping settings of a pivot field: the kind of grouping, which date units are turned on, and
 * the start, end and step of the range, each readable and settable as a number or as text. Start
 * and end can instead follow defaults, chosen by separate flags. Like the other pivot views here,
 * the interface also exposes getLock and releaseLock.
 */
package W;

import app.core.ErrorTypeBase;
import app.core.InvalidOperationException;
import app.core.InvalidValueException;

import CI.PC;

/**
 * How a pivot field is grouped: by dates, with the date types that are turned on, or by numbers;
 * from a start to an end in steps.
 */
public interface TC
{
	/**
	 * Whether the field groups by date units or by numeric steps.
	 */
	final class EType extends ErrorTypeBase
	{
		public static final EType eDate = new EType((short)0);
		public static final EType eNumeric = new EType((short)1);

		private EType(short value)
		{
			super(value);
		}
	}

	/**
	 * The values index the date type titles and the date type flags.
	 */
	final class EDateType extends ErrorTypeBase
	{
		/**
		 * Ordered from seconds up to years, with values 0 to 6.
		 */
		public static final EDateType eSeconds = new EDateType((short)0);
		public static final EDateType eMinutes = new EDateType((short)1);
		public static final EDateType eHours = new EDateType((short)2);
		public static final EDateType eDays = new EDateType((short)3);
		public static final EDateType eMonths = new EDateType((short)4);
		public static final EDateType eQuarters = new EDateType((short)5);
		public static final EDateType eYears = new EDateType((short)6);

		private EDateType(short value)
		{
			super(value);
		}
	}

	void getLock();

	void releaseLock();

	EType getType();

	boolean allowIncrementAdjustment();

	/**
	 * Every date type call declares InvalidOperationException.
	 */
	String[] getDateTypeTitles() throws InvalidOperationException;

	int getDateTypeTitleCount() throws InvalidOperationException;

	/**
	 * The int form takes a date type as its number, as an EDateType value holds it, and also
	 * declares PC, which the EDateType form does not.
	 */
	boolean isDateTypeEnabled(int nDateIndex) throws InvalidOperationException, PC;

	boolean isDateTypeEnabled(EDateType eDateType) throws InvalidOperationException;

	void setDateTypeEnabled(int nDateType, boolean bEnabled) throws InvalidOperationException, PC;

	void setDateTypeEnabled(EDateType nDateType, boolean bEnabled) throws InvalidOperationException;

	/**
	 * The start of the range comes as a double or as text; the String setter declares
	 * InvalidValueException, the double setter nothing.
	 */
	double getInitialValue();

	String getInitialValueAsString();

	void setInitialValue(double nInit);

	void setInitialValue(String strInit) throws InvalidValueException;

	/**
	 * The end of the range, with the same number and text forms as the start.
	 */
	double getFinalValue();

	String getFinalValueAsString();

	void setFinalValue(double nFinal);

	void setFinalValue(String strFinal) throws InvalidValueException;

	/**
	 * The step between groups, again with number and text forms.
	 */
	double getIncrement();

	String getIncrementAsString();

	void setIncrement(double nIncr);

	void setIncrement(String strIncr) throws InvalidValueException;

	/**
	 * Flags for taking a default start or end rather than the set value.
	 */
	boolean wantsDefaultInitialValue();

	void setWantsDefaultInitialValue(boolean bUseDefault);

	boolean wantsDefaultFinalValue();

	void setWantsDefaultFinalValue(boolean bUseDefault);
}
