import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;


import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class MoreGamesTest
{
	/**
	 * Written by whichever thread calls platformRequest and polled from the test thread, so it is
	 * volatile.
	 */
	private static volatile String requested;

	/**
	 * "More games" in the main menu opens the screen at the first entry of /mi; right steps
	 * to the second, fire opens its link through the platform request (the game pauses meanwhile,
	 * '0' goes on), and the right soft key closes the screen on the main menu.
	 */
	@Test
	public void fireOnTheSecondEntryRequestsItsLinkAndBackShowsTheMenu() throws Exception
	{
		GameDriver.startToMenu(false);
		// MIDlet.platformRequest ends in the host's MicroEmulator: the url is recorded there.
		MicroEmulator host = MIDletBridge.getMicroEmulator();
		// Every call but platformRequest goes on to the real host. In MIDP terms, FALSE means the
		// MIDlet need not exit before the request is served.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MoreGamesTest.class.getClassLoader(),
				new Class[] { MicroEmulator.class }, (proxy, method, args) -> {
					if (method.getName().equals("platformRequest"))
					{
						requested = (String) args[0];
						return Boolean.FALSE;
					}
					return method.invoke(host, args);
				}));
		// Five steps down from Play reach the sixth button of page 0, "More games".
		GameDriver.keys(GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE);
		assertTrue(Ui.isActive());
		GameDriver.keys(GameDriver.RIGHT);
		GameDriver.keys(GameDriver.FIRE);
		GameDriver.waitFor(() -> requested != null);
		assertEquals("http://games.invalid/colour-match", requested);
		Field paused = HG.class.getDeclaredField("paused");
		paused.setAccessible(true);
		assertTrue(paused.getBoolean(null));
		// '0' resumes the paused game first, so the right soft key reaches the screen.
		GameDriver.keys('0', GameDriver.RIGHT_SOFT);
		assertFalse(Ui.isActive());
		assertEquals(0, GameDriver.page());
	}
}
