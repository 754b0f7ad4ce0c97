package app.math;

/**
 * Numeric helpers.
 */
public class MathUtil
{
    /**
     * Compares two numbers as a sheet shows them: numbers that agree in their first 15 significant
     * digits are equal.
     */
    public static int min(int a,int b,int c)
    {
        return Math.min(a,Math.min(b,c));
    }

    public static int compare(double a,double b)
    {
        if (a==b) return 0;
        if (Math.abs(a-b)<=Math.max(Math.abs(a),Math.abs(b))*1e-15) return 0;
        return a<b? -1: 1;
    }
}
