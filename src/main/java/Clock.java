import javax.microedition.lcdui.Graphics;

/**
 * The time spent on the current puzzle, advanced 100 ms a frame while it is played.
 */
public final class Clock
{
	public static int time = 0;

	public static void setTime(int t)
	{
		time = t;
	}

	public static int elapsed()
	{
		return time;
	}

	/**
	 * Draws the time as m:ss in the top right corner.
	 */
	public static void paint(Graphics g)
	{
		// Whole seconds only: the milliseconds are dropped.
		int seconds = time / 1000;
		// Seconds under ten get a leading zero, so 65000 ms shows as 1:05.
		String text = seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
		SpriteResources.drawText(g, SpriteResources.screenWidth - 2, 1, text, 1, 24, 1,
				SpriteResources.getPaletteColor(27), SpriteResources.getPaletteColor(28));
	}
}
