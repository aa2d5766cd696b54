/*
 * Shows a block of text. layout wraps it to the parent view's width and sets the height to the
 * line count times the font height, and paint draws the cached lines.
 */
import javax.microedition.lcdui.Graphics;

public class TextWidget extends Widget
{
	private String text;
	private String[] lines;
	private byte align;
	private byte fontSize;
	/**
	 * Passed to paintTextLines as a width; it is taken from palette entry 12.
	 */
	private int maxWidth = SpriteResources.getPaletteColor(12);

	public TextWidget()
	{
	}

	public TextWidget(int msgID, byte flags)
	{
		this(msgID);
	}

	private TextWidget(int msgID)
	{
		this(msgID, 4, 1);
	}

	public TextWidget(int msgID, int align, int size)
	{
		this(StringTable.getString(msgID), align, size);
	}
	
	public TextWidget(String string)
	{
		this(string, 4);
	}

	public TextWidget(String str, int align)
	{
		this(str, align, 1);
	}

	private TextWidget(String str, int align, int size)
	{
		text = str;

		this.align = (byte)align;
		fontSize = (byte)size;
	}

	public final void layout()
	{
		lines = StringTable.wrap(text, SpriteResources.getFont(fontSize), parent.viewWidth);
		height = lines.length * SpriteResources.getFontHeight(fontSize);
	}
	
	public final void paint(Graphics g)
	{
		parent.paintTextLines(g, lines, fontSize, align, 0, maxWidth, 0);
	}
}
