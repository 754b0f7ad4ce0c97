/*
 * Declares token iteration: getNextIndexToken advances using a caller-supplied token, and the
 * other methods expose the current id, index, count and values.
 */
package T;

import app.shape.ErrorTypes;

public interface IA {

    public boolean getNextIndexToken(CI.XJ aToken) throws ErrorTypes;

    public short getCurrentTokenID();

    public int getCurrentIndex();

    public int getIndexCount();

    public void getValue(int n, CI.AS out);

    public void getUnparseText(int id, CI.WeightTable lsToken, CI.R_2 sRelative);

    public void setValue(CI.AS value);
}
