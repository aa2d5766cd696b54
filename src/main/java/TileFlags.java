import java.util.Hashtable;

/**
 * The keys. The canvas reports the device's key codes; once a frame they reach HG as the game
 * keys of Tables.pairTable: a new press, then repeats while the key is held and HG did not take
 * it, then the release.
 */
public final class TileFlags implements Tables
{
	private static Hashtable masks = null; // device key code -> game keys, one bit each

	private static int down;     // game keys held
	private static int pressed;  // pressed since the last frame
	private static int released; // released since the last frame
	private static int consumed; // held keys that act no more until they are pressed again

	/**
	 * Builds the lookup from each device key code to the game keys whose rows list it.
	 */
	public static void buildKeyMasks()
	{
		Hashtable table = new Hashtable();
		for (int key = 0; key < pairTable.length; key++)
		{
			// The first three entries of a row are not key codes; the codes start at index 3.
			for (int i = 3; i < pairTable[key].length; i++)
			{
				Integer code = new Integer(pairTable[key][i]);
				Integer mask = (Integer) table.get(code);
				// A code listed under several game keys gets all their bits; game keys must number
				// under 32 to fit the int.
				table.put(code, new Integer((mask == null ? 0 : mask.intValue()) | 1 << key));
			}
		}
		masks = table;
	}

	private static int lookup(int code)
	{
		Integer mask = (Integer) masks.get(new Integer(code));
		return mask == null ? 0 : mask.intValue();
	}

	/**
	 * Called by the canvas with the key code and its game action; keys before the tables are
	 * loaded are dropped.
	 */
	static void setKey(int code, int action, boolean isDown)
	{
		if (masks != null)
		{
			// One device key sets every game key its code or its game action is listed under.
			int keys = lookup(code) | lookup(action);
			if (isDown)
			{
				down |= keys;
				pressed |= keys;
			}
			else
			{
				down &= ~keys;
				released |= keys;
			}
		}
	}

	public static void dispatchKeys()
	{
		// Copied and cleared first, so each press and release is handled in one frame only.
		int fresh = pressed;
		int gone = released;
		pressed = 0;
		released = 0;
		for (int key = 0; key < pairTable.length; key++)
		{
			int bit = 1 << key;
			// A key pressed and released within one frame is still handled as a press.
			if ((fresh & bit) != 0)
			{
				// A new press always acts, even for a key consumed before.
				consumed &= ~bit;
				if (HG.handleInput(key, false, false))
				{
					consumed |= bit;
				}
			}
			else if ((down & ~consumed & bit) != 0)
			{
				// A held key repeats every frame until a handler returns true for it.
				if (HG.handleInput(key, true, true))
				{
					consumed |= bit;
				}
			}
			if ((gone & bit) != 0)
			{
				HG.isBusy(key);
			}
		}
	}

	/**
	 * After a screen change the keys still held act no more on the new screen.
	 */
	public static void consumeHeldKeys()
	{
		// Every key held now is consumed; only a new press frees it.
		consumed = down;
	}

	/**
	 * The names of the keys of groupTable[group], at most count of them (-1 for all).
	 */
	public static String describeKeys(int group, int count)
	{
		StringBuffer names = new StringBuffer();
		// A count of -1 never equals i, so then every name is listed.
		for (int i = 0; i < groupTable[group].length && i != count; i++)
		{
			if (i > 0)
			{
				names.append('/');
			}
			names.append(StringTable.getString(groupTable[group][i]));
		}
		return names.toString();
	}
}
