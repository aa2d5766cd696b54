import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseMenuTest
{
	/**
	 * The pause menu in play resumes, shows the solution (every piece dealt home, no
	 * statistics), saves and quits, and quits without a save.
	 */
	@Test
	public void pauseMenuResumesShowsTheSolutionSavesAndQuits() throws Exception
	{
		GameDriver.startToMenu(false);
		GameDriver.newGame(0);
		GameDriver.keys(GameDriver.RIGHT_SOFT);
		// Page 1 is the pause menu, and its focus starts on Resume.
		assertEquals(1, GameDriver.page());
		GameDriver.keys(GameDriver.FIRE);
		// Page -1 means no page is shown: play goes on in the same scene.
		assertEquals(-1, GameDriver.page());
		assertEquals(3, HG.getLevel());

		// Down to Show solution; scene 7 is also the scene a win reaches.
		GameDriver.keys(GameDriver.RIGHT_SOFT, GameDriver.DOWN, GameDriver.FIRE);
		GameDriver.waitFor(() -> HG.getLevel() == 7);
		for (int piece = 0; piece < MapState.cellCount; piece++)
		{
			assertEquals(piece, MapState.placed[piece % MapState.cols][piece / MapState.cols]);
		}
		// The shown solution writes no statistics and unlocks no picture.
		assertFalse(SaveData.hasStoredData());
		assertEquals(0, HG.readSave(9));
		GameDriver.keys(GameDriver.LEFT_SOFT);
		// Page 18 is the picture list.
		assertEquals(18, GameDriver.page());

		// save and quit
		GameDriver.keys(GameDriver.RIGHT_SOFT);
		GameDriver.waitFor(() -> GameDriver.page() == 0);
		GameDriver.newGame(0);
		// Two steps up from Resume wrap to Save and quit.
		GameDriver.keys(GameDriver.RIGHT_SOFT, GameDriver.UP, GameDriver.UP, GameDriver.FIRE);
		assertEquals(0, GameDriver.page());
		assertTrue(SaveData.hasSettingsFile());

		// a new game drops the save; quit keeps none
		GameDriver.keys(GameDriver.FIRE, GameDriver.DOWN, GameDriver.FIRE);
		GameDriver.waitFor(() -> GameDriver.page() == 18 && MapState.background != null);
		// Play, New game, then a picture from page 18; page 19 asks for the number of pieces.
		GameDriver.keys(GameDriver.FIRE);
		GameDriver.waitFor(() -> GameDriver.page() == 19);
		GameDriver.keys(GameDriver.FIRE);
		GameDriver.waitForPlay();
		// One step up from Resume wraps to Quit.
		GameDriver.keys(GameDriver.RIGHT_SOFT, GameDriver.UP, GameDriver.FIRE);
		assertEquals(0, GameDriver.page());
		assertFalse(SaveData.hasSettingsFile());
	}
}
