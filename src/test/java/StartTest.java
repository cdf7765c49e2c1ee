/*
 * Starts a fresh sketch and checks what setup() leaves behind: a 1280×720 window in the grey
 * passed by RunningSketch, a playing song with a 1024-sample buffer, and an FFT of the same size
 * whose band width times 1024 equals the sample rate. It also checks for a set start time and 500
 * balls in two columns, plus 25 others.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {

	@Test
	void setupStartsTheSongItsFftAndTheBalls() throws Exception
	{
		musiq sketch = new RunningSketch(new musiq()).sketch;

		assertEquals(1280, sketch.width);
		assertEquals(720, sketch.height);
		assertEquals(0xff666666, sketch.sketchWindowColor());
		assertTrue(sketch.jingle.isPlaying());
		assertEquals(1024, sketch.jingle.bufferSize());
		assertEquals(1024, sketch.fft.timeSize());
		assertEquals(sketch.jingle.sampleRate(), sketch.fft.getBandWidth() * 1024, 0.01f);
		assertTrue(sketch.starttime > 0);

		assertEquals(500, sketch.balls.length);
		for (int i = 0; i < 500; i++) {
			// The first 250 balls lie in x from 16 to 65, the rest in the 50 px strip that ends 15
			// px from the right edge.
			float left = i < 250 ? 15 : sketch.width - 65;
			assertTrue(sketch.balls[i].ax >= left + 1 && sketch.balls[i].ax < left + 50, "ball " + i + " at x " + sketch.balls[i].ax);
		}
		assertEquals(25, sketch.balls2.length);
	}
}
