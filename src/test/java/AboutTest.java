import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AboutTest
{
	/**
	 * About, opened from the main menu, shows the year, the game's name, the MIDlet-Version
	 * of Game.jad and, after a space, the tag line.
	 */
	@Test
	public void aboutShowsTheYearTheJadVersionAndTheTagLine() throws Exception
	{
		// Read from Game.jad, so the test follows whatever MIDlet-Version the jad holds.
		String version = Files.readAllLines(Paths.get("Game.jad")).stream().filter(line -> line.startsWith("MIDlet-Version:"))
				.findFirst().get().substring("MIDlet-Version:".length()).trim();
		GameDriver.startToMenu(false);
		// Four downs from Play reach About, the fifth entry of the main menu.
		GameDriver.keys(GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE);
		GameDriver.waitFor(() -> GameDriver.page() == 9);
		List<Object> shown = new ArrayList<Object>();
		for (int i = 0; i < HG.currentScreen().getItemCount(); i++)
		{
			Widget item = HG.currentScreen().getItem(i);
			// Items without text are compared by class name, such as the SpaceItem.
			shown.add(item instanceof TextWidget ? GameDriver.text(i) : item.getClass().getName());
		}
		assertEquals(Arrays.asList("(c) 2010", "Jigsaw Puzzle", "Version", version, "SpaceItem", "Put the pieces together."), shown);
	}
}
