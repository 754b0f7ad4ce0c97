/*
 * Holds the grouping settings for one pivot field axis, either numeric or date: start and end
 * values, the increment, whether each end follows the data's own range, and for date axes which
 * date units are switched on. readRecord fills these from the field's cache, using the lowest and
 * highest item values and either the cache's existing grouping or defaults. The setters and
 * getters change them, and writeRecord adds a matching grouping back to the cache. The public
 * accessors bracket their work with getLock/releaseLock on the shared LockableGroup, and the
 * string forms pass through formatValue and parseValue, which reuse per-object buffers. min and
 * max are set only by readRecord, so before it runs the "default" flags compare against 0.
 */
package app.pivot;

import W.BZ;
import W.DD;
import W.TC;
import W.CB;
import W.HC;
import W.JC;
import CI.AS;
import CI.R_2;
import app.core.DateTimeHelper;
import CI.PC;
import app.core.InvalidOperationException;
import app.core.InvalidValueException;
import app.core.LockableGroup;
import CI.JD;
import app.core.ResourceException;
import CI.NZ;
import CI.GS;

public class AxisScaleSettings extends JD implements TC {
	/**
	 * Fixed at construction; every formatting, parsing, reading and writing path branches on it. A
	 * type other than eDate or eNumeric gets null strings, a parse result of 0 and no grouping
	 * written.
	 */
	private final EType  mValueType;
	private final LockableGroup m_localeObject;
	/**
	 * dateTypeTitles and dateTypeEnabled share indexes: entry i of dateTypeEnabled is the on/off
	 * state of the date type whose title is at i, and the constructor gives both arrays the same
	 * length.
	 */
	private final String[] dateTypeTitles;
	private final boolean[] dateTypeEnabled;

	/**
	 * Set only by readRecord, to the lowest and highest cache item values. The setters compare the
	 * start and end against them to decide the default flags.
	 */
	private double      min;
	private double      max;
	/**
	 * Passed to addGrouping as is; while a flag is true, the matching end is kept equal to min or
	 * max.
	 */
	private boolean      mUseDefFinal;
	private boolean      mUseDefInitial;
	private double      m_nInit;
	private double      m_nFinal;
	private double      m_nIncr;
	/**
	 * Reusable work objects for formatValue and parseValue, so the methods that use them run while
	 * holding the lock.
	 */
	private final R_2      scratchBuffer = new R_2();
	private final AS          mSingleCell   = new AS();
	private final DateTimeHelper m_MODateTimeIter = new DateTimeHelper();
	private final GS       mParserFormat = new GS(0, false);
	private final NZ       mResultBuffer = new NZ();

	//-----------------------------------------------------------------------//
	//   PUBLIC.PACKAGE                                                     //
	//-----------------------------------------------------------------------//

	// Construction

	public AxisScaleSettings(LockableGroup localeObject, EType axisType) {
		super();
		this.m_localeObject = localeObject;
		this.mValueType = axisType;
		// The titles are padded before the enabled array is sized from them, so a short resource
		// array still gives at least seven date-type slots in both arrays.
		this.dateTypeTitles = padTitles(PivotResources.getResources(this.m_localeObject).getStringArray(1073741886));
		this.dateTypeEnabled = new boolean[dateTypeTitles.length];
	}

	// One title per date type (seconds to years); blank resources give blank titles.
	private static String[] padTitles(String[] titles) {
		// Example: with 5 titles, copyOf gives 7 slots whose last two are null, and fill turns
		// slots 5 and 6 into blank titles. With 9 titles the length stays 9 and the fill range is
		// empty.
		String[] padded = java.util.Arrays.copyOf(titles, Math.max(titles.length, 7));
		java.util.Arrays.fill(padded, titles.length, padded.length, "");
		return padded;
	}

	//-----------------------------------------------------------------------//

	private LockableGroup getContext ()
	{
		return m_localeObject;
	}

	//-----------------------------------------------------------------------//

	private String formatValue(double nValue) {
		LockableGroup lobj = this.getContext();

		// format
		if (this.mValueType == EType.eDate) {
			// A value with a fractional part gets format index 22 and a whole value gets 14:
			// 45000.5 leaves 0.5, so 22, while 45000.0 leaves 0.0, so 14. A negative value such as
			// -1.5 leaves -0.5, which is not above 0, so it also gets 14.
			int nFormat = (((nValue - (int) nValue) > 0.0) ? 22 : 14);
			// Has to run before format below, because it loads the chosen pattern into
			// mParserFormat, which format then applies.
			applyFormat(nFormat, lobj);

			mSingleCell.setValue(nValue);
			mParserFormat.format(lobj, mSingleCell, mResultBuffer);

			return mResultBuffer.toString();
		}
		if (mValueType == EType.eNumeric) {
			// Cleared first so that text from an earlier call does not stay in front of the new
			// number.
			scratchBuffer.clear();
			lobj.append(nValue, scratchBuffer, lobj.getBasicLocaleInfo().m_ctDecimalSeparator);

			return scratchBuffer.toString();
		}

		return null;
	}

	//-----------------------------------------------------------------------//

	private double parseValue(String strValue)
			throws InvalidValueException {
		LockableGroup lobj = this.getContext();

		// parse
		if (this.mValueType == EType.eDate) {
			CI.XJ p = lobj.getStringParser(strValue);
			// A date string that does not parse raises InvalidValueException. A parsed one is
			// turned into its serial number, which is then read from m_nNumber.
			if (m_MODateTimeIter.stringToDateTime(lobj, p, null) == false) {
				throw new InvalidValueException();
			}
			this.m_MODateTimeIter.dateTimeToNumber();

			return this.m_MODateTimeIter.m_nNumber;
		}
		else if (this.mValueType == EType.eNumeric) {
			// Text that is not a number makes Double.valueOf throw NumberFormatException rather
			// than InvalidValueException. A number that parses must still pass
			// DateTimeHelper.isValidDate, or InvalidValueException is thrown.
			double num = Double.valueOf(strValue).doubleValue();
			if (DateTimeHelper.isValidDate(num) == true) {
				return num;
			}
			throw new InvalidValueException();
		}
		return 0;
	}

	//-----------------------------------------------------------------------//

	private void applyFormat(int nFormatIndex,
	                         LockableGroup localeObject) {
		// get the format string
		String strFormat = localeObject.getExtendedLocaleInfo().m_valueFormats[nFormatIndex];
		// The format string is looked up by index in the locale's m_valueFormats and parsed into
		// mParserFormat, the same object formatValue then uses.
		CI.XJ p = localeObject.getStringParser(strFormat);
		boolean bSuccess = mParserFormat.parse(localeObject, p, null,
		                                      CI.CB.getBasicLocaleInfo(localeObject, 1610612736, 1610612736));

		if (bSuccess == false) {
			// a failed parse is ignored
		}
	}

	private static double log10(double x) {
		// Base-10 logarithm built from natural logs; readRecord uses it to pick a default numeric
		// increment.
		return Math.log(x) / Math.log(10);
	}

	//-----------------------------------------------------------------------//
	//   PUBLIC                                                             //
	//-----------------------------------------------------------------------//

	// Implementation


	public void getLock() {
		// Both lock methods delegate to the LockableGroup given at construction, so every settings
		// object built on the same group takes the same lock.
		this.getContext().getLock();
		return;
	}

	public void releaseLock() {
		this.getContext().releaseLock();
		return;
	}

	/**
	 * A numeric axis always allows adjustment. A date axis allows it only when the days type is on
	 * and every other type is off.
	 */
	public boolean allowIncrementAdjustment() {
		this.getLock();

		try {
			boolean bEnabled = this.mValueType == EType.eNumeric;
			if (bEnabled == false) {
				short nDay = TC.EDateType.eDays.getValue();
				bEnabled = this.dateTypeEnabled[nDay];
				if (bEnabled == true) {
					// Trace: with only days on, each index is either nDay or off, so bEnabled
					// stays true. With days and months on, the loop reaches the months index, and
					// bEnabled becomes false and ends the loop.
					for (int i = 0, nCount = getDateTypeTitleCount(); bEnabled == true && i < nCount; i++) {
						bEnabled = i == nDay || this.dateTypeEnabled[i] == false;
					}
				}
			}

			this.releaseLock();

			return bEnabled;
		}
		catch (InvalidOperationException e) {
			this.releaseLock();
		}

		return false;
	}

	//-----------------------------------------------------------------------//

	public String[] getDateTypeTitles()
			throws InvalidOperationException {
		String[] titles;

		this.getLock();
		try {
			if (this.mValueType != EType.eDate) {
				throw new InvalidOperationException();
			}

			// The array held by this object is returned itself, not a copy.
			titles = this.dateTypeTitles;
		}
		finally {
			this.releaseLock();
		}

		return titles;
	}

	//-----------------------------------------------------------------------//

	public double getFinalValue() {
		double nFinal;

		this.getLock();
		nFinal = this.m_nFinal;
		this.releaseLock();

		return nFinal;
	}

	//-----------------------------------------------------------------------//

	public String getFinalValueAsString() {
		String strFinal;

		this.getLock();

		// formatValue is called under the lock because it writes into the shared buffers.
		strFinal = formatValue(this.m_nFinal);

		this.releaseLock();

		return strFinal;
	}

	//-----------------------------------------------------------------------//

	public double getIncrement() {
		double nIncr;

		this.getLock();
		nIncr = this.m_nIncr;
		this.releaseLock();

		return nIncr;
	}

	//-----------------------------------------------------------------------//

	public String getIncrementAsString() {
		String strIncr;

		this.getLock();
		strIncr = formatValue(this.m_nIncr);
		this.releaseLock();

		return strIncr;
	}

	//-----------------------------------------------------------------------//

	public double getInitialValue() {
		double nInit;

		this.getLock();
		nInit = this.m_nInit;
		this.releaseLock();

		return nInit;
	}

	//-----------------------------------------------------------------------//

	public String getInitialValueAsString() {
		String strInit;

		this.getLock();
		strInit = this.formatValue(this.m_nInit);
		this.releaseLock();

		return strInit;
	}

	//-----------------------------------------------------------------------//

	public int getDateTypeTitleCount() throws InvalidOperationException {
		int    nTitleCount;

		this.getLock();
		try {
			if (this.mValueType != EType.eDate) {
				throw new InvalidOperationException();
			}

			nTitleCount = this.dateTypeTitles.length;
		}
		finally {
			this.releaseLock();
		}

		return nTitleCount;
	}

	//-----------------------------------------------------------------------//

	public EType getType() {
		EType valueType;

		this.getLock();
		valueType = this.mValueType;
		this.releaseLock();

		return valueType;
	}

	//-----------------------------------------------------------------------//

	public boolean isDateTypeEnabled(int nDateIndex)
			throws InvalidOperationException, PC {
		boolean bEnabled;

		this.getLock();
		try {
			if (this.mValueType != EType.eDate) {
				throw new InvalidOperationException();
			}
			if (nDateIndex < 0 ||
			    nDateIndex >= this.getDateTypeTitleCount()) {
				// An index out of range raises PC here, while the EDateType overload raises
				// InvalidOperationException for the same case.
				throw new PC();
			}

			bEnabled = this.dateTypeEnabled[nDateIndex];
		}
		finally {
			this.releaseLock();
		}

		return bEnabled;
	}

	//-----------------------------------------------------------------------//

	public boolean isDateTypeEnabled(EDateType eDateType)
			throws InvalidOperationException {
		boolean bEnabled;
		short    nType;

		this.getLock();

		if (this.mValueType != EType.eDate) {
			this.releaseLock();
			throw new InvalidOperationException();
		}

		nType = eDateType.getValue();
		// An EDateType whose value falls outside the title array is reported as
		// InvalidOperationException, not PC.
		if (nType < 0 || nType >= dateTypeTitles.length) {
			this.releaseLock();
			throw new InvalidOperationException();
		}

		bEnabled = this.dateTypeEnabled[nType];

		this.releaseLock();

		return bEnabled;
	}

	//-----------------------------------------------------------------------//

	public void setDateTypeEnabled(int nDateType, boolean bEnabled)
			throws InvalidOperationException, PC {
		this.getLock();
		try {
			if (this.mValueType != EType.eDate) {
				throw new InvalidOperationException();
			}
			if (nDateType < 0 || nDateType >= this.getDateTypeTitleCount()) {
				throw new PC();
			}

			this.dateTypeEnabled[nDateType] = bEnabled;
		}
		finally {
			this.releaseLock();
		}

		return;
	}

	//-----------------------------------------------------------------------//

	public void setDateTypeEnabled(EDateType nDateType, boolean bEnabled)
			throws InvalidOperationException {
		short nIndex;

		this.getLock();

		if (this.mValueType != EType.eDate) {
			this.releaseLock();
			throw new InvalidOperationException();
		}

		nIndex = nDateType.getValue();
		if (nIndex < 0 || nIndex >= dateTypeTitles.length) {
			this.releaseLock();
			throw new InvalidOperationException();
		}

		this.dateTypeEnabled[nIndex] = bEnabled;

		this.releaseLock();

		return;
	}

	//-----------------------------------------------------------------------//

	public void setFinalValue(double nFinal) {
		this.getLock();
		this.m_nFinal = nFinal;
		// Setting the end exactly equal to max turns the default flag on, and any other value
		// turns it off. For example, with max 100, setting 100 gives true and 99.5 gives false.
		this.setWantsDefaultFinalValue(this.m_nFinal == this.max);
		this.releaseLock();

		return;
	}


	//-----------------------------------------------------------------------//

	public void setFinalValue(String strFinal)
			throws InvalidValueException {
		this.getLock();
		try {
			this.m_nFinal = parseValue(strFinal);
			setWantsDefaultFinalValue(this.m_nFinal == this.max);
		}
		finally {
			this.releaseLock();
		}

		return;
	}

	//-----------------------------------------------------------------------//

	public void setIncrement(double nIncr) {
		this.getLock();
		// The increment is stored without any range check, and zero or negative values are
		// accepted as is.
		this.m_nIncr = nIncr;
		this.releaseLock();

		return;
	}

	//-----------------------------------------------------------------------//

	public void setIncrement(String strIncr)
			throws InvalidValueException {
		this.getLock();
		try {
			this.m_nIncr = parseValue(strIncr);
		}
		finally {
			this.releaseLock();
		}

		return;
	}

	//-----------------------------------------------------------------------//

	public void setInitialValue(double nInit) {
		this.getLock();
		this.m_nInit = nInit;
		// Mirrors setFinalValue: a start equal to min turns the default flag on, and any other
		// value turns it off.
		this.setWantsDefaultInitialValue(this.m_nInit == this.min);
		this.releaseLock();

		return;
	}

	//-----------------------------------------------------------------------//

	public void setInitialValue(String strInit)
			throws InvalidValueException {
		this.getLock();
		try {
			this.m_nInit = parseValue(strInit);
			this.setWantsDefaultInitialValue(this.m_nInit == this.min);
		}
		finally {
			this.releaseLock();
		}

		return;
	}

	//-----------------------------------------------------------------------//

	public void setWantsDefaultFinalValue(boolean bUseDefault) {
		this.getLock();
		this.mUseDefFinal = bUseDefault;
		// Passing true also resets the end to max. Passing false keeps whatever end is currently
		// stored.
		if (bUseDefault == true) {
			this.m_nFinal = this.max;
		}
		this.releaseLock();
	}

	//-----------------------------------------------------------------------//

	public void setWantsDefaultInitialValue(boolean bUseDefault) {
		this.getLock();
		this.mUseDefInitial = bUseDefault;
		// Passing true also resets the start to min. Passing false keeps whatever start is
		// currently stored.
		if (bUseDefault == true) {
			this.m_nInit = this.min;
		}
		this.releaseLock();
	}

	//-----------------------------------------------------------------------//

	public boolean wantsDefaultFinalValue() {
		boolean bDefaultFinal;

		this.getLock();
		bDefaultFinal = this.mUseDefFinal;
		this.releaseLock();

		return bDefaultFinal;
	}

	//-----------------------------------------------------------------------//

	public boolean wantsDefaultInitialValue() {
		boolean bDefaultInitial;

		this.getLock();
		bDefaultInitial = this.mUseDefInitial;
		this.releaseLock();

		return bDefaultInitial;
	}

	//-----------------------------------------------------------------------//
	//   PROTECTED                                                          //
	//-----------------------------------------------------------------------//

	public void writeRecord(CB pivotField)
			throws JC, ResourceException {
		BZ  fldCache;
		int              nTypes, nCount, i;

		fldCache = pivotField.getEngine();
		// Date axes write a grouping only when at least one date type is on. Numeric axes always
		// write one, and other types write nothing.
		if (this.mValueType == EType.eDate)
		{
			// Each enabled index contributes HC.BIT_FLAGS[i] to the mask; for example, indices 2
			// and 4 give BIT_FLAGS[2] | BIT_FLAGS[4].
			for (nTypes = 0, i = 0, nCount = this.getDateTypeTitleCount(); i < nCount; i++)
			{
				if (this.dateTypeEnabled[i] == true)
				{
					nTypes |= HC.BIT_FLAGS[i];
				}
			}

			// write record onto pivot storage

			if (nTypes != 0)
			{
				// The stored increment is kept only when the mask is exactly 0x08; any other
				// non-zero mask resets it to 1 before writing, and the field keeps that change.
				this.m_nIncr   = nTypes == 0x08 ? this.m_nIncr : 1;

				fldCache.addGrouping(nTypes, this.mUseDefInitial,
				              this.mUseDefFinal, this.m_nInit, this.m_nFinal, this.m_nIncr);
			}
		}
		else if (this.mValueType == EType.eNumeric)
		{
			fldCache.addGrouping(this.mUseDefInitial, this.mUseDefFinal, this.m_nInit, this.m_nFinal, this.m_nIncr);
		}
		return;
	}

	//-----------------------------------------------------------------------//

	public void readRecord(CB pivotField) {
		BZ  fldCache;
		BZ  nextCache;
		int              nItems, i;
		double           nNum, nRange;
		DD digParam;
		HC             sub;

		min = 0;
		max = 0;
		fldCache = pivotField.getEngine();
		nItems = fldCache.b();
		// The scan starts from opposite extremes, so the first item sets both bounds. With no
		// items, min is left at Double.MAX_VALUE and max at -Double.MAX_VALUE.
		nNum = Double.MAX_VALUE;
		nRange = -Double.MAX_VALUE;
		for (i = 0; i < nItems; i++)
		{
			double nValue;

			nValue = fldCache.J(i).asDouble();
			if (nValue < nNum)
			{
				nNum = nValue;
			}
			if (nValue > nRange)
			{
				nRange = nValue;
			}
		}
		/*
		 If all entries in a field are equal, max is increased by one.
		*/
		if (nNum == nRange)
		{
			// Example: items 5, 5, 5 give min 5 and max 6. This keeps max - min above zero for the
			// log10 step below, since log10(0) is negative infinity.
			nRange += 1;
		}
			min = nNum;
			max = nRange;

		// An existing grouping supplies all five settings. Without one, both ends follow the data
		// range and the increment is left as it was until the type-specific defaults below.
		digParam = (DD)fldCache.getGrouping();
		if (digParam != null)
		{
			mUseDefInitial = digParam.useDefaultInitialValue();
			mUseDefFinal = digParam.useDefaultFinalValue();
			m_nInit = digParam.getInitialValue();
			m_nFinal = digParam.getFinalValue();
			m_nIncr = digParam.getIncrement();
		}
		else
		{
			mUseDefInitial = true;
			mUseDefFinal = true;

			m_nInit = min;
			m_nFinal = max;
		}
		if (mValueType == EType.eDate)
		{
			if (digParam != null)
			{
				// each grouping links to the next cache holding further date groupings
				for (sub = (HC)digParam; sub != null; sub = (nextCache == null ? null : (HC)nextCache.getGrouping()))
				{
					i = sub.Z();
					dateTypeEnabled[i - 1] = true;
					nextCache = sub.G();
				}
			}
			else
			{
				// With no stored grouping, a date axis starts with months on and an increment of
				// 1.
				dateTypeEnabled[EDateType.eMonths.getValue()] = true;
				m_nIncr = 1;
			}
			// Date axes return here, so the numeric increment calculation below never runs for
			// them.
			return;
		}
		else if (mValueType == EType.eNumeric && digParam == null)
		{
			final double LOG10_3 = log10(3);
			// The result is the power of ten at or just below a third of the range. For a range of
			// 50, log10 is 1.699, so nLog = 1 + 0.477 = 1.477, which stays, giving 10. For 20,
			// log10 is 1.301 and 1.477 exceeds it, so nLog becomes 0.477 and the increment is 1.
			// For 100, 2.477 exceeds 2, so nLog drops to 1.477, giving 10.
			double nLog = Math.floor(log10(max - min)) + LOG10_3;
			if (nLog > Math.log(max - min) / Math.log(10))
			{
				nLog -= 1;
			}
			m_nIncr = Math.pow(10, Math.floor(nLog));
		}

		return;
	}

	//-----------------------------------------------------------------------//

	public static TC createDateAxis(LockableGroup env) {

		// Factory for a date axis; its settings stay at their initial zero and off values until
		// readRecord or the setters fill them.
		return new AxisScaleSettings(env, TC.EType.eDate);
	}

	//-----------------------------------------------------------------------//

	public static TC createNumericAxis(LockableGroup env) {

		// Factory for a numeric axis, which is built the same way as the date axis but with the
		// numeric type.
		return new AxisScaleSettings(env, TC.EType.eNumeric);
	}
}
