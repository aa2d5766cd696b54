import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * The more-games screen over MoreGamesMenu, opened by command group 0x6000. It shows one entry at
 * a time: its name, its wrapped description and its icon. Left and right step between the
 * entries, fire opens the entry's link and the right soft key closes the screen.
 */
public final class Ui
{
	private static MoreGamesMenu menu;
	private static boolean active = false;

	/**
	 * Reads /mi and counts the entries, numbered from 1 for as long as their names exist.
	 */
	public static void init()
	{
		menu = new MoreGamesMenu();
		menu.props = new Hashtable();
		menu.loadProperties();
		menu.count = 0;
		// Entries must be numbered without gaps: the first missing name ends the count.
		while (menu.getProperty("moregames.game." + (menu.count + 1) + ".name") != null)
		{
			menu.count++;
		}
	}

	public static void reset()
	{
		active = false;
	}

	public static boolean isActive()
	{
		return active;
	}

	/**
	 * A description taller than its area waits scrollLimit ms, then scrolls up a pixel a frame
	 * until its last line shows.
	 */
	public static void update()
	{
		// scrollLimit falls 100 ms a frame. Scrolling stops once the text's overflow, lines times
		// font height minus the area's height, is scrolled: 10 lines of 12 pixels in a 90 pixel
		// area stop at 30.
		if (menu.lines != null && (menu.scrollLimit -= 100) < 0
				&& menu.scrollPos < menu.lines.length * SpriteResources.getFontHeight(1) - (menu.textY - textTop()))
		{
			menu.scrollPos++;
		}
	}

	/**
	 * The name on top, the description between the arrow columns down to textY, the icon in the
	 * row below it and the back mark over the right soft key.
	 */
	public static void paint(Graphics g)
	{
		int width = SpriteResources.screenWidth;
		int top = textTop();
		SpriteResources.fillScreen(g, SpriteResources.getPaletteColor(9));
		SpriteResources.drawText(g, width / 2, 2, menu.getProperty("moregames.game." + menu.gameIndex + ".name"), 1, 17, 1,
				SpriteResources.getPaletteColor(17), SpriteResources.getPaletteColor(18));
		if (menu.lines != null)
		{
			// Clipped to the description area, so scrolled lines cover neither the name nor the
			// icon.
			g.setClip(menu.itemWidth, top, menu.textWidth, menu.textY - top);
			for (int i = 0; i < menu.lines.length; i++)
			{
				SpriteResources.drawText(g, width / 2, top - menu.scrollPos + i * SpriteResources.getFontHeight(1), menu.lines[i], 1, 17, 1,
						SpriteResources.getPaletteColor(27), SpriteResources.getPaletteColor(28));
			}
			SpriteResources.resetClip(g);
		}
		if (menu.gameIcon != null)
		{
			// Anchor 3 is HCENTER | VCENTER: the icon's centre sits in the middle of the row below
			// the text.
			g.drawImage(menu.gameIcon, width / 2, menu.textY + menu.rowHeight / 2, 3);
		}
		int spriteWidth = SpriteResources.getSpriteWidth(5);
		// Arrows only when there is another entry to step to.
		if (menu.count > 1)
		{
			int x = (menu.itemWidth - spriteWidth) / 2;
			// Halfway down the description area, beside it on either side.
			int y = (top + menu.textY + SpriteResources.getSpriteHeight(5)) / 2;
			SpriteResources.drawSprite(g, x, y, 5, 6);
			SpriteResources.drawSprite(g, width - x - spriteWidth, y, 5, 7);
		}
		SpriteResources.drawSprite(g, width - spriteWidth - 1 - spriteWidth / 3, SpriteResources.screenHeight - 1, 5, 2);
	}

	/**
	 * Only fresh presses act: pressed is true for the repeats of a held key. Stepping wraps
	 * around.
	 */
	public static boolean handleKey(int key, boolean pressed)
	{
		if (pressed)
		{
			return false;
		}
		switch (key)
		{
			case 3:
				// Entries run from 1 to count: left from 1 wraps to count, right from count wraps
				// to 1.
				select(menu.gameIndex > 1 ? menu.gameIndex - 1 : menu.count);
				return true;
			case 4:
				select(menu.gameIndex < menu.count ? menu.gameIndex + 1 : 1);
				return true;
			case 6:
				menu.openLink(menu.gameIndex);
				return true;
			case 8:
				active = false;
				// The key that closed the screen must not act on the screen below.
				TileFlags.consumeHeldKeys();
				return true;
		}
		return false;
	}

	/**
	 * Opens the screen at the first entry; with no entries it stays closed. The group has this one
	 * command, so id and arg are not read.
	 */
	public static void show(int id, int arg)
	{
		// With no entries gameIndex is never set and the screen stays closed.
		if (menu.count > 0)
		{
			select(1);
			active = true;
			TileFlags.consumeHeldKeys();
		}
	}

	/**
	 * Greys out the more-games button, known by its title (string 6), when there are no entries.
	 */
	public static void prepareView(GameView view)
	{
		String title = StringTable.removeBars(StringTable.getString(6));
		for (int i = 0; i < view.getItemCount(); i++)
		{
			Widget item = view.getItem(i);
			if (item instanceof Button && title.equals(((Button) item).title))
			{
				// Set each time a view is prepared, so the button follows the entry count.
				item.enabled = menu.count > 0;
			}
		}
	}

	private static void select(int index)
	{
		menu.gameIndex = index;
		menu.layout();
	}

	private static int textTop()
	{
		// The description starts 4 pixels below one line of font 1, the name's line.
		return SpriteResources.getFontHeight(1) + 4;
	}
}
