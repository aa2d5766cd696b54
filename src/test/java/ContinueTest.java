import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ContinueTest
{
	/**
	 * A game saved and quit, the game started again and continued from the main menu
	 * shows the same pieces on the same cells and in the deck.
	 */
	@Test
	public void aSavedGameContinuesAfterARestart() throws Exception
	{
		GameDriver.startToMenu(false);
		GameDriver.newGame(1);
		int piece = MapState.deck[MapState.deckPos];
		GameDriver.keys(GameDriver.FIRE, GameDriver.UP);
		GameDriver.moveCursorTo(piece % MapState.cols, piece / MapState.cols);
		GameDriver.keys(GameDriver.FIRE);
		// The piece lies on its own cell: piece 7 on 6 columns goes to column 1, row 1.
		assertEquals(piece, MapState.placed[piece % MapState.cols][piece / MapState.cols]);
		// Copied on the game's thread, in the form of the lines Restarted prints, so they can be
		// matched one by one.
		String[] saved = GameDriver.call(() -> {
			String[] lines = new String[MapState.cols + 1];
			for (int col = 0; col < MapState.cols; col++)
			{
				lines[col] = "column " + Arrays.toString(MapState.placed[col]);
			}
			lines[MapState.cols] = "deck " + Arrays.toString(MapState.deck);
			return lines;
		});
		// Back on the main menu (page 0) before the other JVM starts on the same stores.
		GameDriver.keys(GameDriver.RIGHT_SOFT, GameDriver.UP, GameDriver.UP, GameDriver.FIRE);
		assertEquals(0, GameDriver.page());

		List<String> restarted = GameDriver.restart("continue");
		assertTrue(restarted.toString(), restarted.contains("scene 4 picture 0 size 1"));
		for (String line : saved)
		{
			assertTrue(line, restarted.contains(line));
		}
	}
}
