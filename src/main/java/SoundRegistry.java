import java.io.InputStream;

/**
 * The game's sound tracks, played through SoundPlayer. trackTable holds 11 ints a track, as
 * SoundPlayer's header describes; offset 3 is the track's music group (1 menus, 2 play, 0 none).
 */
public final class SoundRegistry
{
	public static int[] trackTable = new int[0];
	public static int entryCount = 0;

	private static SoundPlayer player;
	private static int current;

	/**
	 * Track 0 is the jingle after "sound on", 1 the menu music, 2 and 3 the play music and 4 to 9
	 * the effects. Every player is closed at the end of a load. No track sets a volume (offset 7
	 * is -1): the host's players have no VolumeControl, so bytes 4 and 5 only switch sound on and
	 * off (see playEntry).
	 */
	public static void loadEntries()
	{
		trackTable = new int[]
		{
			1, 0x30, 6, 0, 0, 0, 0, -1, 0, 0, 0,
			1, 0x10, 6, 1, 0, 0, 0, -1, 0, 0, 0,
			1, 0x10, 6, 2, 0, 0, 0, -1, 0, 0, 0,
			1, 0x10, 6, 2, 0, 0, 0, -1, 0, 0, 0,
			1, 0x20, 6, 0, 0, 0, 0, -1, 0, 0, 0,
			1, 0x20, 6, 0, 0, 0, 0, -1, 0, 0, 0,
			1, 0x20, 6, 0, 0, 0, 0, -1, 0, 0, 0,
			1, 0x20, 6, 0, 0, 0, 0, -1, 0, 0, 0,
			1, 0x20, 6, 0, 0, 0, 0, -1, 0, 0, 0,
			1, 0x20, 6, 0, 0, 0, 0, -1, 0, 0, 0,
		};
		// Eleven ints a track: 110 ints give 10 tracks.
		entryCount = trackTable.length / 11;
	}

	public static void openPlayer()
	{
		player = new SoundPlayer();
	}

	public static void releasePlayer()
	{
		player.closeAll();
	}

	public static InputStream openStream(int i)
	{
		return Rand.openResource("/sfx" + i + ".wav");
	}

	/**
	 * Music plays only while settings byte 4 is above 0 and effects while byte 5 is; a track with
	 * both flags plays while either is.
	 */
	public static void playEntry(int i)
	{
		int flags = trackTable[i * 11 + 1];
		// && binds tighter than ||: a music flag needs byte 4, an effect flag byte 5.
		if ((flags & 0x10) != 0 && HG.readSave(4) > 0 || (flags & 0x20) != 0 && HG.readSave(5) > 0)
		{
			player.realizePlayer(i);
			SoundPlayer.startPlayer(i);
		}
	}

	public static void stopEntry(int i)
	{
		player.stopPlayer(i);
	}

	public static void stopAll()
	{
		for (int i = 0; i < entryCount; i++)
			stopEntry(i);
	}

	/**
	 * Stops the music, so the effects gauge's preview is heard alone.
	 */
	public static void stop()
	{
		for (int i = 0; i < entryCount; i++)
		{
			// Only tracks with a music group stop; the group 0 tracks, the jingle and effects, go
			// on.
			if (trackTable[i * 11 + 3] != 0)
				stopEntry(i);
		}
	}

	public static void pauseAll()
	{
		SoundPlayer.prepareAll();
	}

	public static void resumeAll()
	{
		SoundPlayer.startAll();
	}

	/**
	 * When a track ends, the current group's music goes on (again).
	 */
	public static void handleFinished(int i)
	{
		// Any track of the current group may follow, the one just finished included.
		stopEntry(i);
		playRandomInGroup(current);
	}

	public static void setCurrent(int group)
	{
		current = group;
		playRandomInGroup(group);
	}

	public static int getCurrent()
	{
		return current;
	}

	/**
	 * Does nothing while a track of the group plays; otherwise stops the music and starts one of
	 * the group's tracks at random.
	 */
	public static void playRandomInGroup(int group)
	{
		// Group 0 (no group chosen yet) has no music.
		if (group == 0)
			return;
		int count = 0;
		for (int i = 0; i < entryCount; i++)
		{
			if (trackTable[i * 11 + 3] == group)
			{
				// A group track with 0 at offset 0 ends the call before anything is stopped.
				if (trackTable[i * 11] == 0)
					return;
				count++;
			}
		}
		// Whatever music plays, of any group, stops before the new track starts.
		stop();
		// The group needs at least one track: next(0) throws.
		int pick = Rand.next(count);
		for (int i = 0; i < entryCount; i++)
		{
			// pick counts down over the group's tracks, so only one plays: in group 2, pick 1
			// plays track 3.
			if (trackTable[i * 11 + 3] == group && pick-- == 0)
				playEntry(i);
		}
	}

	/**
	 * The volume gauges' preview.
	 */
	public static void play(int setting, int track)
	{
		SoundPlayer.handleVolumeChange(setting, track);
	}

	public static void resetPlayer()
	{
		SoundPlayer.refreshVolume();
	}
}
