public final class SoundRegistry
{
	public static int[] trackTable = new int[0];
	public static int entryCount = 0;
	public static void loadEntries() {}
	public static void openPlayer() {}
	public static void releasePlayer() {}
	public static java.io.InputStream openStream(int i) { return null; }
	public static void playEntry(int i) {}
	public static void stopEntry(int i) {}
	public static void stopAll() {}
	public static void pauseAll() {}
	public static void resumeAll() {}
	public static void handleFinished(int i) {}
	public static void setCurrent(int g) {}
	public static int getCurrent() { return 0; }
	public static void playRandomInGroup(int g) {}
	public static void play(int setting, int track) {}
	public static void stop() {}
	public static void resetPlayer() {}
}
