package stubs;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ipl.darsapi.media.MediaController;

/**
 * Stands in for libOpusEncoder.so, the natives of ipl.darsapi.media.codec.opus.opusEncoder, on concentus. Config keys
 * as MediaController.CONFIG_KEY_*: 1 bitrate, 4 sample rate, 5 channels, 7 frame duration (index into 2.5, 5, 10,
 * 20, 40, 60 ms). encode returns the packet's byte count, or -1 on failure.
 */
@Implements(className = "ipl.darsapi.media.codec.opus.opusEncoder", isInAndroidSdk = false)
public class ShadowOpusEncoder {
    static final int[] FRAME_TENTHS_MS = {25, 50, 100, 200, 400, 600};
    private static long nextHandle = 1;

    private OpusEncoder encoder;
    private int sampleRate = 16000;
    private int channels = 1;
    private int bitrate = 0;
    private int frameDuration = -1;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected long initialize() {
        encoder = null;
        synchronized (ShadowOpusEncoder.class) {
            return nextHandle++;
        }
    }

    @Implementation
    protected int configure(int key, int value, long ptr) {
        switch (key) {
            case MediaController.CONFIG_KEY_BITRATE: bitrate = value; break;
            case MediaController.CONFIG_KEY_SAMPLERATE: sampleRate = value; break;
            case MediaController.CONFIG_KEY_CHANNEL: channels = value; break;
            case MediaController.CONFIG_KEY_FRAME_DURATION: frameDuration = value; break;
            default: return -1;
        }
        encoder = null;
        return 0;
    }

    @Implementation
    protected int encode(byte[] in, int inLen, byte[] out, int maxLen, long ptr) {
        try {
            if (encoder == null) {
                encoder = new OpusEncoder(sampleRate, channels, OpusApplication.OPUS_APPLICATION_VOIP);
                if (bitrate > 0)
                    encoder.setBitrate(bitrate);
            }
            int frameSize = frameDuration >= 0 && frameDuration < FRAME_TENTHS_MS.length
                    ? sampleRate * FRAME_TENTHS_MS[frameDuration] / 10000 : inLen / (2 * channels);
            if (in == null || inLen < frameSize * 2 * channels)
                return -1;
            return encoder.encode(in, 0, frameSize, out, 0, maxLen);
        } catch (Exception e) {
            return -1;
        }
    }

    @Implementation
    protected int uninitialize(long ptr) {
        encoder = null;
        return 0;
    }
}
