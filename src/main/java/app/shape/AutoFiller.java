package app.shape;

import CI.TC;
import T.DC;
import T.DH;
import T.UI;
import app.core.ResourceException;

import java.text.DateFormatSymbols;
import java.util.ArrayList;

/**
 * Extends a block of cells into the cells next to it. A series goes on as it started: numbers by
 * their linear trend, texts with a trailing number by counting on, names of days or months along
 * their list. Anything else, and any line of a copy fill, is copied over and over.
 */
public class AutoFiller
{
	private final UI book;
	private TC[] lists;

	public AutoFiller(UI book)
	{
		this.book = book;
	}

	/**
	 * Fills from the block row1..row2, col1..col2 up to the target corner row3, col3, which lies
	 * below, above, right or left of the block. fillType 0 continues series; any other value
	 * copies the block.
	 */
	public void fill(Worksheet sheet, int row1, int col1, int row2, int col2, int row3, int col3, int fillType) throws ResourceException
	{
		boolean vertical = row3 > row2 || row3 < row1;
		boolean backward = vertical ? row3 < row1 : col3 < col1;
		int dr1 = vertical ? (backward ? row3 : row2 + 1) : row1;
		int dr2 = vertical ? (backward ? row1 - 1 : row3) : row2;
		int dc1 = vertical ? col1 : (backward ? col3 : col2 + 1);
		int dc2 = vertical ? col2 : (backward ? col1 - 1 : col3);
		if (dr2 < dr1 || dc2 < dc1)
			return;

		book.beginUpdate();
		try
		{
			// Formats, formulas and all lines that are no series come from a plain copy of the
			// block, repeated over the target.
			sheet.copyRange(dr1, dc1, dr2, dc2, sheet, row1, col1, row2, col2, true, (short) 7, false, true);
			if (fillType != 0)
				return;
			int lines = vertical ? col2 - col1 + 1 : row2 - row1 + 1;
			int n = vertical ? row2 - row1 + 1 : col2 - col1 + 1;
			int count = vertical ? dr2 - dr1 + 1 : dc2 - dc1 + 1;
			for (int line = 0; line < lines; line++)
			{
				// cells of the block in fill order: the last one is next to the target
				int[] rows = new int[n];
				int[] cols = new int[n];
				for (int i = 0; i < n; i++)
				{
					int k = backward ? n - 1 - i : i;
					rows[i] = vertical ? row1 + k : row1 + line;
					cols[i] = vertical ? col1 + line : col1 + k;
				}
				for (int j = 1; j <= count; j++)
				{
					int r = vertical ? (backward ? row1 - j : row2 + j) : rows[0];
					int c = vertical ? cols[0] : (backward ? col1 - j : col2 + j);
					if (!fillSeries(sheet, rows, cols, n - 1 + j, r, c))
						break;
				}
			}
		}
		finally
		{
			book.endUpdate();
		}
	}

	/**
	 * Writes item number pos (0 is the first cell of the block) of the series the block line
	 * starts into row, col. Returns false when the line is no series, so the copy stays.
	 */
	private boolean fillSeries(Worksheet sheet, int[] rows, int[] cols, int pos, int row, int col) throws ResourceException
	{
		int n = rows.length;
		boolean numbers = true;
		boolean texts = true;
		for (int i = 0; i < n; i++)
		{
			DC cell = sheet.getCell(rows[i], cols[i]);
			if (cell != null && cell.isFormula())
				return false;
			short type = sheet.getType(rows[i], cols[i]);
			numbers &= type == 1;
			texts &= type == 2;
		}
		if (numbers)
		{
			// a single number is copied; more follow their least-squares line
			if (n < 2)
				return false;
			double sx = 0, sy = 0, sxx = 0, sxy = 0;
			for (int i = 0; i < n; i++)
			{
				double y = sheet.getNumber(rows[i], cols[i]);
				sx += i;
				sy += y;
				sxx += (double) i * i;
				sxy += i * y;
			}
			double slope = (n * sxy - sx * sy) / (n * sxx - sx * sx);
			double intercept = (sy - slope * sx) / n;
			sheet.setNumber(row, col, intercept + slope * pos);
			return true;
		}
		if (!texts)
			return false;
		String first = sheet.getText(rows[0], cols[0]);
		String last = sheet.getText(rows[n - 1], cols[n - 1]);
		TC list = findList(first);
		if (list != null)
		{
			int start = list.indexOf(first);
			int step = n > 1 && list.indexOf(sheet.getText(rows[1], cols[1])) >= 0
					? list.indexOf(sheet.getText(rows[1], cols[1])) - start : 1;
			int size = list.getItemCount();
			sheet.setText(row, col, list.getItem(((start + step * pos) % size + size) % size));
			return true;
		}
		int digits = trailingDigits(first);
		if (digits == first.length() || digits == 0)
			return false;
		String prefix = first.substring(0, first.length() - digits);
		long start = Long.parseLong(first.substring(first.length() - digits));
		long step = 1;
		if (n > 1 && last.startsWith(prefix) && last.length() > prefix.length() && trailingDigits(last) == last.length() - prefix.length())
			step = (Long.parseLong(last.substring(prefix.length())) - start) / (n - 1);
		long value = Math.abs(start + step * pos);
		String number = Long.toString(value);
		// keeps leading zeros: "A01" goes on as "A02"
		while (number.length() < digits)
			number = "0" + number;
		sheet.setText(row, col, prefix + number);
		return true;
	}

	/**
	 * Finds the list the text of the cell at row, col belongs to. On success data[0] is the list
	 * and newIndex[0] the index of the item that comes next. With rowFrom (going down) or colFrom
	 * (going right) not 0, the cell before row, col in that direction sets the step when it is in
	 * the same list.
	 */
	public boolean I(DH sheet, int row, int col, TC[] data, int[] newIndex, Object unused, int rowFrom, int colFrom)
	{
		Worksheet ws = Worksheet.fromAPI(sheet);
		String text = ws.getText(row, col);
		TC list = findList(text);
		if (list == null)
			return false;
		int index = list.indexOf(text);
		int step = 1;
		int prevRow = rowFrom != 0 ? row - 1 : row;
		int prevCol = colFrom != 0 ? col - 1 : col;
		if ((prevRow != row || prevCol != col) && prevRow >= 0 && prevCol >= 0)
		{
			int prev = list.indexOf(ws.getText(prevRow, prevCol));
			if (prev >= 0 && prev != index)
				step = index - prev;
		}
		int size = list.getItemCount();
		data[0] = list;
		newIndex[0] = ((index + step) % size + size) % size;
		return true;
	}

	private TC findList(String text)
	{
		if (text == null || text.length() == 0)
			return null;
		if (lists == null)
		{
			// the names of the days and months in the book's language, short and long
			DateFormatSymbols symbols = DateFormatSymbols.getInstance(book.getGroup().getJavaUILocale());
			lists = new TC[] { new TC(names(symbols.getShortWeekdays())), new TC(names(symbols.getWeekdays())),
					new TC(names(symbols.getShortMonths())), new TC(names(symbols.getMonths())) };
		}
		for (int i = 0; i < lists.length; i++)
			if (lists[i].indexOf(text) >= 0)
				return lists[i];
		return null;
	}

	// The non-empty names, in order; DateFormatSymbols pads its arrays with empty strings.
	private static String[] names(String[] symbols)
	{
		ArrayList<String> names = new ArrayList<>();
		for (int i = 0; i < symbols.length; i++)
			if (symbols[i] != null && symbols[i].length() > 0)
				names.add(symbols[i]);
		return names.toArray(new String[0]);
	}

	private static int trailingDigits(String text)
	{
		int i = text.length();
		while (i > 0 && Character.isDigit(text.charAt(i - 1)) && text.length() - i < 18)
			i--;
		return text.length() - i;
	}
}
