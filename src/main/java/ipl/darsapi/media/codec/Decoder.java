package ipl.darsapi.media.codec;

import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.view.View;

import ipl.darsapi.media.MediaController;
import ipl.darsapi.media.QueueElement;
import ipl.darsapi.media.codec.h264.H264Decoder;
import ipl.darsapi.media.codec.opus.opusDecoder;

/**
 * Base of the decoders. Decoded output, when a decoder hands it back, goes to the delegate.
 */
public abstract class Decoder {
    protected final String TAG = getClass().getSimpleName();

    protected int codec;
    protected VideoConfig videoConfig;
    protected AudioConfig audioConfig;
    protected byte[] codecInfo;
    protected View playView;
    protected int degree = 0;
    protected DecoderDelegate delegate;

    public interface DecoderDelegate {
        void onDecoded(int code, QueueElement el);
        void onDecodeError(int code, int error);
    }

    /**
     * 100 gives H264Decoder and 1001 opusDecoder; other codecs have no decoder and give null.
     */
    public static Decoder createDecoder(int codecId) {
        switch (codecId) {
            case MediaController.CODEC_H264: return new H264Decoder();
            case MediaController.CODEC_OPUS: return new opusDecoder();
        }
        return null;
    }

    public abstract int init();
    public abstract int uninit();
    public abstract int decode(QueueElement element);
    public abstract MediaFormat getMediaFormat();
    public abstract Bitmap getLastImage();

    public int configureAudio(AudioConfig audioConfig) {
        this.audioConfig = audioConfig;
        return 0;
    }

    /**
     * Nobody calls init on a video decoder, so a new config rebuilds it here, as the encoder does.
     */
    public int configureVideo(VideoConfig videoConfig) {
        uninit();
        this.videoConfig = videoConfig;
        init();
        return 0;
    }

    public void setPlayView(View playView) {
        this.playView = playView;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public int getDegree() {
        return degree;
    }

    public void setDelegate(DecoderDelegate delegate) {
        this.delegate = delegate;
    }
}
