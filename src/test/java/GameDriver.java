import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts the real game in MicroEmulator and plays it through its canvas, as a player would.
 * Record stores are files under a home folder of the test's own, so a second JVM (restart) finds
 * them again.
 */
final class GameDriver
{
	/**
	 * ah passes negative codes through unchanged, except -6 and -7, which become the soft keys.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static File home;

	/**
	 * Starts the game and answers nothing: returns on the first page after the splash.
	 */
	static void start() throws Exception
	{
		// One home per JVM: later starts reuse it, so record stores carry over between starts.
		if (home == null)
		{
			home = Files.createTempDirectory("game-home").toFile();
		}
		start(home);
	}

	static void start(File folder) throws Exception
	{
		home = folder;
		// Set before the emulator starts, as the record store files go under user.home.
		System.setProperty("user.home", folder.getPath());
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "--propertiesjad", "Game.jad", "HG" });
		// Page 2 is the sound question, the first page after the splash.
		waitFor(() -> HG.currentScreen() != null && HG.currentScreen().pageId == 2);
	}

	/**
	 * Starts the game and answers the sound question, which opens the main menu.
	 */
	static void startToMenu(boolean sound) throws Exception
	{
		start();
		// Fire answers yes; down then fire answers no. The 0 keeps the number of taps, and so the
		// waits, the same.
		keys(sound ? FIRE : DOWN, sound ? 0 : FIRE);
		waitFor(() -> page() == 0);
	}

	/**
	 * Waits until the deck is dealt and the fade into play has ended.
	 */
	static void waitForPlay() throws Exception
	{
		java.lang.reflect.Field state = HG.class.getDeclaredField("state");
		state.setAccessible(true);
		// state is private, hence the reflection; level 3 with the tiles loaded is also true
		// during the fade, which state 0 rules out.
		waitFor(() -> HG.getLevel() == 3 && MapState.tilesLoaded && state.getInt(null) == 0);
	}

	/**
	 * From the main menu: Play, the first picture, the grid size, then waits for the deal.
	 */
	static void newGame(int size) throws Exception
	{
		keys(FIRE);
		waitFor(() -> page() == 18 && MapState.background != null);
		keys(FIRE);
		waitFor(() -> page() == 19);
		// size downs move to grid size size, counted from 0.
		for (int i = 0; i < size; i++)
		{
			keys(DOWN);
		}
		keys(FIRE);
		waitForPlay();
	}

	/**
	 * Moves the board's cursor with the arrow keys.
	 */
	static void moveCursorTo(int col, int row)
	{
		// One key per loop, columns first, then rows; the cursor is read again on the game's
		// thread each time.
		for (int[] at; (at = call(() -> new int[] { MapState.cursorCol, MapState.cursorRow }))[0] != col || at[1] != row;)
		{
			keys(at[0] < col ? RIGHT : at[0] > col ? LEFT : at[1] < row ? DOWN : UP);
		}
	}

	/**
	 * Steps along the deck until the piece is the active card.
	 */
	static void moveDeckTo(int piece)
	{
		for (int[] at; (at = call(() -> new int[] { MapState.deckPos, indexOf(MapState.deck, piece) }))[0] != at[1];)
		{
			// One step per key towards the piece's place in the deck.
			keys(at[0] < at[1] ? RIGHT : LEFT);
		}
	}

	static int indexOf(byte[] deck, int piece)
	{
		for (int i = 0; i < deck.length; i++)
		{
			if (deck[i] == piece)
			{
				return i;
			}
		}
		return -1;
	}

	static int page()
	{
		return call(() -> HG.currentScreen() == null ? -1 : HG.currentScreen().pageId);
	}

	/**
	 * The text of the top page's item (TextWidget keeps it private).
	 */
	static String text(int index) throws Exception
	{
		java.lang.reflect.Field text = TextWidget.class.getDeclaredField("text");
		text.setAccessible(true);
		return (String) text.get(call(() -> HG.currentScreen().getItem(index)));
	}

	/**
	 * Runs on the game's own thread, between two frames.
	 */
	static <T> T call(Callable<T> task)
	{
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		CountDownLatch done = new CountDownLatch(1);
		// An exception is kept and rethrown, wrapped, on the calling thread.
		Display.getDisplay(HG.instance).callSerially(() -> {
			try
			{
				result.set(task.call());
			}
			catch (Exception e)
			{
				failure.set(e);
			}
			done.countDown();
		});
		try
		{
			// Blocks until the task has run; a display that serves no more calls blocks here
			// forever.
			done.await();
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
		if (failure.get() != null)
		{
			throw new RuntimeException(failure.get());
		}
		return result.get();
	}

	static void run(Runnable task)
	{
		call(() -> {
			task.run();
			return null;
		});
	}

	/**
	 * Taps each key on the canvas (0 stands for no key), two frames apart.
	 */
	static void keys(int... keyCodes)
	{
		ah canvas = (ah) Display.getDisplay(HG.instance).getCurrent();
		for (int keyCode : keyCodes)
		{
			if (keyCode != 0)
			{
				run(() -> {
					canvas.keyPressed(keyCode);
					canvas.keyReleased(keyCode);
				});
			}
			// Two frames after every tap, 0 included, so the game handles a key before the next
			// one comes.
			frames(2);
		}
	}

	/**
	 * The frame loop queues itself on the display, so each task queued there behind it waits for
	 * a frame; the game clock would stand still while the game is paused.
	 */
	static void frames(int count)
	{
		for (int i = 0; i < count; i++)
		{
			// An empty task returns once the frame queued ahead of it has run.
			run(() -> {
			});
		}
	}

	static void waitFor(Callable<Boolean> condition) throws RuntimeException
	{
		// Polls every 20 ms for up to 20 s; the condition runs on the test's thread unless it goes
		// through call.
		long end = System.currentTimeMillis() + 20000;
		try
		{
			while (!condition.call())
			{
				if (System.currentTimeMillis() > end)
				{
					throw new AssertionError("timed out");
				}
				Thread.sleep(20);
			}
		}
		catch (AssertionError | RuntimeException e)
		{
			// AssertionError and RuntimeException pass as they are; checked exceptions are
			// wrapped.
			throw e;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Starts the game again in a new JVM on the same record stores; what Restarted prints there
	 * comes back line by line.
	 */
	static List<String> restart(String check) throws Exception
	{
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
				"Restarted", home.getPath(), check).redirectErrorStream(true).start();
		List<String> lines = new ArrayList<String>();
		try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream())))
		{
			for (String line; (line = out.readLine()) != null;)
			{
				lines.add(line);
			}
		}
		// Waited for after the output is read to its end, so a full pipe cannot stall the child.
		process.waitFor();
		return lines;
	}
}
