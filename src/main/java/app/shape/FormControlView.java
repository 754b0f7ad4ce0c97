package app.shape;

import app.graphics.FormControlImpl;

/**
 * A form control as one sheet view shows it.
 */
public class FormControlView
{
	public final FormControlImpl m_fc;
	public final T.KL m_ssView;
	public final S.WI.Adapter m_adapter;
	private final P.QZ rc = new P.QZ();

	public FormControlView(FormControlImpl fc, T.KL ssView, S.WI.Adapter adapter)
	{
		m_fc = fc;
		m_ssView = ssView;
		m_adapter = adapter;
	}

	public FormControlImpl getShape()
	{
		return m_fc;
	}

	public S.WI.Adapter getAdapter()
	{
		return m_adapter;
	}

	public N.SI getController()
	{
		return m_ssView.getController();
	}

	// The painter of the view's active pane.
	public T.XA getPainter()
	{
		return m_ssView.getPainter(m_ssView.getActivePane(), 123);
	}

	// The control's rectangle in the view, from the cells its anchor covers.
	public P.QZ getRC()
	{
		T.EK cells = (T.EK)m_fc.getClientAnchorReadOnly();
		m_ssView.rangeToPixels(cells.getRow1(), cells.getCol1(), cells.getRow2(), cells.getCol2(), rc);
		return rc;
	}
}
