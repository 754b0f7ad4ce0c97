package T;

import app.shape.FormControlType;
import CI.D_2;

import app.graphics.ShapeApi;

/**
 * interface defining add methods to graphics
 */
public interface GF extends app.graphics.ShapeApiContract {

    /**
     * add a chart into the sheet at the specific position
     *
     * @param position position of the chart
     * @return the added chart
     */
    DJ.API addChart(VG position)
            throws D_2;

    /**
     * add a form control into the sheet at the specific position
     *
     * @param data     information about the form control
     * @param position position of the form control
     * @return the added form control
     */
    ShapeApi addFormControl(FormControlType data, VG position)
            throws D_2;
}
