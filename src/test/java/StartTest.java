import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
	/**
	 * Splash and loading, the sound question, then the main menu. The canvas's keys reach
	 * the page: the arrows move its focus.
	 */
	@Test
	public void startsWithTheSoundQuestionThenTheMainMenu() throws Exception
	{
		GameDriver.start();
		assertTrue(HG.ready);
		// Page 2 is the sound question.
		assertEquals(2, GameDriver.page());
		Widget yes = HG.currentScreen().getFocusedItem();
		GameDriver.keys(GameDriver.DOWN);
		// The items are the text, the space, Yes and No, so Yes is item 2 and No is item 3.
		assertEquals(HG.currentScreen().getItem(3), HG.currentScreen().getFocusedItem());
		GameDriver.keys(GameDriver.UP);
		assertEquals(yes, HG.currentScreen().getFocusedItem());
		GameDriver.keys(GameDriver.FIRE);
		GameDriver.waitFor(() -> GameDriver.page() == 0);
		// Yes leaves the music volume at the switch's 50.
		assertEquals(50, HG.readSave(4));
	}
}
