package com.selnotia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The component in a frame, driven by keys and mouse as the robot sends them (needs a display,
 * such as Xvfb's).
 */
class ComponentTest
{
    private C_2 component;
    private JFrame frame;
    private Robot robot;
    private T.CZ book;

    @BeforeEach
    void show() throws Exception
    {
        assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
        // A blinking caret keeps the robot waiting for the display to settle.
        javax.swing.UIManager.put("TextArea.caretBlinkRate", 0);
        onEdt(() -> {
            component = new C_2();
            book = component.getWorkbook();
            book.setNumSheets(2);
            // the panel lies below a label in the frame
            frame = new JFrame();
            frame.getContentPane().add(new javax.swing.JLabel("Sheet"), java.awt.BorderLayout.NORTH);
            frame.getContentPane().add(component.getPanel());
            frame.setSize(600, 400);
            frame.setVisible(true);
            return null;
        });
        robot = new Robot();
        robot.setAutoDelay(20);
        settle();
        onEdt(() -> component.getPanel().requestFocusInWindow());
        settle();
    }

    @AfterEach
    void close() throws Exception
    {
        if (frame != null)
            onEdt(() -> {
                frame.dispose();
                return null;
            });
    }

    private static <T> T onEdt(Callable<T> work) throws Exception
    {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                result.set(work.call());
            }
            catch (Exception e)
            {
                failure.set(e);
            }
        });
        if (failure.get() != null)
            throw failure.get();
        return result.get();
    }

    private void settle() throws Exception
    {
        robot.waitForIdle();
        Thread.sleep(100);
    }

    private void keys(int... codes) throws Exception
    {
        for (int code : codes)
            robot.keyPress(code);
        for (int i = codes.length; i-- > 0;)
            robot.keyRelease(codes[i]);
        settle();
    }

    // The screen point inside the cell, dx and dy from its top left corner.
    private Point cell(int row, int col, int dx, int dy) throws Exception
    {
        return onEdt(() -> {
            P.QZ rect = new P.QZ();
            book.getSSView().rangeToPixels(row, col, row, col, rect);
            Point origin = component.getPanel().getLocationOnScreen();
            return new Point(origin.x + (dx < 0 ? rect.right + dx : rect.left + dx), origin.y + rect.top + dy);
        });
    }

    private void click(Point p, int count) throws Exception
    {
        robot.mouseMove(p.x, p.y);
        for (int i = 0; i < count; i++)
        {
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        }
        settle();
    }

    private void drag(Point from, Point to) throws Exception
    {
        robot.mouseMove(from.x, from.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseMove((from.x + to.x) / 2, (from.y + to.y) / 2);
        robot.mouseMove(to.x, to.y);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        settle();
    }

    private String state() throws Exception
    {
        return onEdt(() -> book.getSheet() + " " + book.getActiveRow() + "," + book.getActiveCol() + " " + book.getText(0, 0));
    }

    @Test
    void keysEditCellsAndMoveAround() throws Exception
    {
        keys(KeyEvent.VK_1);
        keys(KeyEvent.VK_2);
        keys(KeyEvent.VK_ENTER);
        assertEquals("0 1,0 12", state());
        keys(KeyEvent.VK_UP);
        keys(KeyEvent.VK_F2);
        keys(KeyEvent.VK_3);
        keys(KeyEvent.VK_TAB);
        assertEquals("0 0,1 123", state());
        keys(KeyEvent.VK_LEFT);
        keys(KeyEvent.VK_DELETE);
        assertEquals("0 0,0 ", state());
        keys(KeyEvent.VK_CONTROL, KeyEvent.VK_PAGE_DOWN);
        assertEquals("1 0,0 ", state());
        keys(KeyEvent.VK_CONTROL, KeyEvent.VK_PAGE_UP);
        assertEquals(0, (int)onEdt(() -> book.getSheet()));
    }

    @Test
    void mouseSelectsResizesAndNamesHeadings() throws Exception
    {
        drag(cell(2, 2, 5, 5), cell(4, 3, 5, 5));
        assertEquals("C3:D5", onEdt(() -> book.getSelection(0).toString()));

        // the edge of column A's heading: dragged 40 pixels wider, then fitted to its text
        onEdt(() -> {
            book.setText(0, 0, "A rather long piece of text");
            return null;
        });
        int width = cell(0, 0, -1, 0).x - cell(0, 0, 0, 0).x;
        Point edge = cell(0, 0, -1, -8);
        drag(edge, new Point(edge.x + 40, edge.y));
        int wider = cell(0, 0, -1, 0).x - cell(0, 0, 0, 0).x;
        assertEquals(width + 40, wider, 1);
        click(cell(0, 0, -1, -8), 2);
        assertTrue(cell(0, 0, -1, 0).x - cell(0, 0, 0, 0).x > wider);

        // a double click on column B's heading asks for its text
        Thread answer = answer("Price");
        click(cell(0, 1, 20, -8), 2);
        answer.join();
        settle();
        assertEquals("Price", onEdt(() -> book.getSSView().getSheet().getColText(1)));
    }

    // Types the text into the dialog that shows next and presses OK.
    private static Thread answer(String text)
    {
        Thread answer = new Thread(() -> {
            try
            {
                for (int i = 0; i < 100; i++)
                {
                    Thread.sleep(50);
                    for (Window window : Window.getWindows())
                        if (window instanceof JDialog && window.isShowing())
                        {
                            SwingUtilities.invokeAndWait(() -> {
                                find(window, JTextArea.class).setText(text);
                                find(window, JOptionPane.class).setValue(JOptionPane.OK_OPTION);
                            });
                            return;
                        }
                }
            }
            catch (Exception e)
            {
            }
        });
        answer.start();
        return answer;
    }

    private static <T> T find(Container container, Class<T> type)
    {
        for (Component c : container.getComponents())
        {
            if (type.isInstance(c))
                return type.cast(c);
            if (c instanceof Container && find((Container)c, type) != null)
                return find((Container)c, type);
        }
        return null;
    }

    @Test
    void editBarEntersTheActiveCell() throws Exception
    {
        click(cell(3, 1, 5, 5), 1);
        Point origin = onEdt(() -> component.getPanel().getLocationOnScreen());
        click(new Point(origin.x + 300, origin.y + 12), 1);
        assertEquals("B4", onEdt(() -> book.getSelection(0).toString()));
        keys(KeyEvent.VK_4);
        keys(KeyEvent.VK_2);
        keys(KeyEvent.VK_ENTER);
        assertEquals("42", onEdt(() -> book.getText(3, 1)));
        assertEquals("4,1", onEdt(() -> book.getActiveRow() + "," + book.getActiveCol()));
    }

    // A column chart of 3, 5 and 2 over B2:F12: a click on its middle bar selects the series, a
    // click on the legend the legend, which a drag then places where it is let go.
    @Test
    void chartPartsAreSelectedAndDraggedByMouse() throws Exception
    {
        T.DJ chart = onEdt(() -> {
            book.setNumber(0, 0, 3);
            book.setNumber(1, 0, 5);
            book.setNumber(2, 0, 2);
            T.DJ shape = (T.DJ)book.addObject((short)4, 1.5, 1, 5, 12).getShapeImpl();
            ((T.EJ)shape.getDataSource()).setLinkRange("Sheet1!$A$1:$A$3", false);
            component.getPanel().repaint();
            return shape;
        });
        settle();
        B.ND selection = onEdt(() -> {
            T.KL view = book.getSSView();
            for (int i = 0; i < view.getOverlayCount(); i++)
                if (view.getOverlay(i).getModel() == chart.getChart())
                    return ((B.OF)view.getOverlay(i)).getSelectionInfo();
            return null;
        });
        Point origin = onEdt(() -> component.getPanel().getLocationOnScreen());
        click(new Point(origin.x + 242, origin.y + 160), 1);
        Thread.sleep(700);
        settle();
        assertEquals(3, (short)onEdt(() -> selection.getCurSelectedType()));

        Point legend = new Point(origin.x + 365, origin.y + 152);
        click(legend, 1);
        Thread.sleep(700);
        settle();
        assertEquals(5, (short)onEdt(() -> selection.getCurSelectedType()));
        B.HC place = ((B.MZ)selection.getSelectedObject()).getLocation();
        drag(legend, new Point(legend.x - 40, legend.y));
        assertEquals("false", onEdt(() -> place.isAutoLocation() + ""));
        int left = onEdt(() -> place.getBounds().x);
        // where it was let go it shows, and a drag 40 pixels on moves it 40 of the chart's about
        // 250 inner pixels on
        drag(new Point(legend.x - 40, legend.y), new Point(legend.x - 80, legend.y));
        assertEquals(40 * 4000 / 250, left - onEdt(() -> place.getBounds().x), 150);
    }

    // Cells with their fill, the headings, the grid, a drawing, frozen panes and the tabs, as the
    // panel paints them.
    // The panel painted into an image, on the event thread.
    private BufferedImage painted()
    {
        BufferedImage img = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setClip(0, 0, 600, 400);
        component.getPanel().paint(g);
        g.dispose();
        return img;
    }

    @Test
    void paintsCellsHeadingsDrawingsAndTabs() throws Exception
    {
        BufferedImage image = onEdt(() -> {
            book.setSelection(1, 1, 1, 1);
            T.KC format = book.getCellFormat();
            format.setPattern((short)1, new P.SZ(P.UI.getActualRGB(255, 0, 0)), new P.SZ(0));
            book.setCellFormat(format);
            book.setSelection(5, 5, 5, 5);
            book.addObject((short)1, 6, 8, 8, 12);
            book.freezePanes(0, 0, 3, 0, false);
            return painted();
        });
        P.QZ b2 = new P.QZ();
        onEdt(() -> book.getSSView().rangeToPixels(1, 1, 1, 1, b2));
        assertEquals(0xFF0000, image.getRGB(b2.left + 5, b2.top + 5) & 0xFFFFFF);
        assertEquals(0xE8E8E8, image.getRGB(b2.left + 2, b2.top - 20) & 0xFFFFFF);
        assertEquals(0xD0D7E5, image.getRGB(b2.right - 1, b2.top + 30) & 0xFFFFFF);
        // the rectangle's outline on G9:I12, and the line below the frozen rows
        P.QZ g10 = new P.QZ();
        onEdt(() -> book.getSSView().rangeToPixels(9, 6, 9, 6, g10));
        assertTrue(java.util.stream.IntStream.rangeClosed(-2, 2).anyMatch(d -> (image.getRGB(g10.left + d, g10.top + 5) & 0xFFFFFF) == 0));
        P.QZ a4 = new P.QZ();
        onEdt(() -> book.getSSView().rangeToPixels(3, 0, 3, 0, a4));
        assertEquals(0, image.getRGB(300, a4.top - 1) & 0xFFFFFF);
        int height = onEdt(() -> component.getPanel().getHeight());
        assertEquals(0xFFFFFF, image.getRGB(10, height - 8) & 0xFFFFFF);
    }

    // The screen point in tab i (i the sheet count: past the last tab).
    private Point tab(int i) throws Exception
    {
        return onEdt(() -> {
            int y = component.getPanel().getHeight() - 10;
            int x = 0;
            while (x < 600 && book.getSSView().getTabAt(x, y) != i)
                x++;
            Point origin = component.getPanel().getLocationOnScreen();
            return new Point(origin.x + x + 10, origin.y + y);
        });
    }

    private String sheetNames() throws Exception
    {
        return onEdt(() -> T.SheetsTest.names(book));
    }

    // A click on a tab shows its sheet; a drag onto another tab moves it there, with Ctrl copies
    // it; a double click renames it, and one past the last tab adds a sheet.
    @Test
    void sheetTabsAnswerTheMouse() throws Exception
    {
        click(tab(1), 1);
        assertEquals(1, (int)onEdt(() -> book.getSheet()));
        drag(tab(0), tab(1));
        assertEquals("Sheet2,Sheet1", sheetNames());
        robot.keyPress(KeyEvent.VK_CONTROL);
        drag(tab(1), tab(0));
        robot.keyRelease(KeyEvent.VK_CONTROL);
        assertEquals("Sheet3,Sheet2,Sheet1", sheetNames());
        Thread answer = answer("Costs");
        click(tab(0), 2);
        answer.join();
        settle();
        assertEquals("Costs", onEdt(() -> book.getSheetName(0)));
        click(tab(3), 2);
        assertEquals(4, (int)onEdt(() -> book.getNumSheets()));
    }

    // The screen point dx and dy in from the top left corner of the shape.
    private Point object(S.DB shape, int dx, int dy) throws Exception
    {
        return onEdt(() -> {
            P.QZ rect = new P.QZ();
            book.getSSView().shapeToPixels(shape, rect);
            Point origin = component.getPanel().getLocationOnScreen();
            return new Point(origin.x + rect.left + dx, origin.y + rect.top + dy);
        });
    }

    // A press on a rectangle or on a chart's own area selects the object, and a drag moves it; a
    // double click in a pivot table selects the table, a click one of its cells.
    @Test
    void objectsAndPivotTablesAnswerTheMouse() throws Exception
    {
        S.DB box = onEdt(() -> book.addObject((short)1, 1, 1, 3, 4).getShapeImpl());
        S.DB chart = onEdt(() -> {
            book.setNumber(0, 0, 3);
            T.DJ shape = (T.DJ)book.addObject((short)4, 4, 1, 8, 12).getShapeImpl();
            ((T.EJ)shape.getDataSource()).setLinkRange("Sheet1!$A$1:$A$1", false);
            component.getPanel().repaint();
            return shape;
        });
        settle();
        S.TC selected = onEdt(() -> book.getSSView().getDrawingView().getSelection());
        for (S.DB shape : new S.DB[] {box, chart})
        {
            Point corner = object(shape, 5, 5);
            drag(corner, new Point(corner.x + 30, corner.y + 20));
            assertTrue(onEdt(() -> selected.isSelected(shape)));
            Point moved = object(shape, 5, 5);
            assertEquals(corner.x + 30, moved.x, 1);
            assertEquals(corner.y + 20, moved.y, 1);
        }
        assertEquals("A1", onEdt(() -> book.getSelection(0).toString()));

        // a pivot table of F1:G3, on a new first sheet at A3:B7
        onEdt(() -> {
            book.setText(0, 5, "Region");
            book.setText(0, 6, "Qty");
            book.setText(1, 5, "East");
            book.setNumber(1, 6, 2);
            book.setText(2, 5, "West");
            book.setNumber(2, 6, 3);
            book.setSelection(0, 5, 2, 6);
            W.YF model = book.getPivotRangeModel();
            app.pivot.PivotTable pivot = model.applyPivotRangeDef(model.getPivotRangeDef());
            pivot.getArea(app.pivot.PivotTable.EArea.row).addField(pivot.getField("Region"));
            pivot.getArea(app.pivot.PivotTable.EArea.data).addField(pivot.getField("Qty"));
            book.setSheet(0);
            return null;
        });
        settle();
        click(cell(4, 1, 5, 5), 1);
        assertEquals("B5", onEdt(() -> book.getSelection(0).toString()));
        click(cell(5, 0, 5, 5), 2);
        assertEquals("A3:B7", onEdt(() -> book.getSelection(0).toString()));
    }

    private JScrollBar bar(int orientation)
    {
        for (Component c : component.getPanel().getComponents())
            if (c instanceof JScrollBar && ((JScrollBar)c).getOrientation() == orientation)
                return (JScrollBar)c;
        return null;
    }

    // Whether the horizontal and the vertical scroll bar show.
    private String barsShown() throws Exception
    {
        settle();
        return onEdt(() -> (bar(JScrollBar.HORIZONTAL).isVisible() ? "+" : "-") + (bar(JScrollBar.VERTICAL).isVisible() ? "+" : "-"));
    }

    // The scroll bars show as the sheet's settings say (auto: where used cells lie past what
    // shows, or the sheet is scrolled), and a drag of the vertical thumb scrolls the rows.
    @Test
    void scrollBarsShowAsSetAndScrollTheSheet() throws Exception
    {
        assertEquals("--", barsShown());
        onEdt(() -> {
            book.setNumber(200, 0, 1);
            book.setShowHScrollBar((short)1);
            return null;
        });
        assertEquals("++", barsShown());
        Point thumb = onEdt(() -> {
            JScrollBar bar = bar(JScrollBar.VERTICAL);
            Point p = bar.getLocationOnScreen();
            return new Point(p.x + bar.getWidth() / 2, p.y + bar.getWidth() + 4);
        });
        drag(thumb, new Point(thumb.x, thumb.y + 100));
        assertTrue(onEdt(() -> book.getSSView().getTopRow()) > 20);
        onEdt(() -> {
            book.setShowVScrollBar((short)0);
            book.setShowHScrollBar((short)2);
            return null;
        });
        assertEquals("--", barsShown());
    }

    // Ctrl+Shift+Enter enters a formula as an array formula over the selection, and a number as it is.
    @Test
    void ctrlShiftEnterEntersAnArrayFormula() throws Exception
    {
        onEdt(() -> {
            book.setSelection(0, 0, 1, 0);
            return null;
        });
        keys(KeyEvent.VK_EQUALS);
        keys(KeyEvent.VK_7);
        keys(KeyEvent.VK_CONTROL, KeyEvent.VK_SHIFT, KeyEvent.VK_ENTER);
        onEdt(() -> {
            book.setSelection(0, 2, 0, 2);
            return null;
        });
        keys(KeyEvent.VK_5);
        keys(KeyEvent.VK_CONTROL, KeyEvent.VK_SHIFT, KeyEvent.VK_ENTER);
        assertEquals("7 7 5", onEdt(() -> book.getText(0, 0) + " " + book.getText(1, 0) + " " + book.getText(0, 2)));
    }

    // A formula the parser refuses leaves the book to other threads.
    @Test
    void aRefusedEntryLeavesTheBookToOtherThreads() throws Exception
    {
        for (int key : new int[] {KeyEvent.VK_EQUALS, KeyEvent.VK_S, KeyEvent.VK_U, KeyEvent.VK_M})
            keys(key);
        keys(KeyEvent.VK_SHIFT, KeyEvent.VK_9);
        keys(KeyEvent.VK_ENTER);
        java.util.concurrent.FutureTask<String> text = new java.util.concurrent.FutureTask<>(() -> book.getText(0, 0));
        Thread other = new Thread(text);
        other.setDaemon(true);
        other.start();
        assertEquals("", text.get(1, java.util.concurrent.TimeUnit.SECONDS));
    }

    // A click on a linked cell tells the controller's listeners its address and selects it; a
    // click on a plain cell tells them nothing.
    @Test
    void aClickOnALinkTellsTheControllerListeners() throws Exception
    {
        java.util.List<String> heard = new java.util.ArrayList<>();
        onEdt(() -> {
            book.addHyperlink(0, 1, 1, 1, 1, "http://example.com/", 1, null);
            book.setFormula(3, 3, "HYPERLINK(\"http://b.example/\",\"b\")");
            book.controller().addControllerListener(new T.AD() {
                public boolean startEdit(CI.R_2 text, boolean arrayFormula)
                {
                    return false;
                }

                public boolean endEdit(CI.R_2 text, boolean arrayFormula)
                {
                    return false;
                }

                public boolean hyperlinkClicked(String url, int modifiers)
                {
                    heard.add(url);
                    return true;
                }
            });
            return null;
        });
        click(cell(2, 2, 5, 5), 1);
        assertEquals("[]", heard.toString());
        click(cell(1, 1, 5, 5), 1);
        assertEquals("[http://example.com/]", heard.toString());
        assertEquals("B2", onEdt(() -> book.getSelection(0).toString()));
        click(cell(3, 3, 5, 5), 1);
        assertEquals("[http://example.com/, http://b.example/]", heard.toString());
    }

    // The items of the drop-down list that shows.
    private static Component[] listItems()
    {
        return ((javax.swing.JPopupMenu)javax.swing.MenuSelectionManager.defaultManager().getSelectedPath()[0]).getComponents();
    }

    private String items() throws Exception
    {
        return onEdt(() -> java.util.Arrays.stream(listItems()).map(c -> ((javax.swing.JMenuItem)c).getText())
                .collect(java.util.stream.Collectors.joining(",")));
    }

    // Clicks the item of that text in the list that shows.
    private void choose(String text) throws Exception
    {
        click(onEdt(() -> {
            for (Component item : listItems())
                if (((javax.swing.JMenuItem)item).getText().equals(text))
                    return new Point(item.getLocationOnScreen().x + 10, item.getLocationOnScreen().y + item.getHeight() / 2);
            return null;
        }), 1);
    }

    // Which of the rows 1 to 6 are hidden (H) or show (.).
    private String hiddenRows() throws Exception
    {
        return onEdt(() -> {
            String rows = "";
            for (int r = 0; r < 6; r++)
                rows += book.isRowHidden(r) ? "H" : ".";
            return rows;
        });
    }

    // A filter on A1:B6: the arrow at the right end of A1 lists the column's texts, Pear hides
    // rows 3, 5 and 6, and (All) shows them again.
    @Test
    void filterArrowsOpenTheirLists() throws Exception
    {
        onEdt(() -> {
            book.setTabbedText(0, 0, false, "Fruit\tQty\nPear\t4\nApple\t7\nPear\t2\nPlum\t9\nApple\t1");
            book.sheetImpl().getRange(0, 0, 5, 1).autoFilter();
            component.getPanel().repaint();
            return null;
        });
        settle();
        click(cell(0, 0, -5, 10), 1);
        assertEquals("(All),(Top 10...),(Custom...),Apple,Pear,Plum", items());
        choose("Pear");
        assertEquals("..H.HH", hiddenRows());
        click(cell(0, 0, -5, 10), 1);
        choose("(All)");
        assertEquals("......", hiddenRows());
    }

    // A drop-down over C7:E8 lists A2:A5 and is linked to E2: fox, the third item, puts 3 there.
    @Test
    void linkedDropDownPutsTheChosenItemInItsCell() throws Exception
    {
        onEdt(() -> {
            book.setTabbedText(1, 0, false, "cat\ndog\nfox\nowl");
            T.UC cells = new T.UC();
            cells.setPosition(2, 6, 5, 8);
            app.shape.FormShapeCollection drawing = book.sheetImpl().getDrawingImpl();
            ((app.shape.FormShapeCollection.API)drawing.getAPI()).addFormControl(app.shape.FormControlType.eControlDropDown,
                    new app.shape.ShapeAnchor(cells, book.sheetImpl()));
            app.shape.ComboBoxShape list = (app.shape.ComboBoxShape)drawing.getShapeImpl(0);
            list.setRange("$A$2:$A$5");
            list.setCellLink("$E$2");
            component.getPanel().repaint();
            return null;
        });
        settle();
        click(cell(6, 4, -5, 10), 1);
        assertEquals("cat,dog,fox,owl", items());
        choose("fox");
        assertEquals(3.0, (double)onEdt(() -> book.getNumber(1, 4)));
    }

    // A pivot table with Product as its page field: the button at B1 lists (All) and the
    // products, and Ink leaves the amounts of ink.
    @Test
    void pageFieldButtonChoosesTheItem() throws Exception
    {
        onEdt(() -> {
            book.setTabbedText(0, 0, false, "Region\tProduct\tAmount\nEast\tPen\t10\nWest\tPen\t5\nEast\tInk\t30\nWest\tInk\t40");
            book.setSelection(0, 0, 4, 2);
            W.YF model = book.getPivotRangeModel();
            app.pivot.PivotTable pivot = model.applyPivotRangeDef(model.getPivotRangeDef());
            pivot.getArea(app.pivot.PivotTable.EArea.row).addField(pivot.getField("Region"));
            pivot.getArea(app.pivot.PivotTable.EArea.page).addField(pivot.getField("Product"));
            pivot.getArea(app.pivot.PivotTable.EArea.data).addField(pivot.getField("Amount"));
            book.setSheet(0);
            return null;
        });
        settle();
        click(cell(0, 1, -5, 10), 1);
        assertEquals("(All),Ink,Pen", items());
        // Ink is chosen and the mouse comes back over the component: the table, laid out anew,
        // has a new button, and the hit test finds it
        Point over = cell(0, 1, -5, 10);
        onEdt(() -> {
            for (Component item : listItems())
                if (((javax.swing.JMenuItem)item).getText().equals("Ink"))
                    ((javax.swing.JMenuItem)item).doClick(0);
            Component panel = component.getPanel();
            Point at = new Point(over);
            SwingUtilities.convertPointFromScreen(at, panel);
            for (int id : new int[] { java.awt.event.MouseEvent.MOUSE_ENTERED, java.awt.event.MouseEvent.MOUSE_MOVED })
                panel.dispatchEvent(new java.awt.event.MouseEvent(panel, id, System.currentTimeMillis(), 0, at.x, at.y, 0, false));
            return null;
        });
        assertEquals("Ink 30,40,70", onEdt(() -> book.getFormattedText(0, 1) + " " + book.getFormattedText(4, 1) + ","
                + book.getFormattedText(5, 1) + "," + book.getFormattedText(6, 1)));
    }

    // Dragging the fill handle of A1:A2 (2, 5) down to A5 continues the series in A3:A5.
    @Test
    void fillHandleContinuesTheSeries() throws Exception
    {
        onEdt(() -> {
            book.setNumber(0, 0, 2);
            book.setNumber(1, 0, 5);
            book.setSelection(0, 0, 1, 0);
            return null;
        });
        drag(cell(2, 0, -1, 0), cell(4, 0, 5, 5));
        assertEquals("2 5 8 11 14", onEdt(() -> book.getText(0, 0) + " " + book.getText(1, 0) + " " + book.getText(2, 0)
                + " " + book.getText(3, 0) + " " + book.getText(4, 0)));
    }

    // The frame of C1 dragged with the right button to E1 copies the cell there.
    @Test
    void rightButtonDragCopiesTheCells() throws Exception
    {
        onEdt(() -> {
            book.setNumber(0, 2, 7);
            return null;
        });
        click(cell(0, 2, 10, 10), 1);
        Point from = cell(0, 2, 0, 10);
        Point to = cell(0, 4, 0, 10);
        robot.mouseMove(from.x, from.y);
        robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
        robot.mouseMove(to.x, to.y);
        robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
        settle();
        assertEquals("7 7", onEdt(() -> book.getText(0, 2) + " " + book.getText(0, 4)));
    }

    // Typing =sum( into B7 (after F2), a drag over A1:A5 puts their reference into the formula, F4
    // makes it absolute, and ) and Enter enter it.
    @Test
    void draggedCellsGoIntoTheFormula() throws Exception
    {
        onEdt(() -> {
            for (int i = 0; i < 5; i++)
                book.setNumber(i, 0, i + 1);
            return null;
        });
        click(cell(6, 1, 5, 5), 1);
        keys(KeyEvent.VK_F2);
        keys(KeyEvent.VK_EQUALS);
        keys(KeyEvent.VK_S);
        keys(KeyEvent.VK_U);
        keys(KeyEvent.VK_M);
        keys(KeyEvent.VK_SHIFT, KeyEvent.VK_9);
        drag(cell(0, 0, 5, 5), cell(4, 0, 5, 5));
        keys(KeyEvent.VK_F4);
        keys(KeyEvent.VK_SHIFT, KeyEvent.VK_0);
        keys(KeyEvent.VK_ENTER);
        assertEquals("SUM($A$1:$A$5) 15", onEdt(() -> book.getFormula(6, 1) + " " + book.getText(6, 1)));
    }

    // A double click on a text box edits its text over it; a click elsewhere ends the edit, and the
    // box shows the text.
    @Test
    void textBoxTextIsTypedIn() throws Exception
    {
        S.DB box = onEdt(() -> book.addObject((short)5, 1, 1, 4, 4).getShapeImpl());
        settle();
        click(object(box, 10, 10), 2);
        keys(KeyEvent.VK_SHIFT, KeyEvent.VK_W);
        keys(KeyEvent.VK_W);
        keys(KeyEvent.VK_W);
        click(cell(10, 0, 5, 5), 1);
        assertEquals("Www", onEdt(() -> box.m_ct.getText()));
        BufferedImage image = onEdt(this::painted);
        Point origin = onEdt(() -> component.getPanel().getLocationOnScreen());
        Point inside = object(box, 3, 3);
        Point end = object(box, 40, 15);
        assertTrue(java.util.stream.IntStream.range(inside.x, end.x).anyMatch(x -> java.util.stream.IntStream.range(inside.y, end.y)
                .anyMatch(y -> (image.getRGB(x - origin.x, y - origin.y) & 0xFFFFFF) == 0)));
    }
}
