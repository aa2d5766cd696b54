/*
 * Connects the game to device services: reset only makes sure the settings record is loaded,
 * vibrate buzzes for 300 ms when settings byte 6 is nonzero, and openUrl pauses the game and
 * queues a PlatformLinkTask on the event thread, leaving the address in Browser.url for it.
 */
import javax.microedition.lcdui.Display;

import net.rim.device.api.system.Application;

public final class Browser {
	private static boolean requestAccepted = false;
	public static String url = "";

	public static final void reset() {
		HG.readSave(7);
	}

	public static final boolean vibrate(int durationMs) {
		boolean vibOK = false;
		if (HG.readSave(6) != 0) {
			vibOK = Display.getDisplay(HG.instance).vibrate(300);
		}
		return vibOK;
	}

	public static void openUrl(String url) {
		if (url != null && url.length() > 0) {
			requestAccepted = false;
			Browser.url = url;
			HG.instance.pauseApp();
			Application.getApplication().invokeLater(new PlatformLinkTask());
			HG.setPaused(true);
			// The game exits only if the request was accepted before this check.
			if (requestAccepted) {
				HG.handleCommand(4100, 0);
			}
		}
	}

	static boolean setRequestAccepted(boolean value) {
		Browser.requestAccepted = value;
		return value;
	}
}
