/*
 * A sheet shape for a drop-down form control that also serves as its own cell decoration. An inner
 * Model holds the control's type, colour flag and size fields, and passes list contents, selection
 * and recalculation to a T.BB handler. The shape keeps a singly linked list of View objects: each
 * view adds itself when constructed and removes itself in destroy. Recalculating the shape
 * invalidates every listed view, then recalculates the model and the base object. Cell link and
 * list range are stored as parsed formulas and are converted to and from text by the book's calc
 * engine.
 */
package app.shape;

import CI.JC;
import CI.SI;

import P.L_2;


import java.util.HashMap;

public class ComboBoxShape extends SheetObject implements CellDecoration
{
	/**
	 * Head of the list of views showing this shape; views are chained through View.m_next, and new
	 * ones are pushed at the front.
	 */
	private View viewList;
	private Model model;
	private String openXMLStringBuffer;
	/**
	 * Stays null until the first getDrawsRels call, so code in this class reads it through that
	 * getter.
	 */
	private HashMap drawsRels;
	private boolean usedByFilter = false;

	/**
	 * Used by createCopy; the fields are filled in afterwards by copyFrom, not here.
	 */
	protected ComboBoxShape(ComboBoxShape source, SI context)
	{
		super(source, context);
	}

	public ComboBoxShape(Worksheet owner, app.graphics.ClientAnchor anchor)
	{
		this(owner, anchor, false);
	}

	public ComboBoxShape(Worksheet owner, app.graphics.ClientAnchor anchor, boolean anchorPropertiesOnly)
	{
		this(owner, anchor, (short)(int)20, anchorPropertiesOnly);
	}

	ComboBoxShape(Worksheet owner, app.graphics.ClientAnchor anchor, short type, boolean anchorPropertiesOnly)
	{
		this(owner, owner.getDrawingImpl(), anchor, type, anchorPropertiesOnly);
	}

	ComboBoxShape(Worksheet owner, app.graphics.ShapeContainer sc, app.graphics.ClientAnchor anchor, short type, boolean anchorPropertiesOnly)
	{
		super(owner, sc, anchor, type, anchorPropertiesOnly);
		// The model is created after the base constructor has run. Its constructor installs a
		// fresh T.BB.
		model = new Model(this);
		// The model takes its group from the owning workbook, so owner.m_book must already be set.
		model.setGroup(owner.m_book.getGroup());
	}

	ComboBoxShape(Worksheet owner, app.graphics.FormControlImpl.Stub dg)
	{
		super(owner, dg, (short)(int)20);
		model = new Model(this);
		model.setGroup(owner.m_book.getGroup());
	}

	protected CI.KB createCopy(SI cc)
	{
		return new ComboBoxShape(this, cc);
	}

	/**
	 * The model is cloned with the same copy context before the base copy runs. drawsRels entries
	 * go into a map belonging to this copy, created on demand, so the copy does not share the
	 * source's map object. The view list is not copied, so a copy starts with no views.
	 */
	protected void copyFrom(CI.X_2 src, SI cc)
	{
		ComboBoxShape source = (ComboBoxShape)src;
		model = (Model)JC.clone(source.model, cc);
		super.copyFrom(src, cc);
		openXMLStringBuffer = source.openXMLStringBuffer;
		if (source.drawsRels != null)
			this.getDrawsRels().putAll(source.drawsRels);
		usedByFilter = source.usedByFilter;

	}

	/**
	 * Only the View constructor calls this, once per view; a view added twice would point to
	 * itself.
	 */
	private void addView(View v)
	{
		v.m_next = this.viewList;
		this.viewList = v;
	}

	public CellDecoration getCellDecoration()
	{
		return this;
	}

	protected String getDefaultText()
	{
		return "";
	}

	public int getHeight()
	{
		return m_sheet.m_rowInfo.getDefaultHeight();
	}

	public int getWidth()
	{
		// Width also uses the default row height, so the decoration is a square one row high.
		return m_sheet.m_rowInfo.getDefaultHeight();
	}

	/**
	 * Only a type-2 model reacts. A hit then means the cell is the top-left cell of the anchored
	 * range; for a range starting at row 4, column 2, only (4, 2) matches.
	 */
	public boolean hit(int row, int col)
	{
		if ((model.getType() != 2))
			return false;
		T.EK loc = m_cd.getCellRange();
		return row == loc.getRow1() && col == loc.getCol1();
	}

	public app.view.ShapeModel getModel()
	{
		return model;
	}

	public boolean isAllowSelection()
	{
		return (model.getType() != 2);
	}

	/**
	 * Views are invalidated first, then the handler is recalculated through the model, then the
	 * base object.
	 */
	public void recalc()
	{
		View v;
		for (v = this.viewList; v != null; v = v.m_next)
			v.invalidate();
		model.recalc();
		super.recalc();
	}

	/**
	 * When the view is the head, the head moves to its successor. Otherwise the list is scanned
	 * for the predecessor, which is relinked past it. A view that is not in the list leaves the
	 * list unchanged.
	 */
	private void removeView(View v)
	{
		if (this.viewList != v)
		{
			for (View cur = this.viewList; cur != null; cur = cur.m_next)
				if (cur.m_next == v)
				{
					cur.m_next = v.m_next;
					return;
				}
		} else
			this.viewList = v.m_next;
	}

	public T.RZ getFormula(int index)
	{
		return model.getFormula(index);
	}

	public FormulaContainer getFormulaContainer(int i)
	{
		return model.getFormulaContainer(i);
	}

	public int getFormulaCount()
	{
		return model.getFormulaCount();
	}

	/**
	 * The text is parsed at row 0, column 0 in the group's locale. On a parse or resource failure
	 * the stack trace is printed and the previous link formula stays in place.
	 */
	public void setCellLink(String formulaString)
	{
		T.UI book = (T.UI)m_sheet.getBook();
		try
		{
			T.RZ newFormula = book.m_cache.getCalcEngine().parse(formulaString, book, null, 0, 0, 12288, null,
					book.getGroup().getBasicLocaleInfo());
			model.setCellLinkFormula(newFormula, true);
		} catch (ErrorTypes e)
		{
			e.printStackTrace();
		} catch (app.core.ResourceException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Any exception while reading or unparsing the formula gives null instead of propagating.
	 */
	public String getCellLink()
	{
		T.UI book = (T.UI)m_sheet.getBook();
		try
		{
			T.RZ newFormula = model.getCellLinkFormula();
			return book.getCalcEngine().unparse(newFormula, book, null, 0, 0, book.getGroup().getBasicLocaleInfo())
					.toString();
		} catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Works like setCellLink, but stores the formula as the list's source range.
	 */
	public void setRange(String formulaString)
	{
		T.UI book = (T.UI)m_sheet.getBook();
		try
		{
			T.RZ newFormula = book.m_cache.getCalcEngine().parse(formulaString, book, null, 0, 0, 12288, null,
					book.getGroup().getBasicLocaleInfo());
			model.setRangeFormula(newFormula, true);
		} catch (ErrorTypes e)
		{
			e.printStackTrace();
		} catch (app.core.ResourceException e)
		{
			e.printStackTrace();
		}
	}

	public String getRange()
	{
		T.UI book = (T.UI)m_sheet.getBook();
		try
		{
			T.RZ newFormula = model.getRangeFormula();
			return book.getCalcEngine().unparse(newFormula, book, null, 0, 0, book.getGroup().getBasicLocaleInfo())
					.toString();
		} catch (Exception e)
		{
			return null;
		}
	}

	public boolean isAllowText()
	{
		return true;
	}

	public String getOpenXMLStringBuffer()
	{
		return openXMLStringBuffer;
	}

	public void setOpenXMLStringBuffer(String openXMLStringBuffer)
	{
		this.openXMLStringBuffer = openXMLStringBuffer;
	}

	public HashMap getDrawsRels()
	{
		if (drawsRels == null)
			drawsRels = new HashMap<>();
		return drawsRels;
	}

	public boolean isUsedByFilter()
	{
		return usedByFilter;
	}

	public void setUsedByFilter(boolean usedByFilter)
	{
		this.usedByFilter = usedByFilter;
	}

	/**
	 * The public getters delegate to the T.BB. The superGet* methods expose the stored
	 * fields and the FormControlModel behaviour that those getters bypass.
	 */
	public class Model extends FormControlModel
	{
		/**
		 * Stored value returned by superGetMaxLines; getMaxLines asks the handler instead.
		 */
		int maxLines = 8;
		int minWidth = 0;
		T.BB handler;
		/**
		 * Control style, kept between 0 and 3 by setType. Type 2 makes hit, selection, cursor and
		 * painting use only the arrow button.
		 */
		int type = 0;
		boolean useSpecialColor = false;

		public Model(SheetObject sheet)
		{
			super(sheet);
			// Only this constructor installs a handler; the copy constructor leaves it to
			// copyFrom, which clones the source's handler.
			setHandler(new T.BB(this));
		}

		protected CI.KB createCopy(SI cc)
		{
			// The new Model is created as an inner instance of the shape's copy, found through
			// getDstCopy, so it belongs to the copied shape and not to this one.
			return ((ComboBoxShape)ComboBoxShape.this.getDstCopy(cc)).new Model(this, cc);
		}

		protected void copyFrom(CI.X_2 src, SI cc)
		{
			Model source = (Model)src;
			this.maxLines = source.maxLines;
			this.minWidth = source.minWidth;
			this.type = source.type;
			this.useSpecialColor = source.useSpecialColor;
			this.handler = (T.BB)source.handler.clone(cc);
			super.copyFrom(src, cc);
		}

		protected Model(Model source, SI cc)
		{
			super(source, cc);
		}

		public CI.R_2 getItemText(int i, boolean fApply)
		{
			return this.handler.getItemText(i, fApply);
		}

		public int getButtonColor()
		{
			// Uses the worksheet's filter colour when the special-colour flag is set, otherwise
			// colour index 3.
			if (this.getUseSpecialColor())
			{
				return Worksheet.getFilterColor();
			} else
			{
				return 3;
			}
		}

		public T.BB getHandler()
		{
			return this.handler;
		}

		public int getMaxLines()
		{
			return this.handler.getMaxLines();
		}

		public int getMinWidth()
		{
			return this.handler.getMinWidth();
		}

		public int getNumItems()
		{
			return this.handler.getNumItems();
		}

		public int getSelection()
		{
			return this.handler.getSelection();
		}

		public int getType()
		{
			return this.type;
		}

		public boolean getUseSpecialColor()
		{
			return this.useSpecialColor;
		}

		public void recalc()
		{
			this.handler.recalc();
		}

		public void setHandler(T.BB handler)
		{
			this.handler = handler;
		}

		public void setMaxLines(int maxLines)
		{
			this.maxLines = maxLines;
		}

		public void setMinWidth(int minWidth)
		{
			this.minWidth = minWidth;
		}

		public void setSelection(int selection, boolean fApply)
		{
			this.handler.setSelection(selection, fApply);
		}

		public void setType(int type)
		{
			// Out-of-range values fall back to 0; for example setType(5) and setType(-1) both
			// store 0.
			if (type < 0 || type > 3)
				type = 0;
			this.type = type;
		}

		public void setUseSpecialColor(boolean useSpecialColor)
		{
			this.useSpecialColor = useSpecialColor;
		}

		public CI.R_2 superGetItemText(int i, boolean fApply)
		{
			return super.getItemText(i, fApply);
		}

		public int superGetMaxLines()
		{
			return this.maxLines;
		}

		public int superGetMinWidth()
		{
			return this.minWidth;
		}

		public int superGetNumItems()
		{
			return super.getNumItems();
		}

		public int superGetSelection()
		{
			return super.getSelection();
		}

		public void superRecalc()
		{
			super.recalc();
		}

		public void superSetSelection(int selection, boolean fApply)
		{
			super.setSelection(selection, fApply);
		}
	}

	public static class Controller extends N.SI
	{
		View view;
		protected ClickerMouser clickerMouser;

		protected final CI.KB createCopy(SI cc)
		{
			// Controllers are tied to one view and cannot be copied.
			throw new UnsupportedOperationException();
		}

		protected final void copyFrom(CI.X_2 src, SI cc)
		{
			throw new UnsupportedOperationException();
		}

		protected boolean I(N.V_2[] p_tm)
		{
			// Base hit testing runs first. Only when it finds nothing and the ClickerMouser hits
			// is the tracker stored in p_tm[0], the one-element array through which the caller
			// receives it.
			boolean retval = super.I(p_tm);
			if (!retval && clickerMouser.hit())
			{
				p_tm[0] = clickerMouser;
				retval = true;
			}
			return retval;
		}

		public Controller(View view)
		{
			super(view);
			this.view = view;
			// Created through an overridable factory so subclasses can supply their own tracker;
			// the factory runs before any subclass field initialisers.
			clickerMouser = createClickerMouser();
		}

		public ClickerMouser createClickerMouser()
		{
			return new ClickerMouser(this);
		}
	}

	public static class ClickerMouser extends N.V_2
	{
		ClickerMouser(Controller controller)
		{
			super(controller, (short)12, false);
		}

		public boolean down()
		{
			// A popup trigger or button 3 is passed to the adapter's userClick. Any other press
			// opens the list at the mouse position and is consumed.
			if ((isPopupTrigger()) || getButton() == 3)
				return A.getAdapter().userClick();

			((View)getView()).onShow(getX(), getY());
			return true;
		}

		public boolean move()
		{
			return true;
		}

		public boolean up()
		{
			return true;
		}

		/**
		 * A popup trigger never hits. The cursor is chosen from the type before testing. Mouse
		 * coordinates become view-relative by subtracting the view rectangle's left and top: a
		 * mouse at (110, 45) with the rectangle at (100, 40) tests (10, 5).
		 */
		public boolean hit()
		{
			if (isPopupTrigger())
				return false;
			View v = (View)getView();
			setCursor((short)(v.getComboBoxModel().getType() != 2 ? 12 : 0));
			return v.hit(getX() - v.getViewRect().left, getY() - v.getViewRect().top);
		}
	}

	public static class View extends N.TI
	{
		public View m_next;
		public ComboBoxShape m_comboBox;
		public FormControlView m_fcv;
		public T.DB m_listener;
		public boolean m_bDown = false; // combo button is down
		P.T_2 paintFont;
		P.RZ textRect = new P.RZ();
		int[] xPoints = new int[4], yPoints = new int[4];

		/**
		 * Registers the view with its combo box and borrows the sheet view's combo listener, which
		 * can be null and is checked before each use. It also uses the sheet controller's undo
		 * adapter.
		 */
		public View(FormControlView view)
		{
			super(((SheetObject)view.getShape()).getModel(), view.m_adapter);
			this.paintFont = new P.T_2(view.m_adapter.getGroup());
			this.m_fcv = view;
			this.m_comboBox = (ComboBoxShape)this.m_fcv.m_fc;
			this.m_comboBox.addView(this);
			this.m_listener = this.m_fcv.m_ssView.getComboBoxListener(this);
			setController(new Controller(this));
			getController().setUndoAdapter(this.m_fcv.m_ssView.getController().getUndoAdapter());
			String fname = CI.CB.getUIFont(getGroup().getUILocale());
			paintFont.setFont(160, fname, false, false);
		}

		protected CI.KB createCopy(SI cc)
		{
			throw new UnsupportedOperationException();
		}

		protected final void copyFrom(CI.X_2 src, SI cc)
		{
			throw new UnsupportedOperationException();
		}

		/**
		 * Unlinking first means later recalcs on the shape no longer invalidate this view.
		 */
		public void destroy()
		{
			this.m_comboBox.removeView(this);
			super.destroy();
		}

		public Model getComboBoxModel()
		{
			return (Model)getModel();
		}

		public P.UI getPalette()
		{
			return m_fcv.getPainter().m_view.getPalette();
		}

		public P.T_2 getPaintFont()
		{
			return paintFont;
		}

		public P.QZ getViewRect()
		{
			return m_fcv.getRC();
		}

		/**
		 * Coordinates are relative to the view. For type 2 only the bottom-right button square
		 * counts: with w=80, h=20 and button size 16, x must lie in 64..79 and y in 4..19.
		 */
		public boolean hit(int x, int y)
		{
			int w = getViewRect().getWidth();
			int h = getViewRect().getHeight();
			if (getComboBoxModel().getType() != 2)
				return x >= 0 && y >= 0 && x < w && y < h;
			else
			{
				int m = getButtonSize();
				return x >= w - m && y >= h - m && x < w && y < h;
			}
		}

		public void onCancel()
		{
			// A repaint is requested only if the button was pressed; the listener is told in
			// either case.
			if (m_bDown)
			{
				m_bDown = false;
				invalidate();
			}
			if (m_listener != null)
				m_listener.onCancel();
		}

		public void onShow(int x, int y)
		{
			// The pressed state is set and the display updated before the listener opens the list,
			// so the button appears pressed first.
			m_bDown = true;
			invalidate();
			m_fcv.m_ssView.updateDisplay();
			if (m_listener != null)
				m_listener.onShow(x, y);
		}

		public int getMaxSimpleSize()
		{
			// Scales the default row height by the painter's dpi over 1440 and rounds; a height of
			// 300 at 96 dpi gives 300*96/1440 = 20.
			return (int)((double)m_comboBox.m_sheet.m_rowInfo.getDefaultHeight() * this.getPainter().m_dpi / 1440.0 + 0.5);
		}

		public T.XA getPainter()
		{
			T.KL ssView = m_fcv.m_ssView;
			return this.m_fcv.m_ssView.getPainter(
					this.m_fcv.m_ssView.getSheetViewInfo().getActivePane(),
					123);
		}

		public void paint(L_2 dg, int x, int y, int w, int h)
		{
			int extra = 1;
			// The size is computed with extra=1; for the 3D border extra later becomes 2 but the
			// size is not recomputed, so only the button's position shifts.
			int size = getViewRect().getHeight() - extra * 2;
			int type = getComboBoxModel().getType();
			int offset = getButtonOffset(type);

			// Paint the border around the combo.
			if (type != 2)
			{
				if (((Model)this.getModel()).is3D())
				{
					dg.paintThick3dRect(0, 0, getViewRect().getWidth(),
							getViewRect().getHeight(), false, 1);
					extra = 2;
				} else
				{
					dg.setPen(4);
					dg.setFill(1);
					dg.rectangle(0, 0, getViewRect().getWidth(), getViewRect().getHeight());
				}
				drawSelectedText(dg, x, y, w, h);
			} else
			{
				extra = 0;
				size = getButtonSize();
			}

			// Paint the combo arrow
			int x0 = getViewRect().getWidth() - extra - size + offset;
			int y0 = getViewRect().getHeight() - extra - size + offset;

			dg.paintChildButton(x0, y0, size, size, m_bDown);

			// Arrow width is forced odd: size 18 gives (14/4)*2|1 = 7, dx = 5, dy = 7. From x0=81,
			// y0=1 the points are (86,9), (90,13), (94,9), (86,9), a downward triangle closed back
			// to its start.
			int size1a = (size - 4) / 4 * 2 | 1;
			int dx = (size - size1a - 1) / 2;
			int dy = (size - (size1a + 1) / 2) / 2;
			int x1 = x0 + dx;
			int y1 = y0 + dy + 1;

			// While pressed, the arrow moves one pixel right and down with the button face.
			if (m_bDown)
			{
				x1++;
				y1++;
			}

			xPoints[3] = x1;
			xPoints[0] = x1;
			yPoints[3] = y1;
			yPoints[0] = y1;
			xPoints[1] = x1 + (size1a + 1) / 2;
			yPoints[1] = y1 + (size1a + 1) / 2;
			xPoints[2] = x1 + size1a + 1;
			yPoints[2] = y1;
			int specialColor = getComboBoxModel().getButtonColor();
			dg.setPen(specialColor);
			dg.setFill(specialColor);
			dg.fillPolygon(xPoints, yPoints, 4);
			dg.polyLine(xPoints, yPoints, 4);

			// Let the base view paint.
			super.paint(dg, x, y, w, h);
		}

		/**
		 * This method draws the text associated with the currently selected
		 * item in the Combo Box.
		 * 
		 * @param dg The rendered device to use for painting.
		 * @param x X-coordinate of left edge of paint region.
		 * @param y Y-coordinate of top edge of paint region.
		 * @param w Width of paint region.
		 * @param h Height of paint region.
		 */
		void drawSelectedText(L_2 dg, int x, int y, int w, int h)
		{
			dg.setFont(getPaintFont());
			// Centres the text vertically: for h=20 and text height 14 the offset is 3. The
			// rectangle is then inset by 8 on each side and moved down one pixel.
			int textYOffset = (h - dg.getTextHeight()) / 2;
			textRect.setBounds(x, y, w, h);
			textRect.grow(-8, -textYOffset);
			textRect.y++;
			dg.drawText(getComboBoxModel().getItemText(getComboBoxModel().getSelection(), true), textRect, 0L);
		}

		/**
		 * <p>
		 * Adjusts the origin of the button within the paint region based on its
		 * style. Overridable method.
		 * </p>
		 * 
		 * @param type The style of the button.
		 */
		protected int getButtonOffset(int type)
		{
			return type != 2 ? 0 : 1;
		}

		/**
		 * <p>
		 * Queries the dimensions of the button. The size is no larger
		 * than the smaller of the paint regions dimension or the value returned
		 * from getMaxSimpleSize(). Overridable method.
		 * </p>
		 */
		protected int getButtonSize()
		{
			// With an 80x20 view and a maximum simple size of 20, the button is 20.
			return app.math.MathUtil.min(getViewRect().getWidth(), getViewRect().getHeight(), this.getMaxSimpleSize());
		}
	}
}
