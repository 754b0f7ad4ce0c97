package W;

import app.core.ErrorTypeBase;

/**
 * The settings of a pivot data field that a dialog edits.
 */
public interface CI_2
{
	/** The function that summarises a data field. */
	final class EFunctionType extends ErrorTypeBase
	{
		private EFunctionType(short value)
		{
			super(value);
		}

		public static final EFunctionType eSum = new EFunctionType((short)0);
		public static final EFunctionType eCount = new EFunctionType((short)1);
		public static final EFunctionType eAverage = new EFunctionType((short)2);
		public static final EFunctionType eMax = new EFunctionType((short)3);
		public static final EFunctionType eMin = new EFunctionType((short)4);
		public static final EFunctionType eProduct = new EFunctionType((short)5);
		public static final EFunctionType eCountNums = new EFunctionType((short)6);
		public static final EFunctionType eStdDev = new EFunctionType((short)7);
		public static final EFunctionType eStdDevP = new EFunctionType((short)8);
		public static final EFunctionType eVar = new EFunctionType((short)9);
		public static final EFunctionType eVarP = new EFunctionType((short)10);

		// In the order of the function codes of a data field.
		static final EFunctionType[] s_functions = {eSum, eCount, eAverage, eMax, eMin, eProduct,
			eCountNums, eStdDev, eStdDevP, eVar, eVarP};
	}
}
