import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class ExitTest
{
	/**
	 * Exit in the main menu destroys the MIDlet: MicroEmulator (started without --quit) does
	 * not end the JVM but shows its launcher instead, HG is no longer started and its frame loop
	 * stops.
	 */
	@Test
	public void exitDestroysTheMidletAndStopsTheFrameLoop() throws Exception
	{
		GameDriver.startToMenu(false);
		// Up from Play wraps to Exit, the last item.
		GameDriver.keys(GameDriver.UP);
		ah canvas = (ah) Display.getDisplay(HG.instance).getCurrent();
		// A plain tap: after the exit nothing runs on the game's display any more.
		GameDriver.run(() -> {
			// Pressed directly rather than through keys, whose waits for frames would never return
			// after the exit.
			canvas.keyPressed(GameDriver.FIRE);
			canvas.keyReleased(GameDriver.FIRE);
		});
		GameDriver.waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
		Field started = HG.class.getDeclaredField("started");
		started.setAccessible(true);
		assertFalse(started.getBoolean(null));
		// elapsedMs unchanged over half a second shows that no frame ran.
		int elapsed = HG.elapsedMs;
		Thread.sleep(500);
		assertEquals(elapsed, HG.elapsedMs);
	}
}
