import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas, loaded by name in HG.startApp: full screen, painted by HG, its keys handed
 * to TileFlags.
 */
public final class ah extends Canvas
{
	private static final int MENU_KEY = 268566528;  // the device's menu key in Tables
	private static final int ESCAPE_KEY = 1769472;  // the escape key in Tables

	public ah()
	{
		setFullScreenMode(true);
	}

	protected void paint(Graphics g)
	{
		HG.paintScreen(g);
	}

	protected void keyPressed(int keyCode)
	{
		TileFlags.setKey(code(keyCode), action(keyCode), true);
	}

	protected void keyReleased(int keyCode)
	{
		TileFlags.setKey(code(keyCode), action(keyCode), false);
	}

	protected void hideNotify()
	{
		// Leaving the screen pauses the game.
		HG.setPaused(true);
	}

	protected void sizeChanged(int w, int h)
	{
		HG.setScreenSize(w, h);
	}

	/**
	 * Tables name a character key by its upper-case character << 16; the soft keys stand for the
	 * device's menu and escape keys. MicroEmulator reports the keyboard's Escape key, like the
	 * other keys its phone lacks, as 0.
	 */
	private static int code(int keyCode)
	{
		if (keyCode > 0)
		{
			// Upper-cased so 'a' and 'A' give one code: 'a' (97) becomes 65 << 16 = 4259840.
			return Character.toUpperCase((char) keyCode) << 16;
		}
		switch (keyCode)
		{
			case -6:
				return MENU_KEY;
			case -7:
			case 0:
				return ESCAPE_KEY;
			default:
				// Other negative codes, the arrows and fire, pass through unchanged.
				return keyCode;
		}
	}

	private int action(int keyCode)
	{
		try
		{
			// getGameAction throws IllegalArgumentException for a code that is no key; 0 then
			// means no game action.
			return getGameAction(keyCode);
		}
		catch (IllegalArgumentException e)
		{
			return 0;
		}
	}
}
