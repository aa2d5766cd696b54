import javax.microedition.lcdui.Graphics;
public final class Ui
{
	public static void init() {}
	public static void reset() {}
	public static boolean isActive() { return false; }
	public static void update() {}
	public static void paint(Graphics g) {}
	public static boolean handleKey(int key, boolean pressed) { return false; }
	public static void show(int id, int arg) {}
	public static void prepareView(GameView view) {}
}
