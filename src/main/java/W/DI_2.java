package W;

import app.core.ResourceException;
import CI.R_2;

import T.HI;
import T.II_2;

import java.io.IOException;

/**
 * Reads a pivot cache from its own stream of a legacy workbook: the header, the fields with their
 * items, and the records as item indexes.
 */
class DI_2
{
	private final JI reader;
	private final short streamId;
	private II_2 stream;

	DI_2(JI reader, short streamId)
	{
		this.reader = reader;
		this.streamId = streamId;
	}

	/**
	 * Fills the cache from the stream.
	 */
	void I(UZ cache) throws IOException, ResourceException
	{
		stream = reader.I().openPivotCacheStream(streamId);
		if (stream == null || stream.nextRecord() != 0xC6)
		{
			HI.throwCorruptFile();
		}
		int recordCount = stream.getInt();
		stream.getWord();
		int flags = stream.getWord();
		stream.getWord();
		// the fields of the source, then all fields (with the grouped and calculated ones)
		int sourceFieldCount = stream.getWord();
		int fieldCount = stream.getWord();
		stream.getWord();
		// the file's source types 1 (a range) and 2 (external data) are the cache's 0 and 3
		int sourceType = stream.getWord();
		cache.setDataSourceType((short)(sourceType == 1 ? 0 : sourceType == 2 ? 3 : sourceType));
		int nameLength = stream.getWord();
		if (nameLength > 0)
		{
			cache.setRefreshedBy(stream.readString(nameLength));
		}
		cache.setEnableRefresh((flags & 0x20) != 0);
		cache.B(fieldCount);
		BZ[] fields = new BZ[fieldCount];
		// the fields whose items are all in the cache (fAllAtoms); a record gives their item indexes
		boolean[] hasItems = new boolean[fieldCount];
		int type = stream.nextRecord();
		if (type == 0x122)
		{
			cache.setRefreshedDate(stream.getDouble());
			type = stream.nextRecord();
		}
		for (int f = 0; f < fieldCount && type == 0xC7; f++)
		{
			int fieldFlags = stream.getWord();
			stream.skip(10);
			int itemCount = stream.getWord();
			R_2 name = new R_2(stream.getString());
			BZ field = cache.Z(name);
			field.C((fieldFlags & 0x8000) != 0);
			fields[f] = field;
			type = stream.nextRecord();
			if (type == 0x1BB)
			{
				type = stream.nextRecord();
			}
			hasItems[f] = (fieldFlags & 1) != 0;
			for (int i = 0; i < itemCount; i++, type = stream.nextRecord())
			{
				readItem(field, type, false);
			}
		}
		cache.C(sourceFieldCount);
		cache.setRecordCount(recordCount);
		// the records: an item index per source field with items, then the value of each other
		// source field as a record of its own
		for (int r = 0; r < recordCount && type == 0xC8; r++, type = stream.nextRecord())
		{
			for (int f = 0; f < sourceFieldCount; f++)
			{
				BZ field = fields[f];
				if (hasItems[f])
				{
					int index = field.c() > 255 ? stream.getWord() : stream.get();
					field.addRecord(index);
				}
			}
			for (int f = 0; f < sourceFieldCount; f++)
			{
				if (!hasItems[f])
				{
					readItem(fields[f], stream.nextRecord(), true);
				}
			}
		}
		cache.S(recordCount);
	}

	// An item of the field, or with record the field's value in the record being read.
	private void readItem(BZ field, int type, boolean record) throws IOException, ResourceException
	{
		switch (type)
		{
			case 0xCD:
				field.Z(new R_2(stream.getString()), record);
				break;
			case 0xC9:
				field.I(stream.getDouble(), record);
				break;
			case 0xCA:
				field.I(stream.getWord() != 0, record);
				break;
			case 0xCB:
				field.I(stream.getWord(), false, record);
				break;
			case 0xCC:
				field.I((double)stream.getShort(), record);
				break;
			case 0xCE:
			{
				int year = stream.getWord();
				int month = stream.getWord();
				int day = stream.get();
				int hour = stream.get();
				int minute = stream.get();
				int second = stream.get();
				field.I(year, month, day, hour, minute, second, record);
				break;
			}
			case 0xCF:
				field.O(record);
				break;
			default:
				HI.throwCorruptFile();
		}
	}

	// Lets the stream go.
	void I()
	{
		stream = null;
	}
}
