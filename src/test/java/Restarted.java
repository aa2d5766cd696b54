import java.io.File;
import java.util.Arrays;

/**
 * The game started again on the record stores of an earlier run, in a JVM of its own: prints the
 * settings bytes, the statistics and whether a saved game exists; with "continue" it then goes
 * on with the saved game from the main menu and prints its board and deck.
 */
public class Restarted
{
	public static void main(String[] args) throws Exception
	{
		GameDriver.start(new File(args[0]));
		System.out.println("settings " + Arrays.toString(GameDriver.settings()));
		System.out.println("stats " + SaveData.hasStoredData() + " " + SaveData.getFirstValue() + " " + SaveData.getSecondValue() + " "
				+ SaveData.getThirdValue());
		System.out.println("saved " + SaveData.hasSettingsFile());
		if (args[1].equals("continue"))
		{
			GameDriver.keys(GameDriver.FIRE);
			GameDriver.waitFor(() -> GameDriver.page() == 0);
			GameDriver.keys(GameDriver.FIRE);
			GameDriver.waitFor(() -> GameDriver.page() == 15);
			GameDriver.keys(GameDriver.FIRE);
			GameDriver.waitFor(() -> (HG.getLevel() == 3 || HG.getLevel() == 4) && MapState.tilesLoaded);
			System.out.println("scene " + HG.getLevel() + " picture " + MapState.level + " size " + MapState.selectedIndex);
			for (String line : GameDriver.board())
			{
				System.out.println(line);
			}
		}
		System.exit(0);
	}
}
