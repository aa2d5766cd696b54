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
		// args[0] is the record store folder of the earlier run, and args[1] is "settings" or
		// "continue".
		GameDriver.start(new File(args[0]));
		byte[] settings = new byte[11];
		for (int i = 0; i < settings.length; i++)
		{
			settings[i] = HG.readSave(i);
		}
		// Tests match these lines as whole strings, so changing their format breaks OptionsTest
		// and StatisticsTest.
		System.out.println("settings " + Arrays.toString(settings));
		System.out.println("stats " + SaveData.hasStoredData() + " " + SaveData.getFirstValue() + " " + SaveData.getSecondValue() + " "
				+ SaveData.getThirdValue());
		System.out.println("saved " + SaveData.hasSettingsFile());
		if (args[1].equals("continue"))
		{
			// Yes to the sound question, then Play opens page 15, whose first button is Continue.
			GameDriver.keys(GameDriver.FIRE);
			GameDriver.waitFor(() -> GameDriver.page() == 0);
			GameDriver.keys(GameDriver.FIRE);
			GameDriver.waitFor(() -> GameDriver.page() == 15);
			GameDriver.keys(GameDriver.FIRE);
			GameDriver.waitFor(() -> (HG.getLevel() == 3 || HG.getLevel() == 4) && MapState.tilesLoaded);
			System.out.println("scene " + HG.getLevel() + " picture " + MapState.level + " size " + MapState.selectedIndex);
			for (byte[] column : MapState.placed)
			{
				System.out.println("column " + Arrays.toString(column));
			}
			System.out.println("deck " + Arrays.toString(MapState.deck));
		}
		// Ends the JVM even while game threads are still running.
		System.exit(0);
	}
}
