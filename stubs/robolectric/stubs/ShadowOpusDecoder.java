package stubs;

import io.github.jaredmdobson.concentus.OpusDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ipl.darsapi.media.MediaController;

/**
 * Stands in for libOpusDecoder.so, the natives of ipl.darsapi.media.codec.opus.opusDecoder, on concentus. Config keys
 * 4 sample rate and 5 channels; decode writes 16-bit little-endian PCM and returns its byte count, or -1 on failure.
 */
@Implements(className = "ipl.darsapi.media.codec.opus.opusDecoder", isInAndroidSdk = false)
public class ShadowOpusDecoder {
    private static long nextHandle = 1;

    private OpusDecoder decoder;
    private int sampleRate = 16000;
    private int channels = 1;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected long initialize() {
        decoder = null;
        synchronized (ShadowOpusDecoder.class) {
            return nextHandle++;
        }
    }

    @Implementation
    protected int configure(int key, int value, long ptr) {
        switch (key) {
            case MediaController.CONFIG_KEY_SAMPLERATE: sampleRate = value; break;
            case MediaController.CONFIG_KEY_CHANNEL: channels = value; break;
            default: return -1;
        }
        decoder = null;
        return 0;
    }

    @Implementation
    protected int decode(byte[] in, int inLen, byte[] out, int maxLen, long ptr) {
        try {
            if (decoder == null)
                decoder = new OpusDecoder(sampleRate, channels);
            return decoder.decode(in, 0, inLen, out, 0, maxLen / (2 * channels), false) * 2 * channels;
        } catch (Exception e) {
            return -1;
        }
    }

    @Implementation
    protected int uninitialize(long ptr) {
        decoder = null;
        return 0;
    }
}
