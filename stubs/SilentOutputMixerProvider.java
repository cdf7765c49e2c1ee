// Stand-in for a sound output device, for machines without one: a Java Sound mixer whose PCM
// SourceDataLines drop what is written to them, as fast as that sound would play.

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
		Object[] format = { info.getFormats()[0] };
		int[] bufferSize = { 0 };
		boolean[] open = { false };
		long[] playedUntil = { 0 }; // System.nanoTime() when what was written so far has played
		return (SourceDataLine) Proxy.newProxyInstance(SourceDataLine.class.getClassLoader(), new Class<?>[] { SourceDataLine.class },
			(proxy, method, args) -> {
				AudioFormat playing = (AudioFormat) format[0];
				switch (method.getName()) {
					case "open":
						if (args != null)
							format[0] = playing = (AudioFormat) args[0];
						bufferSize[0] = args != null && args.length > 1 ? (Integer) args[1] : (int) playing.getFrameRate() / 2 * playing.getFrameSize();
						return open[0] = true;
					case "isOpen": return open[0];
					case "close": return open[0] = false;
					case "start": case "stop": case "drain": return null;
					case "flush": return playedUntil[0] = System.nanoTime();
					case "getFormat": return playing;
					case "getBufferSize": case "available": return bufferSize[0];
					case "getControls": return new Control[0];
					case "write":
						long nanos = (long) ((Integer) args[2] / playing.getFrameSize() / playing.getFrameRate() * 1e9);
						playedUntil[0] = Math.max(playedUntil[0], System.nanoTime()) + nanos;
						Thread.sleep(Math.max(0, (playedUntil[0] - System.nanoTime()) / 1000000));
						return args[2];
					default: throw new UnsupportedOperationException(method.getName());
				}
			});
	}
}
