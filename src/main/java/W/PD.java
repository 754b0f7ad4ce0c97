package W;

import app.pivot.DateTimeValue;
import app.pivot.PivotFieldFilter;
import CI.AS;
import CI.GS;
import CI.R_2;

import FI.D_2;
import FI.G_2;
import FI.J_2;

import T.RZ;
import T.UI;
import T.WorkbookReader;
import T.XD;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the pivot caches of an .xlsx book: the definition part with the source, the fields with
 * their shared items, groupings and formulas, and the records part it points to. The caches are
 * kept by the ids the pivot tables name them with.
 */
public class PD
{
	private final UI book;
	private final HashMap caches = new HashMap();

	public PD(UI book)
	{
		this.book = book;
	}

	public void add(int cacheId, UZ cache)
	{
		caches.put(Integer.valueOf(cacheId), cache);
	}

	public void removeCache(Integer cacheId)
	{
		caches.remove(cacheId);
	}

	/**
	 * The cache with the id a pivot table names, or null.
	 */
	UZ get(int cacheId)
	{
		return (UZ)caches.get(Integer.valueOf(cacheId));
	}

	/**
	 * Fills the cache from the definition part at path, whose relationships are rels. Null when the
	 * part can't be read or names a source the engine has no producer for.
	 */
	public UZ read(UZ cache, Element root, D_2 rels, G_2 pkg, String path)
	{
		try
		{
			if (!readSource(cache, J_2.getChildNodeByTagName(root, "cacheSource")))
			{
				return null;
			}
			if (J_2.hasAttribute(root, "refreshedBy"))
			{
				cache.setRefreshedBy(J_2.getAttribute(root, "refreshedBy"));
			}
			cache.setRefreshedDate(J_2.getAttributeAsDouble(root, "refreshedDate"));
			cache.setCreatedVersion(intAttr(root, "createdVersion", 0));
			cache.setRefreshedVersion(intAttr(root, "refreshedVersion", 0));
			cache.setMinRefreshableVersion(intAttr(root, "minRefreshableVersion", 0));
			cache.setEnableRefresh(boolAttr(root, "enableRefresh", true));

			ArrayList fieldEls = elements(J_2.getChildNodeByTagName(root, "cacheFields"));
			int count = fieldEls.size();
			cache.B(count);
			BZ[] fields = new BZ[count];
			// the fields of the source, the ones each record has a value of
			ArrayList sourceFields = new ArrayList();
			for (int i = 0; i < count; i++)
			{
				Element el = (Element)fieldEls.get(i);
				R_2 name = new R_2(J_2.getAttribute(el, "name"));
				if (J_2.hasAttribute(el, "formula"))
				{
					fields[i] = cache.J(true);
					fields[i].I(name);
				}
				else
				{
					fields[i] = cache.Z(name);
					if (boolAttr(el, "databaseField", true))
					{
						sourceFields.add(fields[i]);
					}
				}
				GS format = book.getValueFormat(intAttr(el, "numFmtId", 0));
				if (format != null)
				{
					fields[i].I(format);
				}
				ArrayList items = elements(J_2.getChildNodeByTagName(el, "sharedItems"));
				for (int j = 0; j < items.size(); j++)
				{
					put(fields[i], (Element)items.get(j), false);
				}
			}
			cache.C(sourceFields.size());

			readRecords(cache, root, rels, pkg, path, sourceFields);
			readGroups(fieldEls, fields);
			readFormulas(cache, fieldEls, fields);
			return cache;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * A worksheet source by its area or its name, or an external one by its connection. The
	 * engine has no producer for consolidations and scenarios.
	 */
	private boolean readSource(UZ cache, Element source) throws Exception
	{
		String type = J_2.getAttribute(source, "type");
		if ("external".equals(type))
		{
			cache.setProducer(OS.create(book, cache, null, null));
			cache.setConnectionID(J_2.getAttribute(source, "connectionId"));
			return true;
		}
		Element sheetSource = J_2.getChildNodeByTagName(source, "worksheetSource");
		if (!"worksheet".equals(type) || sheetSource == null || J_2.hasAttribute(sheetSource, "r:id"))
		{
			return false;
		}
		String name = J_2.getAttribute(sheetSource, "name");
		if (name != null)
		{
			XD definedName = book.findDefinedName(name);
			if (definedName == null)
			{
				return false;
			}
			cache.setSheetSource(definedName);
		}
		else
		{
			cache.setSheetSource(J_2.getAttribute(sheetSource, "sheet"), new CI.BS().getArea(J_2.getAttribute(sheetSource, "ref")));
		}
		return true;
	}

	/**
	 * The records part holds a value for every source field of each record. Without it the cache is
	 * marked invalid, so the tables keep their cells until they are refreshed.
	 */
	private void readRecords(UZ cache, Element root, D_2 rels, G_2 pkg, String path, ArrayList sourceFields)
		throws Exception
	{
		String target = rels != null ? rels.getTarget(J_2.getAttribute(root, "r:id")) : null;
		Document doc = target != null
				? J_2.parseXML(pkg.GetPart(WorkbookReader.CombinePath(path.substring(0, path.lastIndexOf('/')), target)))
				: null;
		int records = 0;
		if (doc != null)
		{
			NodeList rows = J_2.getChildNodesByTagName(doc.getDocumentElement(), "r");
			for (; records < rows.getLength(); records++)
			{
				ArrayList values = elements((Element)rows.item(records));
				for (int f = 0; f < values.size(); f++)
				{
					put((BZ)sourceFields.get(f), (Element)values.get(f), true);
				}
			}
		}
		cache.setRecordCount(records);
		cache.S(doc == null ? -1 : intAttr(root, "recordCount", records));
	}

	/**
	 * Puts an item element into the field: as a cache item, or as the value of the next record. A
	 * record's x element is the index of a shared item.
	 */
	private static void put(BZ field, Element el, boolean record)
	{
		String tag = el.getNodeName();
		String v = J_2.getAttribute(el, "v");
		if (tag.equals("x"))
		{
			field.addRecord(intAttr(el, "v", 0));
		}
		else if (tag.equals("s"))
		{
			field.Z(new R_2(v), record);
		}
		else if (tag.equals("n"))
		{
			field.I(Double.parseDouble(v), record);
		}
		else if (tag.equals("b"))
		{
			field.I(J_2.getAttributeAsBoolean(el, "v"), record);
		}
		else if (tag.equals("d"))
		{
			int[] t = dateTime(v);
			field.I(t[0], t[1], t[2], t[3], t[4], t[5], record);
		}
		else if (tag.equals("e"))
		{
			field.I(errorCode(v), false, record);
		}
		else if (tag.equals("m"))
		{
			field.O(record);
		}
	}

	// An item of a grouping, made as put makes the cache items.
	private static WZ item(Element el)
	{
		String tag = el.getNodeName();
		String v = J_2.getAttribute(el, "v");
		if (tag.equals("n"))
		{
			return new app.pivot.NumberValue(Double.parseDouble(v));
		}
		if (tag.equals("b"))
		{
			return new app.pivot.BooleanItem(J_2.getAttributeAsBoolean(el, "v"));
		}
		if (tag.equals("d"))
		{
			int[] t = dateTime(v);
			return new DateTimeValue(t[0], t[1], t[2], t[3], t[4], t[5]);
		}
		if (tag.equals("e"))
		{
			return new OI(errorCode(v), false);
		}
		if (tag.equals("m"))
		{
			return new KI();
		}
		return new IC(new R_2(v));
	}

	/**
	 * Groups the fields as their fieldGroup elements say: into ranges of numbers or dates, or into
	 * groups of chosen items shown by a field of their own. Then each field is linked to the field
	 * grouped from it (par).
	 */
	private void readGroups(ArrayList fieldEls, BZ[] fields) throws Exception
	{
		int[] parent = new int[fields.length];
		for (int i = 0; i < fields.length; i++)
		{
			Element group = J_2.getChildNodeByTagName((Element)fieldEls.get(i), "fieldGroup");
			parent[i] = intAttr(group, "par", -1);
			if (!J_2.hasAttribute(group, "base"))
			{
				continue;
			}
			BZ base = fields[J_2.getAttributeAsInt(group, "base")];
			ArrayList items = elements(J_2.getChildNodeByTagName(group, "groupItems"));
			Element range = J_2.getChildNodeByTagName(group, "rangePr");
			Element discrete = J_2.getChildNodeByTagName(group, "discretePr");
			if (range != null)
			{
				readRange(fields[i], base, range, items);
			}
			else if (discrete != null)
			{
				readDiscrete(fields[i], base, discrete, items);
			}
		}
		for (int i = 0; i < fields.length; i++)
		{
			if (parent[i] < 0)
			{
				continue;
			}
			int last = parent[i];
			while (parent[last] >= 0)
			{
				last = parent[last];
			}
			if (fields[i].W() == null)
			{
				fields[i].I(new PC());
			}
			fields[i].W().C(fields[parent[i]]);
			fields[i].W().I(fields[last]);
		}
	}

	/**
	 * A grouping into ranges: the group items are the ranges, with the items below the start and
	 * past the end first and last. A field grouped in place shows the ranges of its own values.
	 */
	private void readRange(BZ field, BZ base, Element range, ArrayList items)
	{
		boolean dates = J_2.hasAttribute(range, "startDate") || J_2.hasAttribute(range, "endDate");
		double start = dates ? serial(J_2.getAttribute(range, "startDate")) : J_2.getAttributeAsDouble(range, "startNum");
		double end = dates ? serial(J_2.getAttribute(range, "endDate")) : J_2.getAttributeAsDouble(range, "endNum");
		double step = J_2.hasAttribute(range, "groupInterval") ? J_2.getAttributeAsDouble(range, "groupInterval") : 1;
		String by = J_2.hasAttribute(range, "groupBy") ? J_2.getAttribute(range, "groupBy") : "range";

		DD group = new DD(field, base, items.size(), base.t());
		field.I(group);
		if (field == base)
		{
			field.B(true);
		}
		else
		{
			field.I(true);
		}
		field.D(dates);
		group.setUseDefaultInitialValue(boolAttr(range, "autoStart", true));
		group.setUseDefaultFinalValue(boolAttr(range, "autoEnd", true));
		group.setInitialValue(start);
		group.setFinalValue(end);
		group.setIncrement(step);

		WZ.Array groups = group.getDerivedItems();
		for (int i = 0; i < items.size(); i++)
		{
			groups.add(item((Element)items.get(i)));
		}
		groups.setNewIndexToIdentity();
		for (int record = 0; record < group.getRecordCount(); record++)
		{
			group.I(record, groupOf(base.F(record), groups, by, dates, start, end, step));
		}
	}

	/**
	 * The range a value falls into; a value that is no number or date keeps its own item.
	 */
	private static WZ groupOf(WZ value, WZ.Array groups, String by, boolean dates, double start, double end, double step)
	{
		int last = groups.getSize() - 1;
		if (value == null || !value.isNumeric() || last < 2)
		{
			return value;
		}
		double x = value.asDouble();
		if (x < start)
		{
			return groups.I(0);
		}
		if ((dates ? Math.floor(x) : x) > end)
		{
			return groups.I(last);
		}
		java.time.LocalDateTime t = java.time.LocalDateTime.of(1899, 12, 30, 0, 0).plusSeconds(Math.round(x * 86400));
		int index;
		if (by.equals("seconds"))
		{
			index = 1 + t.getSecond();
		}
		else if (by.equals("minutes"))
		{
			index = 1 + t.getMinute();
		}
		else if (by.equals("hours"))
		{
			index = 1 + t.getHour();
		}
		else if (by.equals("days") && step <= 1)
		{
			// the days of a leap year, so 29 February has a group of its own
			index = java.time.LocalDate.of(2000, t.getMonthValue(), t.getDayOfMonth()).getDayOfYear();
		}
		else if (by.equals("days"))
		{
			index = 1 + (int)Math.floor((Math.floor(x) - Math.floor(start)) / step);
		}
		else if (by.equals("months"))
		{
			index = t.getMonthValue();
		}
		else if (by.equals("quarters"))
		{
			index = 1 + (t.getMonthValue() - 1) / 3;
		}
		else if (by.equals("years"))
		{
			index = 1 + t.getYear() - java.time.LocalDate.of(1899, 12, 30).plusDays((long)Math.floor(start)).getYear();
		}
		else
		{
			index = 1 + (int)Math.floor((x - start) / step);
		}
		return groups.I(Math.max(1, Math.min(last - 1, index)));
	}

	/**
	 * A grouping of chosen items: each group item holds the items of the base field that the
	 * discrete list maps to it, the list having one entry per base item.
	 */
	private void readDiscrete(BZ field, BZ base, Element discrete, ArrayList items)
	{
		BA group = new BA(base);
		group.Z(base);
		field.I(group);
		field.I(true);
		for (int i = 0; i < items.size(); i++)
		{
			DZ groupItem = new DZ(new R_2(J_2.getAttribute((Element)items.get(i), "v")));
			group.getGroups().add(groupItem);
			field.addItem(groupItem);
		}
		ArrayList members = elements(discrete);
		for (int i = 0; i < members.size(); i++)
		{
			((DZ)group.getGroups().I(intAttr((Element)members.get(i), "v", 0))).addMember(base.D(i));
		}
	}

	/**
	 * The formulas of the calculated fields. Their names are found among the fields of a pivot
	 * table made for the parse only, which lets the cache go again afterwards.
	 */
	private void readFormulas(UZ cache, ArrayList fieldEls, BZ[] fields) throws Exception
	{
		XF context = null;
		try
		{
			for (int i = 0; i < fields.length; i++)
			{
				String formula = J_2.getAttribute((Element)fieldEls.get(i), "formula");
				if (formula == null)
				{
					continue;
				}
				if (context == null)
				{
					context = new XF(book, book.getSheetImpl(0), cache);
					while (context.II() < cache.N())
					{
						context.makeField();
					}
				}
				PivotFieldFilter parser = new PivotFieldFilter(context);
				parser.setAllowNumeric(true);
				parser.setMatchAll(false);
				parser.setStripQuotes(false);
				parser.setEmptyOnMatch(false);
				RZ parsed = book.getCalcEngine().parse(new R_2(formula), book, parser, null, book.getGroup().getBasicLocaleInfo(1073741828));
				OB.Field field = new OB.Field((ZC)fields[i], parsed, parser.cloneItems());
				cache.I(field, cache.Q());
				((ZC)fields[i]).setField(field);
			}
		}
		finally
		{
			if (context != null)
			{
				for (int i = context.II(); --i >= 0;)
				{
					context.S(i).release();
				}
				context.V();
			}
		}
	}

	// The child elements.
	private static ArrayList elements(Element parent)
	{
		ArrayList list = new ArrayList();
		if (parent != null)
		{
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			{
				if (n.getNodeType() == Node.ELEMENT_NODE)
				{
					list.add(n);
				}
			}
		}
		return list;
	}

	static int intAttr(Element el, String name, int value)
	{
		return J_2.hasAttribute(el, name) ? J_2.getAttributeAsInt(el, name) : value;
	}

	static boolean boolAttr(Element el, String name, boolean value)
	{
		return J_2.hasAttribute(el, name) ? J_2.getAttributeAsBoolean(el, name) : value;
	}

	// Year, month, day, hour, minute and second of an xsd:dateTime such as 2020-01-31T13:45:00.
	private static int[] dateTime(String text)
	{
		int[] t = new int[6];
		String[] parts = text.trim().split("[^0-9]+");
		for (int i = 0; i < t.length && i < parts.length; i++)
		{
			t[i] = Integer.parseInt(parts[i]);
		}
		return t;
	}

	private static double serial(String text)
	{
		int[] t = dateTime(text);
		return new DateTimeValue(t[0], t[1], t[2], t[3], t[4], t[5]).asDouble();
	}

	// The error code of an error token, 1 to 7 as the cell values number them; #N/A otherwise.
	private static int errorCode(String token)
	{
		for (short e = 1; e < 7; e++)
		{
			if (AS.getValueErrorToken(e, null).equalsIgnoreCase(token))
			{
				return e;
			}
		}
		return 7;
	}
}
