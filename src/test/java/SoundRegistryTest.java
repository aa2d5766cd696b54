import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

import org.junit.Test;

public class SoundRegistryTest
{
	/**
	 * Sound follows the music volume: at volume 0 the play music stays off; above 0, choosing the play group
	 * starts one of its tracks (2 or 3).
	 */
	@Test
	public void playMusicStartsOnlyAboveVolumeZero() throws Exception
	{
		GameDriver.start();
		int[] table = SoundRegistry.trackTable;
		GameDriver.run(() -> {
			// Music volume 0 before the play group is chosen.
			HG.writeSave(4, 0);
			SoundRegistry.setCurrent(2);
		});
		// Neither track has started while the row heads are non-zero.
		assertTrue(table[2 * 11] != 0 && table[3 * 11] != 0);
		GameDriver.run(() -> {
			HG.writeSave(4, 50);
			SoundRegistry.setCurrent(2);
		});
		assertTrue(table[2 * 11] == 0 || table[3 * 11] == 0);
	}

	/**
	 * The test machine has no sound device: this silent one gives MicroEmulator the Clip its WAV
	 * players need. Installed by src/test/resources/META-INF/services/javax.sound.sampled.spi.MixerProvider.
	 */
	public static class Device extends MixerProvider
	{
		/**
		 * An anonymous subclass, since the Mixer.Info constructor is protected.
		 */
		private static final Mixer.Info INFO = new Mixer.Info("silent", "test", "no sound", "1")
		{
		};

		public Mixer.Info[] getMixerInfo()
		{
			return new Mixer.Info[] { INFO };
		}

		public Mixer getMixer(Mixer.Info info)
		{
			return (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class[] { Mixer.class }, (p, m, a) -> {
				switch (m.getName())
				{
					case "getMixerInfo":
						return INFO;
					case "isLineSupported":
						// Only Clip lines are claimed, so other line types are not served by this
						// mixer.
						return ((Line.Info) a[0]).getLineClass() == Clip.class;
					case "getLine":
						// Every Clip call does nothing and returns a zero value.
						return Proxy.newProxyInstance(Clip.class.getClassLoader(), new Class[] { Clip.class }, (q, n, b) -> none(n));
					default:
						return none(m);
				}
			});
		}

		/**
		 * A proxy returning null for a primitive return type throws NullPointerException, hence a
		 * zero for each such type.
		 */
		private static Object none(Method m)
		{
			Class<?> type = m.getReturnType();
			if (type == boolean.class)
				return false;
			if (type == int.class)
				return 0;
			if (type == long.class)
				return 0L;
			if (type == float.class)
				return 0f;
			return null;
		}
	}
}
