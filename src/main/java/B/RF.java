package B;

/**
 * Where a chart view is shown, such as a sheet: it makes the drawing parts and says what the
 * view may do.
 */
public interface RF
{
    S.DI_2 createDrawingModelImpl(OF view);

    S.TB getDrawingView(Object drawingGroup, OF view);

    S.GB createShapeView(S.DB drawing, N.Z_2 adapter);

    boolean isDrawingClient();

    boolean isAllowSelection();

    void deleteChart();
}
