import T.CZ;

/**
 * Enters two numbers and a formula through the facade, recalculates, and prints the results.
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        CZ sheet = new CZ();
        sheet.setNumber(0, 0, 1250.5);
        sheet.setNumber(1, 0, 749.5);
        sheet.setFormula(2, 0, "SUM(A1:A2)");
        sheet.recalc();
        System.out.println("A3 = " + sheet.getFormula(2, 0) + " = " + sheet.getNumber(2, 0) + " (" + sheet.getFormattedText(2, 0) + ")");
        sheet.setNumber(0, 0, 2000);
        sheet.recalc();
        System.out.println("after A1 = 2000: A3 = " + sheet.getNumber(2, 0) + " (" + sheet.getFormattedText(2, 0) + ")");
    }
}
