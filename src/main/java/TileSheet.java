import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Tile sheet image loaded from a "/pNN" resource and kept as raw pixel data.
 */
public final class TileSheet extends TileProvider
{
	private int[] pixels;
	private int width;

	public TileSheet(int num)
	{
		try
		{
			InputStream is;
			Image img;

			is = Rand.openResource("/p" + (num < 10 ? "0" : "") + num);
			img = Image.createImage(is);
			is.close();

			pixels = SpriteResources.getImagePixels(img);
			width = img.getWidth();
		}
		catch (IOException e)
		{
			// On failure pixels stays null and later crops will throw.
			e.printStackTrace();
		}
	}

	/**
	 * Creates an image from the w x h region of the sheet at (x, y). Pixels
	 * whose byte in the mask is non-zero become fully transparent.
	 */
	public final Image cropMasked(int x, int y, int w, int h, byte[] mask)
	{
		// The mask is read row-major with w bytes per row and must hold at least w*h entries. The
		// region must lie inside the sheet.
		int n = 0, p = 0;

		int[] rgb = new int[w * h];

		for (int i = 0; i < h; i++)
		{
			for (int m = 0; m < w; m++)
			{
				if ((mask[m + (i * w)]) != 0)
					rgb[n] = 0;
				else
					rgb[n] = (pixels[x + m + ((y + i) * this.width)]);
				n++;
			}
		}

		return Image.createRGBImage(rgb, w, h, true);
	}
}
