import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;

import org.junit.Test;

public class NewGameTest
{
	/**
	 * A picture chosen with its preview, then each grid size: every piece is cut and dealt
	 * once to the deck, and the board is empty.
	 */
	@Test
	public void everyGridSizeDealsEveryPieceOnceToTheDeck() throws Exception
	{
		GameDriver.startToMenu(false);
		for (int size = 0; size < Game.getGridSizeCount(); size++)
		{
			GameDriver.newGame(size);

			int pieces = Game.getPieceCount(size);
			assertEquals(pieces, MapState.cellCount);
			// Cloned on the game thread, so the sort below never reorders the live deck.
			byte[] deck = GameDriver.call(() -> MapState.deck.clone());
			// The deck is longer than the piece count, and the slot after the last piece holds -1.
			assertEquals(-1, deck[pieces]);
			Arrays.sort(deck, 0, pieces);
			byte[] expected = new byte[pieces];
			for (int i = 0; i < pieces; i++)
			{
				expected[i] = (byte) i;
				assertNotNull(MapState.tileImages[i]);
			}
			assertArrayEquals(expected, Arrays.copyOf(deck, pieces));
			for (byte[] column : MapState.placed)
			{
				for (byte piece : column)
				{
					assertEquals(-1, piece);
				}
			}
			// Quit from the pause menu, back to the main menu.
			GameDriver.keys(GameDriver.RIGHT_SOFT);
			GameDriver.waitFor(() -> GameDriver.page() == 1);
			// One step up from Resume wraps to Quit, the last button of the pause menu.
			GameDriver.keys(GameDriver.UP, GameDriver.FIRE);
			GameDriver.waitFor(() -> GameDriver.page() == 0);
		}
	}
}
