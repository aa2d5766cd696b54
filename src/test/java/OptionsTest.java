import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class OptionsTest
{
	/**
	 * A switch and a gauge changed, then cancelled, leave the settings as they were; changed
	 * and kept, they survive a restart (and raising the effects volume turns the music off); a
	 * board colour chosen becomes the board's colour, and Cancel after it undoes the other changes
	 * but keeps the colour.
	 */
	@Test
	public void cancelRestoresKeepSurvivesARestartAndTheColourIsApplied() throws Exception
	{
		GameDriver.startToMenu(true);
		byte[] before = settings();
		// Slot 4 holds both the sound switch and the music volume, and slot 6 holds vibration.
		assertEquals(50, before[4]);
		assertEquals(1, before[6]);

		// Options, the fourth entry of the main menu: vibration off, music down a step, cancel.
		GameDriver.keys(GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE);
		GameDriver.waitFor(() -> GameDriver.page() == 3);
		// The focus starts on the sound switch: down to vibration, toggle it, down to the music
		// gauge, one step left.
		GameDriver.keys(GameDriver.DOWN, GameDriver.FIRE, GameDriver.DOWN, GameDriver.LEFT);
		assertEquals(0, HG.readSave(6));
		// The items write their slots at once, and one gauge step is 10, so 50 becomes 40.
		assertEquals(40, HG.readSave(4));
		GameDriver.keys(GameDriver.RIGHT_SOFT);
		GameDriver.waitFor(() -> GameDriver.page() == 0);
		assertArrayEquals(before, settings());

		// Again: vibration off, effects up a step, then OK.
		GameDriver.keys(GameDriver.FIRE);
		GameDriver.waitFor(() -> GameDriver.page() == 3);
		// Vibration off, then down two to the effects gauge: one step right takes it from 0 to 10.
		// Then down past the colour button to OK.
		GameDriver.keys(GameDriver.DOWN, GameDriver.FIRE, GameDriver.DOWN, GameDriver.DOWN, GameDriver.RIGHT, GameDriver.DOWN,
				GameDriver.DOWN, GameDriver.FIRE);
		GameDriver.waitFor(() -> GameDriver.page() == 0);
		byte[] kept = settings();
		assertEquals(0, kept[6]);
		assertEquals(10, kept[5]);
		assertEquals(0, kept[4]);
		List<String> restarted = GameDriver.restart("settings");
		assertTrue(restarted.toString(), restarted.contains("settings " + Arrays.toString(kept)));

		// Vibration on, then board colour: one step left wraps from the first colour (35) to the
		// last (47).
		assertEquals(35, Game.boardColor);
		GameDriver.keys(GameDriver.FIRE);
		GameDriver.waitFor(() -> GameDriver.page() == 3);
		// Vibration back on, then down past both gauges to the board colour button.
		GameDriver.keys(GameDriver.DOWN, GameDriver.FIRE, GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE);
		GameDriver.waitFor(() -> GameDriver.page() == 5);
		GameDriver.keys(GameDriver.LEFT);
		// A step on the colour page only moves its choice; the board takes it on FIRE.
		assertEquals(35, Game.boardColor);
		GameDriver.keys(GameDriver.FIRE);
		GameDriver.waitFor(() -> GameDriver.page() == 3);
		assertEquals(47, Game.boardColor);
		assertEquals(47, HG.readSave(10));

		// Cancel turns vibration off again and keeps the colour, also after a restart.
		GameDriver.keys(GameDriver.RIGHT_SOFT);
		GameDriver.waitFor(() -> GameDriver.page() == 0);
		// Cancel restored everything but slot 10, so vibration is 0 again, as in kept.
		kept[10] = 47;
		assertArrayEquals(kept, settings());
		assertEquals(47, Game.boardColor);
		restarted = GameDriver.restart("settings");
		assertTrue(restarted.toString(), restarted.contains("settings " + Arrays.toString(kept)));
	}

	private static byte[] settings()
	{
		return GameDriver.call(() -> {
			// Slots 0 to 10, the same span that Restarted prints.
			byte[] settings = new byte[11];
			for (int i = 0; i < settings.length; i++)
			{
				settings[i] = HG.readSave(i);
			}
			return settings;
		});
	}
}
