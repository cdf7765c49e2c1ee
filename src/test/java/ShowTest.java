/*
 * Drives one shared running sketch and reads its state through frames tasks, right after a draw(),
 * so each reading belongs to a single frame. The tests check the ring size, which balls move, the
 * bass impulse position and the key-press time print. Every test but the first moves the show time
 * with showAt, so the ring test is ordered first to catch the song while it plays.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.function.DoubleUnaryOperator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import processing.event.KeyEvent;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ShowTest {

	static RunningSketch run;
	static musiq sketch;

	@BeforeAll
	static void start() throws Exception
	{
		run = new RunningSketch(new musiq());
		sketch = run.sketch;
	}

	@Test
	@Order(1) // while the 4 s song plays
	void ringSizeRisesWithTheSoundOfThePlayingSong() throws Exception
	{
		// frameCount is stored as a float beside s so that one task returns both from the same
		// frame.
		float[] before = run.frames(1, () -> new float[] { sketch.frameCount, sketch.s }).get(0);
		Thread.sleep(1000);
		float[] after = run.frames(1, () -> new float[] { sketch.frameCount, sketch.s }).get(0);
		// up by 0.5 every frame: the band sum stays above it
		assertEquals(0.5f * (after[0] - before[0]), after[1] - before[1]);
	}

	@Test
	void ballsJoinSixASecondFromFiftyAndLeaveTwentyFiveASecondFromOneEighty() throws Exception
	{
		assertBallsMoving(100, seconds -> (seconds - 50) * 6);
		assertBallsMoving(190, seconds -> 500 - (seconds - 180) * 25);
	}

	/** Over a frame at about the given second, the first count(that frame's second) balls move 0.4 px, the rest stay. */
	void assertBallsMoving(float seconds, DoubleUnaryOperator count) throws Exception
	{
		run.showAt(seconds);
		// Two frames in a row, so each step is the change in height across exactly one draw().
		List<float[]> heights = run.frames(2, this::heights);
		float[] from = heights.get(0), to = heights.get(1);
		// The count uses the second frame's own time. At 100 s that is (100 − 50) × 6 = 300 moving
		// balls; at 190 s it is 500 − 10 × 25 = 250. ceil rounds a fractional count up.
		int moving = (int) Math.ceil(count.applyAsDouble(to[500]));
		for (int i = 0; i < 500; i++) {
			float step = to[i] - from[i];
			if (i >= moving)
				assertEquals(0, step, "ball " + i);
			else if (Math.abs(step) < sketch.height) // not wrapping round
				assertEquals(sketch.balls[i].dir == 0 ? -0.4f : 0.4f, step, 0.001f, "ball " + i);
		}
	}

	/** The balls' heights, then the second the frame was drawn at. */
	float[] heights()
	{
		// Index 500 holds sketch.tim, so assertBallsMoving can work out the count at the second
		// that frame was drawn.
		float[] heights = new float[501];
		for (int i = 0; i < 500; i++)
			heights[i] = sketch.balls[i].ay;
		heights[500] = sketch.tim;
		return heights;
	}

	@Test
	void bassImpulseEntersAtMinus142AndStepsByFive() throws Exception
	{
		run.showAt(60);
		run.showAt(68.8f);
		assertEquals(List.of(-137f, -132f), run.frames(2, () -> sketch.by));
	}

	@Test
	void keyPressPrintsTheShowTimeOnceOnTheNextFrame() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			// The event is queued and handled on the animation thread; three frames give it time
			// to be printed and cleared.
			sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.PRESS, 0, 'a', 'A', false));
			run.frames(3, () -> null);
		}
		finally {
			System.setOut(console);
		}
		String[] lines = out.toString().trim().split("\n");
		// A single line shows the time was printed on one frame only, not on each of the three.
		assertEquals(1, lines.length, out.toString());
		assertTrue(lines[0].startsWith("----------------------------tim:"), lines[0]);
		float printed = Float.parseFloat(lines[0].substring(lines[0].indexOf(':') + 1));
		assertTrue(printed > 0 && printed <= sketch.tim, printed + " printed at " + sketch.tim + " s");
		// printTime back at 0 shows the request was consumed once it was printed.
		assertEquals(0, sketch.printTime);
	}
}
