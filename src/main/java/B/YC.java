/*
 * Mouse handler for a chart view. It hit-tests through the chart's shared selection info, drags
 * selected draggable elements, and records each drag as one undoable edit. down and move set up
 * the dragger and the pending edit, and up finishes them. When a press marks a delayed update,
 * down hands this object to the group's thread pool, and run waits 500 ms before scheduling the
 * update under the chart lock.
 */
package B;

import app.chart.layout.ChartArea;

public class YC extends N.V_2 implements Runnable
{
    OF chart;
    private ZZ dragger;
    private N.PI pendingEdit;
    /**
     * Starts off-view at (-100, -100), so the first real move is seen as a change.
     */
    private P.ZZ lastPoint;
    private ND hitInfo;
    /**
     * Set while a delayed update is queued, so further presses skip the hit test until run clears
     * it.
     */
    private boolean dragPending;

    YC(OF chart, AI sourceView)
    {
        super(sourceView, (short) 0, false, GF.eContextChart);
        this.chart = chart;
        lastPoint = new P.ZZ(-100, -100);
    }

    public boolean dblClk()
    {
        switch (getButton())
        {
            // A double click with button 1 drops pending selections before the base handling.
            case 1:
                selectionInfo().cancelPendingSelections();
                break;
        }
        return super.dblClk();
    }

    public boolean down()
    {
        if (C())
        {
            // While a delayed update is pending, the hit test is skipped but the base press
            // handling still runs.
            if (!dragPending)
            {

                int x = getX();
                int y = getY();
                ND info = selectionInfo();
                info.I(x, y, (short) 2);
                // The area is painted with info before F() is read, so F() reflects this press.
                getChartArea().paintChart(null, info);
                if (info.F() == true)
                {
                    dragPending = true;
                    // The handler runs on a pool thread; see run.
                    chart.getGroup().getThreadPool().invokeLater(this);
                }
                else
                {

                    info.I(true);
                }
                switch (getButton())
                {
                    case 1:
                        if (info.isChartSelection())
                            A.getAdapter().userMove();
                        break;
                    case 3:
                        info.cancelPendingSelections();
                        break;
                }
            }
            super.down();
            return true;
        }
        return false;
    }

    public String getToolTipText()
    {
        if (!chart.getGroup().m_bShowChartTips)
        {
            hitInfo = null;
            return null;
        }

        chart.getLock();
        if (hitInfo == null)
            hitInfo = new ND(chart);
        String tip = chart.initSelection(getX(), getY(), hitInfo).B();
        chart.releaseLock();
        return tip;
    }

    public boolean hit()
    {
        // Control blocks selection unless the model source is a chart sheet. Selections must be
        // allowed by both model and view, and the point must lie inside the chart area.
        return (getChartModel().getModelSource().isChartSheet() || !isControlDown()) && getChartModel().isAllowSelections() &&
               chart.getViewSource().isAllowSelection() && getChartArea().contains(getX(), getY());
    }

    public boolean move()
    {
        int x = getX();
        int y = getY();

        // Repeated events at the same point are ignored, and lastPoint is updated only after
        // handling.
        if (!lastPoint.equals(x, y))
        {
            if (isMouseDown())
            {
                if (getButton() == 1)
                {
                    if (isDragging())
                    {
                        dragger.drag(x, y);
                    }
                    else
                    {
                        ND info = selectionInfo();
                        LD draggable = info.I();
                        // The first move with button 1 held starts the drag from lastPoint, the
                        // previous position, and then moves straight to the current point.
                        if (draggable != null && draggable.isSelectionDraggable())
                        {
                            dragger = draggable.createSelectionDraggable(this);
                            dragger.startDrag(lastPoint.x, lastPoint.y);
                            info.cancelPendingSelections();
                            info.Z(false);
                            if (A.wantsUndoableEdit())
                            {
                                // One of two resource ids is chosen by C(), and the dragger's undo
                                // id supplies the text inserted into the edit name.
                                int id = C() ? 1073741827 : 1073741828;
                                int sub = dragger.getUndoID();
                                ChartArea view = getChartArea();
                                String name = view.formatRscString(id, view.getRscString(sub));
                                pendingEdit = view.getChartModel().createUndoableEdit(name);
                            }
                            dragger.drag(x, y);
                        }
                    }
                }
            }
            else
            {

                // With no button down, the cursor follows the sizer under the pointer.
                setCursor(selectionInfo().hitSizers(x, y, false));
            }
            lastPoint.set(x, y);
        }
        return true;
    }

    public void run()
    {

        boolean locked = false;
        try
        {
            // The 500 ms wait happens on the pool thread before the lock is taken. dragPending is
            // cleared under the lock, so a new press cannot queue a second run until the update is
            // scheduled.
            Thread.sleep(500);
            chart.getLock();
            locked = true;
            chart.scheduleUpdate(1);
            dragPending = false;
            chart.releaseLock();
        }
        catch (InterruptedException e)
        {
            dragPending = false;
            // The lock is released here only if it was taken before the interrupt.
            if (locked)
                chart.releaseLock();
        }
    }

    public boolean up()
    {
        // Ends the drag, calls Z(true) to pair with the Z(false) from drag start, updates other
        // charts, and fires the pending edit once. Returns false when no drag was running.
        if (isDragging())
        {
            dragger.endDrag();
            selectionInfo().Z(true);
            dragger = null;
            chart.notifyOtherCharts();
            if (pendingEdit != null)
            {
                A.fireUndoableEdit(pendingEdit);
                pendingEdit = null;
            }
            return true;
        }
        return false;
    }

    public boolean wantMovesWithMouseUp()
    {
        return true;
    }

    II_2 getChartModel()
    {
        return chart.getChart();
    }

    OF getChart()
    {
        return chart;
    }

    ChartArea getChartArea()
    {
        return chart.getPainter();
    }

    ND selectionInfo()
    {
        return chart.getSelectionInfo();
    }

    boolean C()
    {
        return E == 0;
    }

    private boolean isDragging()
    {
        return dragger != null;
    }

    /**
     * Actions are GF objects bound to this handler.
     */
    protected ZI.L_2 I(ZI.L_2.EAction action)
    {
        return new GF(this, action);
    }
}
