import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GalleryTest
{
	/**
	 * With no picture finished the gallery says so; with two finished it lists exactly
	 * those two, and stepping right shows the next one's preview, then wraps to the first.
	 */
	@Test
	public void galleryListsTheFinishedPicturesAndStepsThroughTheirPreviews() throws Exception
	{
		GameDriver.startToMenu(false);
		// Gallery, the second entry of the main menu.
		GameDriver.keys(GameDriver.DOWN, GameDriver.FIRE);
		GameDriver.waitFor(() -> GameDriver.page() == 12);
		// Only one item, the text of string 89.
		assertEquals(1, (int) GameDriver.call(() -> HG.currentScreen().getItemCount()));
		assertEquals(StringTable.getString(89), GameDriver.text(0));
		GameDriver.keys(GameDriver.RIGHT_SOFT);
		GameDriver.waitFor(() -> GameDriver.page() == 0);

		// Two pictures finished.
		GameDriver.run(() -> HG.writeSave(9, 2));
		// The main menu's cursor is still on Gallery.
		GameDriver.keys(GameDriver.FIRE);
		GameDriver.waitFor(() -> GameDriver.page() == 12);
		OptionList list = GameDriver.call(() -> (OptionList) HG.currentScreen().getItem(0));
		// A finished count of 2 lists pictures 0 and 1.
		assertArrayEquals(new int[] { 0, 1 }, list.options);
		assertPreview(list, 0);
		GameDriver.keys(GameDriver.RIGHT);
		assertPreview(list, 1);
		GameDriver.keys(GameDriver.RIGHT);
		assertPreview(list, 0);
	}

	/**
	 * Waits for the list to load the picture, then compares the preview with the picture itself.
	 */
	private static void assertPreview(OptionList list, int picture) throws Exception
	{
		// busy is checked together with selectedValue, so the preview is never compared while it
		// loads.
		GameDriver.waitFor(() -> !list.busy && OptionList.selectedValue == picture);
		// "/p0" + picture only names pictures 0 to 9.
		assertArrayEquals(pixels(Image.createImage("/p0" + picture)), pixels(MapState.background));
	}

	private static int[] pixels(Image image)
	{
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return pixels;
	}
}
