import javax.microedition.lcdui.Display;

import net.rim.device.api.system.Application;

public final class Browser {
	private static boolean vibrating = false;
	public static String errorText = "";

	public static final void reset() {
		HG.readSave(7);
	}

	/**
	 * durationMs is not used. Vibration lasts 300 ms, and only when settings byte 6 is nonzero.
	 */
	public static final boolean vibrate2(int durationMs) {
		boolean vibOK = false;
		if (HG.readSave(6) != 0) {
			vibOK = Display.getDisplay(HG.instance).vibrate(300);
		}
		return vibOK;
	}

	public static void showError(String text) {
		if (text != null && text.length() > 0) {
			vibrating = false;
			Browser.errorText = text;
			HG.instance.pauseApp();
			Application.getApplication().invokeLater(new PlatformLinkTask());
			HG.setPaused(true);
			// The game exits only if setVibrating(true) ran before this check.
			if (vibrating) {
				HG.handleCommand(4100, 0);
			}
		}
	}

	static boolean setVibrating(boolean value) {
		Browser.vibrating = value;
		return value;
	}
}
