import javax.microedition.lcdui.Image;

/**
 * A picture that pieces are cut from.
 */
public abstract class TileProvider
{
	/**
	 * Returns the w by h area at (x, y), cut out with mask.
	 */
	public abstract Image cropMasked(int x, int y, int w, int h, byte[] mask);
}
