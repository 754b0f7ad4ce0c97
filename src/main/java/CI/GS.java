package CI;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;

/**
 * A number format given by its format code. The code "General" shows a number with up to ten
 * significant digits; other codes are decimal patterns such as "0.00" or "0%".
 */
public class GS extends JD
{
	private String code;

	public GS()
	{
		this("General");
	}

	public GS(String code)
	{
		this.code = code;
	}

	public String getFormatCode()
	{
		return this.code;
	}

	// Appends the formatted value to the buffer and returns the buffer.
	public R_2 format(double value, R_2 buffer)
	{
		if(!"General".equalsIgnoreCase(this.code))
		{
			return buffer.append(new DecimalFormat(this.code).format(value));
		}

		double magnitude = Math.abs(value);
		if(value == 0 || (magnitude >= 1e-9 && magnitude < 1e11))
		{
			BigDecimal rounded = new BigDecimal(value).round(new MathContext(10)).stripTrailingZeros();
			return buffer.append(rounded.compareTo(BigDecimal.ZERO) == 0?"0":rounded.toPlainString());
		}

		return buffer.append(new DecimalFormat("0.#####E+00").format(value));
	}

	public KB newInstance(SI si)
	{
		return new GS(this.code);
	}

	public void copy(X_2 source, SI si)
	{
		this.code = ((GS)source).code;
	}
}
