import T.CZ;

/**
 * Enters two numbers and a formula through the facade, recalculates, and prints the results.
 * With the argument "window" it shows the sheet in a window instead: a few cells, a formula and a
 * chart of the cells, which the mouse and keys edit, with the scroll bars shown; a number of
 * seconds after "window" closes the window after that time.
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        if (args.length > 0 && args[0].equals("window"))
        {
            window(args.length > 1 ? Integer.parseInt(args[1]) : 0);
            return;
        }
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

    private static void window(int seconds) throws Exception
    {
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            com.selnotia.C_2 component = new com.selnotia.C_2();
            CZ sheet = component.getWorkbook();
            try
            {
                String[] months = {"January", "February", "March", "April"};
                double[] sales = {1250.5, 749.5, 1380, 990};
                sheet.setText(0, 0, "Month");
                sheet.setText(0, 1, "Sales");
                for (int i = 0; i < months.length; i++)
                {
                    sheet.setText(i + 1, 0, months[i]);
                    sheet.setNumber(i + 1, 1, sales[i]);
                }
                sheet.setText(5, 0, "Total");
                sheet.setFormula(5, 1, "SUM(B2:B5)");
                T.DJ chart = (T.DJ)sheet.addObject((short)4, 3, 1, 8, 14).getShapeImpl();
                ((T.EJ)chart.getDataSource()).setLinkRange("Sheet1!$A$1:$B$5", false);
                sheet.setShowHScrollBar((short)1);
                sheet.setShowVScrollBar((short)1);
                System.out.println("B6 = " + sheet.getFormula(5, 1) + " = " + sheet.getFormattedText(5, 1));
            }
            catch (app.core.ResourceException e)
            {
                throw new RuntimeException(e);
            }
            javax.swing.JFrame frame = new javax.swing.JFrame("Example");
            frame.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
            frame.getContentPane().add(component.getPanel());
            frame.setSize(800, 500);
            frame.setVisible(true);
            if (seconds > 0)
            {
                javax.swing.Timer close = new javax.swing.Timer(seconds * 1000, e -> frame.dispose());
                close.setRepeats(false);
                close.start();
            }
        });
    }
}
