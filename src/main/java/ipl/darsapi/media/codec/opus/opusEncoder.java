/*
 * Wraps a native Opus encoder behind the handle in ptr and follows the same lifecycle as the
 * decoder: init, then configureAudio, then encode, then uninit. configureAudio sets the sample
 * rate, channel count and bitrate from the config, plus a fixed frame duration. encode puts the
 * encoded bytes into the element and passes it to the delegate. Failures are only logged.
 */
package ipl.darsapi.media.codec.opus;

import ipl.darsapi.Logger;
import ipl.darsapi.media.MediaController;
import ipl.darsapi.media.QueueElement;
import ipl.darsapi.media.codec.AudioConfig;
import ipl.darsapi.media.codec.Encoder;

public class opusEncoder extends Encoder {
    static {
        System.loadLibrary("OpusEncoder");
    }

    private final int DEFAULT_AUDIO_ENCODE_BUFFER_SIZE = 960 * 2;
    private long ptr = 0;

    public int init() {
        uninit();
        ptr = initialize();
        return 0;
    }

    @Override
    public int configureAudio(AudioConfig config) {
        audioConfig = config;
        int samplerate = config.getSampleRate();
        int channelCount = config.getChannelCount();
        configure(MediaController.CONFIG_KEY_SAMPLERATE, samplerate, ptr);
        configure(MediaController.CONFIG_KEY_CHANNEL, channelCount, ptr);
        configure(MediaController.CONFIG_KEY_BITRATE, config.getBps(), ptr);
        // The frame duration is the same constant for every config; nothing in AudioConfig changes
        // it.
        configure(MediaController.CONFIG_KEY_FRAME_DURATION, 5, ptr);
        return 0;
    }

    @Override
    public int encode(QueueElement el) {
        // A new array on each call, because the delegate receives it as el.buffer and may still
        // hold earlier elements.
        byte[] out = new byte[DEFAULT_AUDIO_ENCODE_BUFFER_SIZE];
        int ret = encode(el.buffer, el.bufferLength, out, out.length, ptr);
        // Only a positive byte count counts as success; 0 or a negative result leaves the element
        // untouched and unsent.
        if(ret > 0) {
            el.bufferLength = ret;
            el.buffer = out;

            if (delegate != null)
                delegate.onEncoded(MediaController.CODEC_OPUS, el);
        } else {
            Logger.d(TAG, "encoded fail : " + ret);
        }
        // Returns 0 even after a failure, so callers learn of errors only through the log.
        return 0;
    }

    @Override
    public int uninit() {
        if (ptr != 0)
            uninitialize(ptr);
        ptr = 0;
        return 0;
    }

    protected native long initialize();

    protected native int getInfo(int key, long ptr);
    protected native int getCodecInfo(byte[] info, int len, long ptr);
    protected native int configure(int key, int value, long ptr);
    protected native int encode(byte[] in, int inlen, byte[] out, int maxlen, long ptr);
    protected native int uninitialize(long ptr);
}
