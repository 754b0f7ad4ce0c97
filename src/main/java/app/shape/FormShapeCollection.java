/*
 * Keeps the form-control shapes of a worksheet's drawing and converts anchor offsets between
 * paint-rectangle units and fractions of a cell. The inner API takes the collection lock, resolves
 * the anchor spec through the client and passes a numeric control code to addFormControl, which
 * builds and registers the shape. The two offset converters are inverses of each other, and both
 * rely on getRCSize for the current sizes of the anchor's first and last columns and rows.
 */
package app.shape;

import T.UC;
import CI.SI;
import CI.X_2;
import app.core.EncryptionException;
import CI.KB;
import app.core.LoadContext;

import app.graphics.ClientAnchor;
import app.graphics.ClientAnchorSpecRef;
import app.graphics.ClientSheet;
import app.graphics.DrawingGroup;
import app.graphics.ShapeApi;
import app.graphics.ShapeContainer;
import S.DB;

import P.QZ;
import app.paint.PaintRectLong;

public class FormShapeCollection extends ShapeContainer
{
    public class API extends ShapeContainer.API
        implements FormControlContainer
    {

        public T.DJ.API addChart(ClientAnchorSpecRef clientanchor)
            throws EncryptionException
        {
            return (T.DJ.API)addFormControl(FormControlType.eControlChart, clientanchor);
        }

        /**
         * Holds the lock for the whole add. The finally block releases it even when an
         * EncryptionException is thrown.
         */
        public ShapeApi addFormControl(FormControlType controlType, ClientAnchorSpecRef clientanchor)
            throws EncryptionException
        {
            getLock();
            try
            {
                // The enum is reduced to its short code so that the switch in the outer
                // addFormControl picks the shape kind.
                return FormShapeCollection.this.addFormControl(controlType.getValue(), FormShapeCollection.this.getClient().getClientAnchor(null, clientanchor)).getAPI();
            }
            finally
            {
                releaseLock();
            }
        }


        public API()
        {
            super();
        }
    }

    public FormShapeCollection(ClientSheet clientsheet, DrawingGroup drawinggroup)
    {
        super(clientsheet, drawinggroup);
    }

    public FormShapeCollection(ClientSheet clientsheet, DrawingGroup drawinggroup, int i, LoadContext source)
    {
        super(clientsheet, drawinggroup, i, source);
    }

    protected FormShapeCollection(FormShapeCollection formshapecollection, SI copycontext)
    {
        super(formshapecollection, copycontext);
    }

    protected KB createCopy(SI copycontext)
    {
        return new FormShapeCollection(this, copycontext);
    }

    protected void copyFrom(X_2 copyable, SI copycontext)
    {
        super.copyFrom(copyable, copycontext);
    }

    public DB addFormControl(short controlType, ClientAnchor clientanchor)
        throws EncryptionException
    {
        // The permission check runs before the switch, so it applies even to codes that end up
        // returning null.
        getClient().checkAllowNewShapes();
        // Codes 5 (chart), 11 (check box) and 20 (drop-down list) create a shape; others return null.
        switch(controlType)
        {
        case 5: // chart control
            T.DJ chart = new T.DJ(Worksheet.fromDrawingClient(getClient()), clientanchor);
            // Defaults are set before addShape, so the chart is fully configured when it joins the
            // container.
            chart.setDefaults();
            addShape(chart);
            return chart;

        case 11: // check box
        case 20: // drop-down list
            // One class serves both codes. The code is passed in so the shape knows which control
            // it is.
            ComboBoxShape control = new ComboBoxShape(Worksheet.fromDrawingClient(getClient()), this, clientanchor, controlType, false);
            // A check box keeps its label in a frame the sheet makes, as a text box does.
            if(controlType == 11)
                control.m_ct = getClient().createClientTextbox();
            addShape(control);
            return control;

        default:
            return null;
        }
    }

    protected ShapeContainer.API createAPI()
    {
        return new API();
    }

    /**
     * Column offsets become 1/1024ths of the converted column width and row offsets become
     * 1/256ths of the row height, each scaled by 635. A zero-sized column or row gives offset 0
     * and avoids dividing by zero. For example, with width 64 and left 20320, 20320*1024/(64*635)
     * gives 512, which is half the column.
     */
    public void convertShapeOffsetsFromEmus(UC anchor, QZ paintrect)
    {
        PaintRectLong paintrectlong = new PaintRectLong();
        getRCSize(anchor, paintrectlong);
        if(paintrectlong.left == 0L)
        {
            anchor.m_nC1 = 0;
        } else
        {
            int i = (int)((double)paintrect.left * 1024D / (paintrectlong.left * 635L));
            anchor.m_nC1 = (short)i;
        }
        if(paintrectlong.right == 0L)
        {
            anchor.m_nC2 = 0;
        } else
        {
            int j = (int)((double)paintrect.right * 1024D / (paintrectlong.right * 635L));
            anchor.m_nC2 = (short)j;
        }
        if(paintrectlong.top == 0L)
        {
            anchor.m_nR1 = 0;
        } else
        {
            int k = (int)((double)paintrect.top * 256D / (paintrectlong.top * 635L));
            anchor.m_nR1 = (short)k;
        }
        if(paintrectlong.bottom == 0L)
        {
            anchor.m_nR2 = 0;
        } else
        {
            int l = (int)((paintrect.bottom * 256) / (paintrectlong.bottom * 635L));
            anchor.m_nR2 = (short)l;
        }
    }

    /**
     * The rectangle receives sizes, not coordinates: the converted widths of the first and last
     * anchor columns, and the heights of the first and last anchor rows.
     */
    public void getRCSize(UC anchor, PaintRectLong paintrectlong)
    {
        Worksheet sheet = Worksheet.fromDrawingClient(getClient());
        paintrectlong.left = sheet.convertColWidth(sheet.getColWidth(anchor.getCol1()), true);
        paintrectlong.right = sheet.convertColWidth(sheet.getColWidth(anchor.getCol2()), true);
        paintrectlong.top = sheet.getRowHeight(anchor.getRow1());
        paintrectlong.bottom = sheet.getRowHeight(anchor.getRow2());
    }

    /**
     * Reverses convertShapeOffsetsFromEmus, truncating to int. For example, m_nC1 512 with width
     * 64 gives 512/1024*64*635 = 20320.
     */
    public void convertShapeOffsetsToEmus(UC anchor, QZ paintrect)
    {
        PaintRectLong paintrectlong = new PaintRectLong();
        getRCSize(anchor, paintrectlong);
        int i = (int)(((double)anchor.m_nC1 / 1024D) * (double)paintrectlong.left * 635D);
        int j = (int)(((double)anchor.m_nC2 / 1024D) * (double)paintrectlong.right * 635D);
        int k = (int)(((double)anchor.m_nR1 / 256D) * (double)paintrectlong.top * 635D);
        int l = (int)(((double)anchor.m_nR2 / 256D) * (double)paintrectlong.bottom * 635D);
        paintrect.set(i, k, j, l);
    }
}
