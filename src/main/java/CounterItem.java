/**
 * The widget of page record 108. No page of the game uses it.
 */
public final class CounterItem extends Widget
{
	/**
	 * The constructor reads none of its arguments and keeps nothing.
	 */
	public CounterItem(int id, int extra, int x)
	{
	}
}
