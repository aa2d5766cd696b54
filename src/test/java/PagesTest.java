import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class PagesTest
{
	@BeforeClass
	public static void startGame() throws Exception
	{
		GameDriver.start();
	}

	/**
	 * The resources the code reads: every page of /mt loads into a GameView and lays out, and every
	 * string id of the pages' title, button, switch and text records and of the code is text.
	 */
	@Test
	public void everyPageLoadsAndEveryStringIdUsedIsText() throws Exception
	{
		Field pageData = GameView.class.getDeclaredField("pageData");
		pageData.setAccessible(true);
		Field laidOut = GameView.class.getDeclaredField("laidOut");
		laidOut.setAccessible(true);
		// One byte array per page, in page-id order.
		byte[][] pages = (byte[][]) pageData.get(null);
		List<Integer> ids = new ArrayList<Integer>();
		for (int page = 0; page < pages.length; page++)
		{
			// As GameView.loadPageTable keeps them: mode, count, then each record's type, length
			// and int fields. Types 1 (title), 2 and 3 (soft keys) make no item.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(pages[page]));
			// The mode byte.
			in.readByte();
			int items = 0;
			for (int records = in.readByte(); records > 0; records--)
			{
				int type = in.readByte();
				// The length byte counts the type, the length byte and one more besides the ints.
				// A button {101, text, command, 0, 0} carries length 7 and four ints.
				int[] fields = new int[in.readByte() - 3];
				for (int i = 0; i < fields.length; i++)
				{
					fields[i] = in.readInt();
				}
				// Titles, buttons, switches and texts all carry a string id as their first field.
				if (type == 1 || type == 101 || type == 104 || type == 111)
				{
					ids.add(fields[0]);
				}
				// Types 1 to 3 are the title and the soft keys.
				if (type > 3)
				{
					items++;
				}
			}
			// Page 4 is the exit: its command ends the game (ExitTest). The pages' commands may add
			// items of their own.
			if (page != 4)
			{
				int id = page;
				GameView view = GameDriver.call(() -> new GameView(id));
				// Compared with >= because a page's commands may add items of their own.
				assertTrue("page " + page, laidOut.getBoolean(view) && view.getItemCount() >= items);
			}
		}
		// Ids the code uses directly; every one of them has text in tools/Resources.java.
		for (int id : new int[] { 27, 56, 65, 81, 89, 90, 91, 92, 98, 100, 104, 105 })
		{
			ids.add(id);
		}
		// Every key in every group of the table is also a string id.
		for (int[] keys : Tables.groupTable)
		{
			for (int id : keys)
			{
				ids.add(id);
			}
		}
		for (int id : ids)
		{
			String text = StringTable.getString(id);
			assertTrue("string " + id, text != null && text.length() > 0);
		}
	}

	/**
	 * A page with five pages in its history, pushed as the game pushes them, answers hasHistoryEntry
	 * for a page there and for one that is not.
	 */
	@Test
	public void hasHistoryEntryLooksThroughFivePages() throws Exception
	{
		GameView view = GameDriver.call(() -> {
			GameView pages = new GameView();
			// Page 0, pushed first, lies deepest of the five history entries, so the lookup has to
			// reach the end.
			for (int page : new int[] { 0, 9, 13, 15, 3, 5 })
			{
				pages.pushPage(page, -1);
			}
			return pages;
		});
		assertTrue(GameDriver.call(() -> view.hasHistoryEntry(0)));
		assertFalse(GameDriver.call(() -> view.hasHistoryEntry(1)));
	}

	/**
	 * A page with no items, as loadPage gives for page -1, takes the up, down and select keys
	 * without handling them.
	 */
	@Test
	public void aPageWithNoItemsTakesKeys() throws Exception
	{
		GameView view = GameDriver.call(() -> new GameView(-1));
		// With no item to focus, each of these keys must come back unhandled rather than fail.
		for (int key : new int[] { 2, 5, 6 })
		{
			assertFalse(GameDriver.call(() -> view.handleKey(key, false, false)));
		}
	}

	/**
	 * Stripes asked for at (8, 8), 16 by 16, are drawn inside that square only; a gauge with no
	 * setting behind it (a negative kind) paints its own value, which a step right changes.
	 */
	@Test
	public void stripesStayInTheirSquareAndAGaugeWithoutASettingPaintsItsValue() throws Exception
	{
		int[] stripes = GameDriver.call(() -> {
			Image image = Image.createImage(32, 32);
			Graphics graphics = image.getGraphics();
			// A new mutable MIDP image is white, so any black pixel was drawn by drawStripes.
			graphics.setColor(0);
			SpriteResources.drawStripes(graphics, 8, 8, 16, 16);
			return pixels(image);
		});
		int drawn = 0;
		for (int i = 0; i < stripes.length; i++)
		{
			int x = i % 32, y = i / 32;
			boolean black = (stripes[i] & 0xffffff) == 0;
			// Column and row 24 are allowed, because MIDP outlines cover width + 1 pixels.
			if (x < 8 || x > 24 || y < 8 || y > 24)
			{
				assertFalse("pixel " + x + ", " + y, black);
			}
			drawn += black ? 1 : 0;
		}
		assertNotEquals(0, drawn);

		int[][] gauges = GameDriver.call(() -> {
			GameView view = new GameView(-1);
			int[][] painted = new int[2][];
			for (int steps = 0; steps < 2; steps++)
			{
				// Kind -1, with min 0, max 100, value 0 and step 10, the same fields as gauge() in
				// tools/Resources.java.
				GaugeItem gauge = new GaugeItem((byte) -1, 0, 100, 0, 10);
				gauge.setParent(view);
				gauge.layout();
				if (steps > 0)
				{
					// One step right: 0 becomes 10.
					gauge.handleKey(4);
				}
				Image image = Image.createImage(SpriteResources.screenWidth, SpriteResources.screenHeight);
				// Set by hand, since no page paint has set the clip and width here.
				GameView.clipX = 0;
				GameView.clipY = 0;
				GameView.itemWidth = SpriteResources.screenWidth;
				gauge.paint(image.getGraphics());
				painted[steps] = pixels(image);
			}
			return painted;
		});
		assertFalse(Arrays.equals(gauges[0], gauges[1]));
	}

	private static int[] pixels(Image image)
	{
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return rgb;
	}
}
