package T;

public interface IA {

    public boolean getNextIndexToken(CI.XJ aToken) throws ZA;

    public short getCurrentTokenID();

    public int getCurrentIndex();

    public int getIndexCount();

    public void getValue(int n, CI.AS out);

    public void getUnparseText(int id, CI.LS lsToken, CI.R_2 sRelative);

    public void setValue(CI.AS value);
}
