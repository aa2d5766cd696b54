import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WinTest
{
	/**
	 * The last piece dropped home finishes the picture: the statistics grow, the next
	 * picture unlocks, the win screen shows, then the pictures with the news on top. A full board
	 * with two pieces swapped is no win.
	 */
	@Test
	public void theLastPieceHomeWinsAndUnlocksTheNextPicture() throws Exception
	{
		GameDriver.startToMenu(false);
		GameDriver.newGame(0);
		int cols = MapState.cols;
		// The piece shown in the deck is kept back for the final drop.
		int last = MapState.deck[MapState.deckPos];
		GameDriver.run(() -> {
			for (int piece = 0; piece < MapState.cellCount; piece++)
			{
				MapState.placed[piece % cols][piece / cols] = (byte) piece;
			}
			// two pieces swapped: no win
			MapState.placed[0][0] = 1;
			MapState.placed[1][0] = 0;
			MapState.checkComplete();
		});
		assertEquals(3, HG.getLevel());
		assertFalse(SaveData.hasStoredData());

		GameDriver.run(() -> {
			MapState.placed[0][0] = 0;
			MapState.placed[1][0] = 1;
			// Empty the last piece's home and leave only that piece in the deck, so its drop fills
			// the board.
			MapState.placed[last % cols][last / cols] = -1;
			for (int i = 0; i < MapState.cellCount; i++)
			{
				if (MapState.deck[i] != last)
				{
					MapState.deck[i] = -1;
				}
			}
		});
		GameDriver.keys(GameDriver.FIRE, GameDriver.UP);
		GameDriver.moveCursorTo(last % cols, last / cols);
		GameDriver.keys(GameDriver.FIRE);
		GameDriver.waitFor(() -> HG.getLevel() == 7);

		assertEquals(1, MapState.stats[1]);
		// The score is more than one point per piece.
		assertTrue(MapState.stats[0] > Game.getPieceCount(0));
		// Slot 9, the unlocked count, goes from 0 to 1.
		assertEquals(1, HG.readSave(9));
		assertTrue(Game.levelUnlocked);
		GameDriver.keys(GameDriver.LEFT_SOFT);
		assertEquals(22, GameDriver.page());
		GameDriver.keys(GameDriver.FIRE);
		assertEquals(18, GameDriver.page());
		// Two pictures are now listed, and the new one, index 1, is selected.
		assertEquals(2, ((OptionList) HG.currentScreen().getItem(0)).options.length);
		assertEquals(1, ((OptionList) HG.currentScreen().getItem(0)).selectedIndex);
	}
}
