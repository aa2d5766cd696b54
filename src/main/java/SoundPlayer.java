/*
 * Plays the game's sounds through javax.microedition.media, one Player per track, indexed into
 * SoundRegistry's flat trackTable of 11 ints per track. Slot 0 holds play status (0 after start, 1
 * after stop, 3 when stopped for later resume), slot 1 flags, slot 2 the format code, slot 7 the
 * settings byte used as volume or -1, and slot 9 the close rule. Players are created lazily,
 * started with a volume taken from the settings, and report end of media back to SoundRegistry.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {
	/**
	 * The same array object as SoundRegistry.trackTable, so status writes here are seen there.
	 */
	private static int[] trackTable = null;
	private static Player[] player = null;

	public SoundPlayer() {
		trackTable = SoundRegistry.trackTable;
		// One player slot per 11-int row; a table of 33 ints gives 3 slots.
		player = new Player[trackTable.length / 11];
	}
	
	public final void realizePlayer(int trackIdx) {
		try {
			int baseOffset = trackIdx * 11;
			int flags = trackTable[baseOffset + 1];
			Player player_ = player[trackIdx];
			if (player_ != null) {
			} else {
				// Flags of -1 mark a track with no player; an existing player is reused as it is.
				if (flags != -1) {
					String type = null;
					switch (trackTable[baseOffset + 2]) {
						case 1: // MIDI
							type = "audio/midi";
							break;
						case 2: // AMR
							type = "audio/amr";
							break;
						case 4: // MMF
							type = "audio/mmf";
							break;
						case 6: // WAV
							type = "audio/x-wav";
							break;
						case 7: // MP3
							type = "audio/mpeg";
							break;
						case 0:
						case 3:
						case 5:
						// Codes 0, 3 and 5, and any unknown code, pass a null content type to
						// Manager.createPlayer.
						default:
							break;
					}
					player[trackIdx] = Manager.createPlayer(SoundRegistry.openStream(trackIdx), type);
					player_ = player[trackIdx];
					if (player_ != null) {
						// Realize and prefetch failures are ignored separately, so the listener is
						// still attached for end-of-media events.
						try {
							player_.realize();
						} catch (Throwable th) {
						}
						try {
							player_.prefetch();
						} catch (Throwable th) {
						}
						player_.addPlayerListener(this);
					}
				}
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	public static void startPlayer(int trackIdx) {
		try {
			Player player_ = player[trackIdx];
			int state = 0;
			if (player_ != null) {
				state = player_.getState();
			}
			if (player_ == null) {
			} else {
				// Anything not yet prefetched is prefetched, and playback always rewinds to 0.
				if (state == Player.PREFETCHED || state == Player.CLOSED) {
				} else {
					player_.prefetch();
				}
				try {
					// Rewinds so each start plays from the beginning; a failed seek is ignored.
					player_.setMediaTime(0);
				} catch (Throwable th) {
				}
				int baseOffset = trackIdx * 11;
				int sndId = trackTable[baseOffset + 7];
				if (sndId != -1) {
					int volSnd;
					// When flag bits 0x10 and 0x20 are both set, the louder of settings 4 and 5 is
					// used (60 and 80 give 80); otherwise slot 7 names the settings byte.
					if ((trackTable[baseOffset + 1] & 0x30) == 48) {
						volSnd = Math.max(HG.readSave(4), HG.readSave(5));
					} else {
						volSnd = HG.readSave(trackTable[baseOffset + 7]);
					}
					VolumeControl volControl = (VolumeControl)player_.getControl("VolumeControl");
					volControl.setLevel(volSnd);
				}
				player_.start();
				// Status 0 marks the track as playing for prepareAll, handleVolumeChange and
				// refreshVolume.
				trackTable[trackIdx * 11] = 0;
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	public final void stopPlayer(int trackIdx) {
		try {
			int baseOffset = trackIdx * 11;
			Player player_ = player[trackIdx];
			// Status 1 is written first, even when there is no player.
			trackTable[baseOffset] = 1;
			if (player_ != null && player_.getState() != Player.CLOSED) {
				if (player_.getState() == Player.STARTED) {
					try {
						player_.stop();
					} catch (Throwable th) {
					}
				}
				if (player_.getState() != Player.CLOSED) {
					player_.deallocate();
				}
				// Without flag bit 2 the player is closed and dropped, so the next realizePlayer
				// builds a new one; with that bit set, the deallocated player is kept.
				if ((trackTable[baseOffset + 1] & 2) == 0) {
					try {
						player_.removePlayerListener(this);
						if (player_.getState() == Player.PREFETCHED) {
							player_.deallocate();
						}
						if (player_.getState() == Player.REALIZED || player_.getState() == Player.UNREALIZED) {
							player_.close();
						}
						player[trackIdx] = null;
					} catch (Throwable th) {
					}
				}
			}
		} catch (Throwable e) {
		}
	}

	public static void prepareAll() {
		for (int i = 0; i < SoundRegistry.entryCount; i++) {
			if (trackTable[i * 11] == 0) {
				SoundRegistry.stopEntry(i);
				// Written after stopEntry, so 3 is the value that remains; startAll later replays
				// exactly these tracks.
				trackTable[i * 11] = 3;
			}
		}
	}

	public static void startAll() {
		for (int i = 0; i < SoundRegistry.entryCount; ++i) {
			if (trackTable[i * 11] == 3) {
				SoundRegistry.playEntry(i);
			}
		}
	}

	public final void playerUpdate(Player updatedPlayer, String event, Object eventData) {
		try {
			int trackIdx = -1;
			// Finds the track by identity among the first entryCount players; events from other
			// players, and any event but end of media, are ignored.
			for (int i = 0; i < SoundRegistry.entryCount; i++) {
				if (player[i] == updatedPlayer) {
					trackIdx = i;
					break;
				}
			}
			if (trackIdx == -1) {
			} else if (event.equals(PlayerListener.END_OF_MEDIA)) {
				SoundRegistry.handleFinished(trackIdx);
			}
		} catch (Throwable e) {
		}
	}

	public static void handleVolumeChange(int setting, int trackIdx) {
		int sndId = -1;
		int sndVol;
		// For setting 4, the first playing track with flag bit 0x10 has its volume reset from its
		// settings byte; if none is playing, or for any other setting, trackIdx is played instead.
		if (setting == 4) {
			for (int i = 0; i < player.length; ++i) {
				if (trackTable[i * 11] == 0 && (trackTable[i * 11 + 1] & 16) != 0) {
					sndId = i;
					break;
				}
			}
			if (sndId != -1) {
				int base = sndId * 11;
				sndVol = trackTable[base + 7];
				VolumeControl volControl;
				if (sndVol != -1) {
					volControl = (VolumeControl)player[sndId].getControl("VolumeControl");
					volControl.setLevel(HG.readSave(trackTable[base + 7]));
				}
			} else {
				SoundRegistry.playEntry(trackIdx);
			}
		} else {
			SoundRegistry.playEntry(trackIdx);
		}
	}

	public final void closeAll() {
		for (int a = 0; a < player.length; a++) {
			int baseOffset = a * 11;
			// Slot 9 decides: 0 closes and drops the player, 1 makes sure one is realized, and any
			// other value leaves it alone.
			if (trackTable[baseOffset + 9] == 0) {
				if (player[a] != null) {
					player[a].close();
				}
				player[a] = null;
			} else if (trackTable[baseOffset + 9] == 1) {
				if (player[a] == null) {
					realizePlayer(a);
				}
			}
		}
	}

	public static void refreshVolume() {
		// Nothing changes while settings byte 4 is 0 or less. Otherwise the playing 0x10 track
		// gets its volume refreshed, and a random track of the current group is played.
		if (HG.readSave(4) <= 0) {
			return;
		}
		int index = -1;
		for (int i = 0; i < player.length; i++) {
			if (trackTable[i * 11] == 0 && (trackTable[i * 11 + 1] & 16) != 0) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			int base = index * 11;
			if (trackTable[base + 7] != -1) {
				VolumeControl volControl = (VolumeControl)player[index].getControl("VolumeControl");
				volControl.setLevel(HG.readSave(trackTable[base + 7]));
			}
		}
		SoundRegistry.playRandomInGroup(SoundRegistry.getCurrent());
	}
}
