import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest
{
	private static int side(int piece, int bit)
	{
		// Bit 0 is the top side, 1 the right, 2 the bottom and 3 the left; 1 is a knob.
		return MapState.grid[piece % MapState.cols][piece / MapState.cols] >> bit & 1;
	}

	/**
	 * Finds a piece p and another piece q whose knobs meet when q lies next to p's home: returns
	 * p, q and the column and row of that cell.
	 */
	private static int[] clash()
	{
		int cols = MapState.cols, rows = MapState.rows;
		// each neighbour: column and row step, the side of p that faces it, the side of q facing p
		int[][] steps = { { 0, -1, 0, 2 }, { 1, 0, 1, 3 }, { 0, 1, 2, 0 }, { -1, 0, 3, 1 } };
		for (int p = 0; p < MapState.cellCount; p++)
		{
			for (int[] step : steps)
			{
				int col = p % cols + step[0], row = p / cols + step[1];
				for (int q = 0; q < MapState.cellCount; q++)
				{
					// Only one q is needed whose knob faces a knob of p in an in-bounds cell.
					if (col >= 0 && col < cols && row >= 0 && row < rows && q != p && side(p, step[2]) == 1 && side(q, step[3]) == 1)
					{
						return new int[] { p, q, col, row };
					}
				}
			}
		}
		return null;
	}

	/**
	 * Along the deck, take a piece, carry it over the board and drop it home, pick it up
	 * and drop it again; a piece whose knob meets a knob is refused with a sound; switch between
	 * deck and board, hide the deck bar, look at the whole picture; the clock runs.
	 */
	@Test
	public void piecesAreTakenCarriedDroppedAndRefused() throws Exception
	{
		GameDriver.startToMenu(false);
		// Effects volume in slot 5, so the refusal sound is played.
		GameDriver.run(() -> HG.writeSave(5, 50));
		GameDriver.newGame(0);
		int startTime = Clock.time;

		GameDriver.keys(GameDriver.RIGHT);
		assertEquals(1, MapState.deckPos);
		GameDriver.keys(GameDriver.LEFT);
		assertEquals(0, MapState.deckPos);

		int[] clash = GameDriver.call(() -> clash());
		assertNotNull(clash);
		int p = clash[0], q = clash[1], cols = MapState.cols;
		GameDriver.moveDeckTo(p);
		GameDriver.keys(GameDriver.FIRE, GameDriver.UP);
		// FIRE takes the piece, and UP moves from the deck (scene 3) to the board (scene 4).
		assertEquals(4, HG.getLevel());
		GameDriver.moveCursorTo(p % cols, p / cols);
		GameDriver.keys(GameDriver.FIRE);
		assertEquals(p, MapState.placed[p % cols][p / cols]);
		// picked up again, and dropped again
		GameDriver.keys(GameDriver.FIRE);
		// FIRE on a placed piece lifts it back into the deck at deckPos.
		assertEquals(-1, MapState.placed[p % cols][p / cols]);
		assertEquals(p, MapState.deck[MapState.deckPos]);
		GameDriver.keys(GameDriver.FIRE);
		assertEquals(p, MapState.placed[p % cols][p / cols]);

		// back to the deck with the left soft key, take q and try it where its knob meets p's
		GameDriver.keys(GameDriver.LEFT_SOFT);
		assertEquals(3, HG.getLevel());
		GameDriver.moveDeckTo(q);
		GameDriver.keys(GameDriver.FIRE, GameDriver.UP);
		GameDriver.moveCursorTo(clash[2], clash[3]);
		GameDriver.keys(GameDriver.FIRE);
		assertEquals(-1, MapState.placed[clash[2]][clash[3]]);
		assertEquals(q, MapState.deck[MapState.deckPos]);
		// Track rows are 11 ints long, and the first int of row 7 is 0 once that track has
		// started, as in SoundRegistryTest.
		assertEquals(0, SoundRegistry.trackTable[7 * 11]);

		GameDriver.keys('a');
		// 'a' toggles the deck bar, so two presses end where the layout began.
		assertFalse(MapState.wideLayout);
		GameDriver.keys('a');
		assertTrue(MapState.wideLayout);
		GameDriver.keys('q');
		// 'q' shows the whole picture on page 23, and FIRE returns to play.
		assertEquals(23, GameDriver.page());
		GameDriver.keys(GameDriver.FIRE);
		assertEquals(-1, GameDriver.page());
		assertTrue(Clock.time > startTime);
	}
}
