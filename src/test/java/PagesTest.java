import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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
		byte[][] pages = (byte[][]) pageData.get(null);
		List<Integer> ids = new ArrayList<Integer>();
		for (int page = 0; page < pages.length; page++)
		{
			// As GameView.loadPageTable keeps them: mode, count, then each record's type, length
			// and int fields. Types 1 (title), 2 and 3 (soft keys) make no item.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(pages[page]));
			in.readByte();
			int items = 0;
			for (int records = in.readByte(); records > 0; records--)
			{
				int type = in.readByte();
				int[] fields = new int[in.readByte() - 3];
				for (int i = 0; i < fields.length; i++)
				{
					fields[i] = in.readInt();
				}
				if (type == 1 || type == 101 || type == 104 || type == 111)
				{
					ids.add(fields[0]);
				}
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
				assertTrue("page " + page, laidOut.getBoolean(view) && view.getItemCount() >= items);
			}
		}
		for (int id : new int[] { 27, 56, 65, 81, 89, 90, 91, 92, 98, 100, 104, 105 })
		{
			ids.add(id);
		}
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
			for (int page : new int[] { 0, 9, 13, 15, 3, 5 })
			{
				pages.pushPage(page, -1);
			}
			return pages;
		});
		assertTrue(GameDriver.call(() -> view.hasHistoryEntry(0)));
		assertFalse(GameDriver.call(() -> view.hasHistoryEntry(1)));
	}
}
