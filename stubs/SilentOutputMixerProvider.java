// Stand-in for a sound output device, for machines without one: a Java Sound mixer whose PCM
// SourceDataLines drop what is written to them, as fast as that sound would play.

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SilentOutputMixerProvider extends MixerProvider {

	static final Mixer.Info INFO = new Mixer.Info("Silent output", "stubs", "Drops the sound it plays", "1") {};

	static final Mixer MIXER = (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class<?>[] { Mixer.class },
		(proxy, method, args) -> {
			switch (method.getName()) {
				case "getMixerInfo": return INFO;
				case "isLineSupported": return isPcmSourceLine((Line.Info) args[0]);
				case "getMaxLines": return isPcmSourceLine((Line.Info) args[0]) ? AudioSystem.NOT_SPECIFIED : 0;
				case "getLine": return newLine((DataLine.Info) args[0]);
				default: throw new UnsupportedOperationException(method.getName());
			}
		});

	public Mixer.Info[] getMixerInfo()
	{
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info)
	{
		return MIXER;
	}

	static boolean isPcmSourceLine(Line.Info info)
	{
		boolean pcm = info.getLineClass() == SourceDataLine.class;
		for (AudioFormat format : info instanceof DataLine.Info ? ((DataLine.Info) info).getFormats() : new AudioFormat[0])
			pcm &= format.getEncoding().toString().startsWith("PCM_");
		return pcm;
	}

	static SourceDataLine newLine(DataLine.Info info)
	{
		return (SourceDataLine) Proxy.newProxyInstance(SourceDataLine.class.getClassLoader(), new Class<?>[] { SourceDataLine.class },
			new SilentLine(info.getFormats()[0]));
	}

	static class SilentLine implements InvocationHandler {

		AudioFormat format;
		int bufferSize;
		boolean open;
		long playedUntil; // System.nanoTime() when what was written so far has played

		SilentLine(AudioFormat format)
		{
			this.format = format;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws InterruptedException
		{
			switch (method.getName()) {
				case "open":
					if (args != null)
						format = (AudioFormat) args[0];
					bufferSize = args != null && args.length > 1 ? (Integer) args[1] : (int) format.getFrameRate() / 2 * format.getFrameSize();
					return open = true;
				case "isOpen": return open;
				case "close": return open = false;
				// drain returns at once here, while a real SourceDataLine blocks until its queued
				// data has played; in this stub, write has already slept until then.
				case "start": case "stop": case "drain": return null;
				case "flush": return playedUntil = System.nanoTime();
				case "getFormat": return format;
				// available always reports the whole buffer size, unlike a real line, which
				// reports the free space left in its buffer.
				case "getBufferSize": case "available": return bufferSize;
				case "getControls": return new Control[0];
				case "write":
					long nanos = (long) ((Integer) args[2] / format.getFrameSize() / format.getFrameRate() * 1e9);
					playedUntil = Math.max(playedUntil, System.nanoTime()) + nanos;
					Thread.sleep(Math.max(0, (playedUntil - System.nanoTime()) / 1000000));
					return args[2];
				default: throw new UnsupportedOperationException(method.getName());
			}
		}
	}
}
