import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class PauseCodeTest
{
	/**
	 * '0' pauses and the help text names '0' as the key that goes on; a wrong code typed
	 * there changes nothing; after pausing again S S Z X C C D R (the digits 44789953 that
	 * SceneController.checkCode takes) unlocks all pictures but the last two; '0' resumes.
	 */
	@Test
	public void zeroPausesWithHelpAndTheCodeUnlocksPictures() throws Exception
	{
		GameDriver.startToMenu(false);
		Field paused = HG.class.getDeclaredField("paused");
		paused.setAccessible(true);
		GameDriver.keys('0');
		assertTrue(paused.getBoolean(null));
		List<String> help = GameDriver.call(() -> {
			List<String> drawn = new ArrayList<String>();
			// Only the calls the pause screen makes are overridden; drawString records the text.
			HG.paintScreen(new Graphics()
			{
				public void drawString(String text, int x, int y, int anchor)
				{
					drawn.add(text);
				}

				public void setColor(int color)
				{
				}

				public void setFont(Font font)
				{
				}

				public void fillRect(int x, int y, int width, int height)
				{
				}
			});
			return drawn;
		});
		assertTrue(help.toString(), help.contains("Go on with 0"));

		// The last key is 'e' instead of 'r', so the digits are one off and nothing unlocks.
		GameDriver.keys('s', 's', 'z', 'x', 'c', 'c', 'd', 'e');
		assertEquals(0, HG.readSave(9));
		assertTrue(paused.getBoolean(null));
		// Resuming and pausing again starts a new code.
		GameDriver.keys('0', '0', 's', 's', 'z', 'x', 'c', 'c', 'd', 'r');
		// Slot 9 counts the unlocked pictures; the code unlocks all but the last two.
		assertEquals(Game.levelCount - 2, HG.readSave(9));
		GameDriver.keys('0');
		assertFalse(paused.getBoolean(null));
	}
}
