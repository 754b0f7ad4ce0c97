package J;

/**
 * One value of an external query row; dates are serial numbers read through getDouble.
 */
public interface H_2
{
	boolean isString();

	String getString();

	boolean isNumber();

	boolean isDate();

	double getDouble();

	boolean isBoolean();

	boolean getBoolean();

	boolean isNull();
}
