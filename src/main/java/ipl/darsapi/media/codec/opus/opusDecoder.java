/*
 * Wraps a native Opus decoder that is reached through the handle kept in ptr. init creates the
 * handle, first freeing any earlier one. configureAudio passes the sample rate and channel count
 * to the handle. Each decode call turns an element's compressed bytes into a new output array and
 * hands the same element on to the delegate. uninit frees the handle. init has to run before
 * configureAudio and decode, since ptr starts at 0. The video-related overrides do nothing beyond
 * returning 0 or null.
 */
package ipl.darsapi.media.codec.opus;

import android.graphics.Bitmap;
import android.media.MediaFormat;

import ipl.darsapi.media.MediaController;
import ipl.darsapi.media.QueueElement;
import ipl.darsapi.media.codec.AudioConfig;
import ipl.darsapi.media.codec.Decoder;
import ipl.darsapi.media.codec.VideoConfig;

public class opusDecoder extends Decoder {
    static {
        System.loadLibrary("OpusDecoder");
    }

    /**
     * Capacity of each decode output array, 960 * 2 = 1920 bytes, which is also passed to the
     * native call as maxlen.
     */
    private final int DEFAULT_AUDIO_ENCODE_BUFFER_SIZE = 960 * 2;
    /**
     * Native handle, where 0 means none is held; uninit sets it back to 0 so a later uninit or
     * init does not free it a second time.
     */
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
        return 0;
    }

    @Override
    public int configureVideo(VideoConfig config) {
        return 0;
    }

    @Override
    public Bitmap getLastImage() {
        return null;
    }

    @Override
    public MediaFormat getMediaFormat() {
        return null;
    }

    @Override
    public int decode(QueueElement el) {
        // A new array on each call, because it becomes el.buffer and goes to the delegate; a
        // shared array would be overwritten while the delegate still held an earlier element.
        byte[] out = new byte[DEFAULT_AUDIO_ENCODE_BUFFER_SIZE];
        int ret = decode(el.buffer, el.bufferLength, out, out.length, ptr);
        // A negative ret is a decode error; the element is not passed on.
        if (ret < 0)
            return ret;
        // The incoming element is reused: its buffer becomes the decoded bytes and bufferLength
        // the byte count the native call returned.
        el.buffer = out;
        el.bufferLength = ret;
        if (delegate != null) {
            delegate.onDecoded(MediaController.CODEC_OPUS, el);
        }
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
    protected native int decode(byte[] in, int inlen, byte[] out, int maxlen, long ptr);
    protected native int uninitialize(long ptr);
}
