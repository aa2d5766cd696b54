import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The saved game, in record store 1, and the statistics MapState.stats, in record store 2.
 */
public final class SaveData
{
	private static final int GAME_STORE = 1;
	private static final int STATS_STORE = 2;

	public static boolean hasSettingsFile()
	{
		return Rand.exists(GAME_STORE);
	}

	/**
	 * Saves what resuming needs: picture, grid size, scene, time, the pieces on the board and in
	 * the deck, the deck position, the cursor and the board's place on the screen.
	 */
	public static void writeSettings()
	{
		try
		{
			DataOutputStream out = Rand.openOutput(GAME_STORE);
			// The write order is the record's format: readSettings reads the same fields in the
			// same order.
			out.writeInt(MapState.level);
			out.writeInt(MapState.selectedIndex);
			out.writeInt(Game.savedScene);
			out.writeInt(Clock.time);
			out.writeInt(MapState.deckPos);
			out.writeInt(MapState.cursorCol);
			out.writeInt(MapState.cursorRow);
			out.writeInt(MapState.originX);
			out.writeInt(MapState.originY);
			out.writeInt(MapState.cols);
			out.writeInt(MapState.rows);
			// Per column, its grid bytes and then its placed bytes, each rows bytes long.
			for (int col = 0; col < MapState.cols; col++)
			{
				out.write(MapState.grid[col]);
				out.write(MapState.placed[col]);
			}
			// The length goes first because the reader sizes the deck array from it.
			out.writeInt(MapState.deck.length);
			out.write(MapState.deck);
			Rand.close();
		}
		catch (Exception e)
		{
		}
	}

	public static void readSettings()
	{
		try
		{
			// Fields are set as they are read: a missing store changes nothing, a short record
			// keeps those read before it ended.
			DataInputStream in = Rand.openInput(GAME_STORE);
			MapState.level = in.readInt();
			MapState.selectedIndex = in.readInt();
			Game.savedScene = in.readInt();
			Clock.time = in.readInt();
			MapState.deckPos = in.readInt();
			MapState.cursorCol = in.readInt();
			MapState.cursorRow = in.readInt();
			MapState.originX = in.readInt();
			MapState.originY = in.readInt();
			int cols = in.readInt();
			int rows = in.readInt();
			MapState.grid = new byte[cols][rows];
			MapState.placed = new byte[cols][rows];
			for (int col = 0; col < cols; col++)
			{
				in.readFully(MapState.grid[col]);
				in.readFully(MapState.placed[col]);
			}
			MapState.deck = new byte[in.readInt()];
			in.readFully(MapState.deck);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Drops the saved game.
	 */
	public static void createSettings()
	{
		Rand.delete(GAME_STORE);
	}

	public static boolean hasStoredData()
	{
		return Rand.exists(STATS_STORE);
	}

	/**
	 * Reads the statistics into MapState.stats; without any they are zero.
	 */
	public static void readStore()
	{
		// A fresh array first, so with no store all three values are zero.
		MapState.stats = new int[3];
		try
		{
			DataInputStream in = Rand.openInput(STATS_STORE);
			for (int i = 0; i < MapState.stats.length; i++)
			{
				MapState.stats[i] = in.readInt();
			}
		}
		catch (Exception e)
		{
		}
	}

	public static void writeStore()
	{
		try
		{
			DataOutputStream out = Rand.openOutput(STATS_STORE);
			for (int i = 0; i < MapState.stats.length; i++)
			{
				out.writeInt(MapState.stats[i]);
			}
			Rand.close();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Resets the statistics to zero.
	 */
	public static void createStore()
	{
		// Written at once, so the store exists afterwards.
		MapState.stats = new int[3];
		writeStore();
	}

	/**
	 * Each getter reads the store again, so it returns what was last written, not later changes to
	 * MapState.stats.
	 */
	public static int getFirstValue()
	{
		readStore();
		return MapState.stats[0];
	}

	public static int getSecondValue()
	{
		readStore();
		return MapState.stats[1];
	}

	public static int getThirdValue()
	{
		readStore();
		return MapState.stats[2];
	}
}
