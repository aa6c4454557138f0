package ipl.darsapi.media.codec;

import ipl.darsapi.media.MediaController;
import ipl.darsapi.media.QueueElement;
import ipl.darsapi.media.codec.h264.H264Encoder;
import ipl.darsapi.media.codec.opus.opusEncoder;

/**
 * Base of the encoders. Each encoded element goes to the delegate.
 */
public abstract class Encoder {
    protected final String TAG = getClass().getSimpleName();

    protected VideoConfig videoConfig;
    protected AudioConfig audioConfig;
    protected byte[] codecInfo;
    protected EncoderDelegate delegate;

    public interface EncoderDelegate {
        void onEncoded(int codecID, QueueElement q);
        void onEncodeError(int encoderId, int errorCode);
    }

    /**
     * 100 gives H264Encoder and 1001 opusEncoder; other codecs give null.
     */
    public static Encoder createEncoder(int codecId) {
        switch (codecId) {
            case MediaController.CODEC_H264: return new H264Encoder();
            case MediaController.CODEC_OPUS: return new opusEncoder();
        }
        return null;
    }

    /**
     * The caller has already run uninit, so nothing is left to free.
     */
    public static void releaseEncoder(Encoder encoder) {
    }

    public abstract int init();
    public abstract int uninit();
    public abstract int encode(QueueElement element);

    public int configureAudio(AudioConfig audioConfig) {
        this.audioConfig = audioConfig;
        return 0;
    }

    public int configureVideo(VideoConfig videoConfig) {
        this.videoConfig = videoConfig;
        return 0;
    }

    /**
     * SPS/PPS of the stream (start codes included), set once the encoder has put them out.
     */
    public byte[] getCodecInfo() {
        return codecInfo;
    }

    public void setDelegate(EncoderDelegate delegate) {
        this.delegate = delegate;
    }
}
