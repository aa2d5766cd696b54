import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class StatisticsTest
{
	/**
	 * Without statistics the page says so; the statistics of a win are shown (score,
	 * pictures solved, total time as m:ss) and survive a restart; the left soft key and the Yes of
	 * the question reset them to zero.
	 */
	@Test
	public void statisticsAreShownSurviveARestartAndAreResetToZero() throws Exception
	{
		GameDriver.startToMenu(false);
		// Statistics, the third entry of the main menu.
		GameDriver.keys(GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE);
		GameDriver.waitFor(() -> GameDriver.page() == 13);
		// Only the "no statistics" text is shown.
		assertEquals(1, (int) GameDriver.call(() -> HG.currentScreen().getItemCount()));
		assertEquals(StringTable.getString(65), GameDriver.text(0));
		GameDriver.keys(GameDriver.RIGHT_SOFT);
		GameDriver.waitFor(() -> GameDriver.page() == 0);

		// What a win writes (winning itself is another job's test).
		GameDriver.run(() -> {
			// Score, pictures solved, then total time in milliseconds: 125000 ms is 125 s, which
			// shows as 2:05.
			MapState.stats = new int[] { 57, 2, 125000 };
			SaveData.writeStore();
		});
		GameDriver.keys(GameDriver.FIRE);
		GameDriver.waitFor(() -> GameDriver.page() == 13);
		assertEquals("57", GameDriver.text(1));
		assertEquals("2", GameDriver.text(4));
		assertEquals("2:05", GameDriver.text(7));
		List<String> restarted = GameDriver.restart("settings");
		assertTrue(restarted.toString(), restarted.contains("stats true 57 2 125000"));

		// Reset: the left soft key asks, Yes (its first button) resets and shows the page again.
		GameDriver.keys(GameDriver.LEFT_SOFT);
		GameDriver.waitFor(() -> GameDriver.page() == 14);
		GameDriver.keys(GameDriver.FIRE);
		GameDriver.waitFor(() -> GameDriver.page() == 13);
		assertEquals("0", GameDriver.text(1));
		assertEquals("0", GameDriver.text(4));
		assertEquals("0:00", GameDriver.text(7));
		// The stored values are zero too, not just the page.
		assertEquals(0, (int) GameDriver.call(() -> SaveData.getFirstValue() + SaveData.getSecondValue() + SaveData.getThirdValue()));
	}
}
