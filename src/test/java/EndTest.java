/*
 * Runs the sketch to the end of its show and checks that it ends itself through exitActual, which
 * is overridden here to release a latch instead of ending the JVM. After jumping to 209.8 s, it
 * waits for that call and then checks that frameCount and the player's mix samples both stop
 * changing.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class EndTest {

	@Test
	void showEndsAfter209Point7SecondsThroughItsOwnTeardown() throws Exception
	{
		CountDownLatch exited = new CountDownLatch(1);
		RunningSketch run = new RunningSketch(new musiq() {
			@Override
			public void exitActual()
			{
				exited.countDown(); // Processing would end the JVM here
			}
		});
		musiq sketch = run.sketch;
		float[] sound = sketch.jingle.mix.toArray();
		Thread.sleep(200);
		// Two mix snapshots taken 200 ms apart differ only while sound is flowing; the final check
		// expects them to be equal.
		assertFalse(Arrays.equals(sound, sketch.jingle.mix.toArray()), "the song plays");

		run.showAt(209.8f);
		assertTrue(exited.await(30, TimeUnit.SECONDS));
		int frames = sketch.frameCount;
		Thread.sleep(200); // the player's output ends the buffer it was sending
		sound = sketch.jingle.mix.toArray();
		Thread.sleep(200);
		assertEquals(frames, sketch.frameCount, "the draw loop has stopped");
		assertArrayEquals(sound, sketch.jingle.mix.toArray(), "the closed player sends no more sound");
	}
}
