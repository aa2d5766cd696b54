import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;

/**
 * Random numbers, piece side bits, the game's resources and its numbered record stores.
 */
public final class Rand
{
	private static final Random random = new Random();

	private static int outputStore = -1;
	private static ByteArrayOutputStream outputBuffer;

	public static InputStream openResource(String name)
	{
		return HG.class.getResourceAsStream(name);
	}

	/**
	 * Returns 0 to n-1.
	 */
	public static int next(int n)
	{
		return random.nextInt(n);
	}

	/**
	 * Returns lo to hi, both included.
	 */
	public static int randomInt(int lo, int hi)
	{
		// hi below lo makes nextInt throw; randomInt(3, 3) is always 3.
		return lo + random.nextInt(hi - lo + 1);
	}

	/**
	 * The side that fits against side bit of value: a knob (1) meets a hole (0).
	 */
	public static int getBit(int bit, int value)
	{
		// A side of value 5 (binary 101) at bit 1 is 0, so the side that fits it is 1.
		return ((value >> bit) & 1) ^ 1;
	}

	/**
	 * Returns value with its bit at position set to bit.
	 */
	public static byte mixBits(int bit, int position, int value)
	{
		// Clears the bit, then ORs the new one in; bit must be 0 or 1, or it spills into other
		// positions. mixBits(1, 2, 1) gives 5.
		return (byte)((value & ~(1 << position)) | (bit << position));
	}

	private static String storeName(int store)
	{
		return "s" + store;
	}

	public static boolean exists(int store)
	{
		String[] names = RecordStore.listRecordStores();
		// listRecordStores returns null when the suite has no stores.
		for (int i = 0; names != null && i < names.length; i++)
		{
			if (names[i].equals(storeName(store)))
				return true;
		}
		return false;
	}

	/**
	 * Reads the store's record; throws when the store is missing or empty.
	 */
	public static DataInputStream openInput(int store) throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore(storeName(store), false);
		try
		{
			// Each store holds a single record, always record 1.
			return new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		}
		finally
		{
			// Closed even when the read fails; the record's bytes are already held by the returned
			// stream.
			rs.closeRecordStore();
		}
	}

	/**
	 * What is written goes to the store when close is called.
	 */
	public static DataOutputStream openOutput(int store)
	{
		// Only one output is pending at a time: a second openOutput before close replaces the
		// first buffer.
		outputStore = store;
		outputBuffer = new ByteArrayOutputStream();
		return new DataOutputStream(outputBuffer);
	}

	public static void close() throws Exception
	{
		byte[] data = outputBuffer.toByteArray();
		RecordStore rs = RecordStore.openRecordStore(storeName(outputStore), true);
		try
		{
			// In a new store the added record becomes record 1; later writes replace it.
			if (rs.getNumRecords() == 0)
				rs.addRecord(data, 0, data.length);
			else
				rs.setRecord(1, data, 0, data.length);
		}
		finally
		{
			rs.closeRecordStore();
			// The buffer is released whether or not the write succeeded.
			outputBuffer = null;
		}
	}

	public static void delete(int store)
	{
		// A missing store is not an error here.
		try
		{
			RecordStore.deleteRecordStore(storeName(store));
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Fills a, b and c in turn from the resource, after skipping offset bytes.
	 */
	public static void readRawData(String name, int offset, byte[] a, byte[] b, byte[] c) throws Exception
	{
		DataInputStream in = new DataInputStream(openResource(name));
		try
		{
			in.skip(offset);
			in.readFully(a);
			in.readFully(b);
			in.readFully(c);
		}
		finally
		{
			in.close();
		}
	}

	public static String getAppProperty(String key)
	{
		return HG.instance.getAppProperty(key);
	}
}
