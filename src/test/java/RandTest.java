import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RandTest
{
	@Test
	public void sideBitsInterlockAndMixIntoTheirPosition()
	{
		// A neighbour's knob (1) faces a hole (0) and the other way round.
		assertEquals(0, Rand.getBit(1, 0x2));
		// 0x2 has only bit 1 set, so bit 1 gives 0 and bit 2 gives 1: the facing side is the
		// inverse.
		assertEquals(1, Rand.getBit(2, 0x2));
		assertEquals((byte) 0x0B, Rand.mixBits(1, 3, 0x03));
		assertEquals((byte) 0x01, Rand.mixBits(0, 1, 0x03));
	}
}
