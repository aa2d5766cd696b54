import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
	/**
	 * Job 1: splash and loading, the sound question, then the main menu.
	 */
	@Test
	public void startsWithTheSoundQuestionThenTheMainMenu() throws Exception
	{
		GameDriver.start();
		assertTrue(HG.ready);
		assertEquals(2, GameDriver.page());
		GameDriver.keys(GameDriver.FIRE);
		GameDriver.waitFor(() -> GameDriver.page() == 0);
		assertEquals(50, HG.readSave(4));
	}
}
