/*
 * Base for items placed in a GameView. It holds the parent, visibility, enabled flag and height,
 * and gives do-nothing defaults for layout, paint, keys and activation.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Widgets are used by GameView to display content. 
 */
public class Widget
{
	protected GameView parent;

	protected boolean visible = false;

	boolean enabled = true;
	
	protected int height = 0;

	protected Widget() {}
	
	public final void setParent(GameView parent)
	{
		this.parent = parent;
	}
	
	public void layout()
	{
		
	}

	public final boolean getVisible()
	{
		return visible;
	}

	public final boolean isCurrent()
	{
		// Requires setParent first; compares identity with the parent's focused item.
		return this == parent.getFocusedItem();
	}

	public final void setHeight(int h)
	{
		this.height = h;
	}

	public final int getHeight()
	{
		return this.height;
	}

	public boolean handleKey(int keyCode)
	{
		return false;
	}
	
	public boolean activate()
	{
		return false;
	}

	public void paint(Graphics g)
	{
		
	}
}
