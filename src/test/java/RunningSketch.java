import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import processing.core.PApplet;

/**
 * Starts a sketch as musiq.main does, with the test resources as its sketch path (their data/
 * holds a short, loud MP3), and runs test code on its animation thread after a frame's draw().
 */
public class RunningSketch {

	final musiq sketch;
	private final BlockingQueue<FutureTask<?>> tasks = new LinkedBlockingQueue<>();

	RunningSketch(musiq sketch) throws Exception
	{
		this.sketch = sketch;
		sketch.registerMethod("post", this);
		String path = new File(RunningSketch.class.getResource("/data").toURI()).getParent();
		PApplet.runSketch(new String[] { "--present", "--window-color=#666666", "--stop-color=#cccccc",
			"--sketch-path=" + path, "musiq" }, sketch);
		frames(1, () -> null); // setup() has run
	}

	public void post()
	{
		FutureTask<?> task = tasks.poll();
		if (task != null)
			task.run();
	}

	/** Runs the task after each of the next n frames not claimed by another task, and returns what it gave. */
	<T> List<T> frames(int n, Callable<T> task) throws Exception
	{
		List<FutureTask<T>> queued = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			queued.add(new FutureTask<>(task));
			tasks.add(queued.get(i));
		}
		List<T> results = new ArrayList<>();
		for (FutureTask<T> future : queued)
			results.add(future.get(30, TimeUnit.SECONDS));
		return results;
	}

	/** Moves the start time back, so that the next frame is drawn at the given second of the show. */
	void showAt(float seconds) throws Exception
	{
		frames(1, () -> sketch.starttime = sketch.millis() - seconds * 1000);
	}
}
