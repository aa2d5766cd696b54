import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

public class RandTest
{
	@Test
	public void settingsBytesAreReadBackAfterARestart() throws Exception
	{
		GameDriver.start();
		GameDriver.run(() -> {
			HG.writeSave(7, 42);
			HG.writeSave(9, 2);
			HG.flushSave();
		});
		String settings = GameDriver.restart("settings").stream().filter(line -> line.startsWith("settings")).findFirst().get();
		assertEquals("settings [0, 1, 0, 0, 0, 0, 1, 42, -1, 2, 35]", settings);
	}

	@Test
	public void randomHelpersStayWithinTheirBounds()
	{
		boolean[] seen = new boolean[4];
		for (int i = 0; i < 1000; i++)
		{
			int n = Rand.next(3);
			int m = Rand.randomInt(2, 5);
			assertTrue(n >= 0 && n < 3);
			assertTrue(m >= 2 && m <= 5);
			seen[m - 2] = true;
		}
		assertArrayEquals(new boolean[] { true, true, true, true }, seen);
	}

	@Test
	public void sideBitsInterlockAndMixIntoTheirPosition()
	{
		// A neighbour's knob (1) faces a hole (0) and the other way round.
		assertEquals(0, Rand.getBit(1, 0x2));
		assertEquals(1, Rand.getBit(2, 0x2));
		assertEquals((byte) 0x0B, Rand.mixBits(1, 3, 0x03));
		assertEquals((byte) 0x01, Rand.mixBits(0, 1, 0x03));
	}

	@Test
	public void readRawDataFillsTheBuffersInTurn() throws Exception
	{
		InputStream in = Rand.openResource("/EN.lng");
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;)
		{
			all.write(b);
		}
		byte[] data = all.toByteArray();
		byte[] a = new byte[3], b = new byte[5], c = new byte[7];
		Rand.readRawData("/EN.lng", 0, a, b, c);
		assertArrayEquals(Arrays.copyOfRange(data, 0, 3), a);
		assertArrayEquals(Arrays.copyOfRange(data, 3, 8), b);
		assertArrayEquals(Arrays.copyOfRange(data, 8, 15), c);
	}
}
