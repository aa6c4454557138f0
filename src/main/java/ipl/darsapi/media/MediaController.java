/*
 * Abstract base for a media engine that holds the preview and player views, audio and video flags,
 * delay, rotation, recording state, default encoder settings and an optional data callback for
 * subclasses to implement against. Shared integer codes name codecs, qualities, tracks and config
 * keys. The static helpers work together: computeFailure builds a KMP table that indexOf walks,
 * and splitStartCode calls indexOf repeatedly to cut a buffer at each 00 00 00 01 start code.
 */
package ipl.darsapi.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.TextureView;
import android.view.View;

import ipl.darsapi.media.muxer.Muxer;

import java.util.ArrayList;
import java.util.List;

public abstract class MediaController {
    /**
     * Resolved at run time by getClass(), so each subclass logs under its own simple class name.
     */
    protected final String TAG = getClass().getSimpleName();

    public static final int QUALITY_HIGH = 0;
    public static final int QUALITY_LOW = 1;

    public static final int CODEC_AAC = 1000;
    public static final int CODEC_OPUS = 1001;
    public static final int CODEC_H264 = 100;
    public static final int CODEC_NONE = -1;

    public static final int AUDIO_QUALITY_128K = 1;
    public static final int AUDIO_QUALITY_64K = 2;
    public static final int AUDIO_QUALITY_32K = 3;
    public static final int AUDIO_QUALITY_16K = 4;
    public static final int AUDIO_QUALITY_8K = 5;

    public static final int VIDEO_QUALITY_VGA = 1;
    public static final int VIDEO_QUALITY_QVGA = 2;

    public static final int FUNCTION_NONE = 0;
    public static final int FUNCTION_AEC = 1;
    public static final int FUNCTION_NOISE = 2;

    public static final int TRACK_AUDIO = 1;
    public static final int TRACK_VIDEO = 2;
    /**
     * Equals TRACK_AUDIO | TRACK_VIDEO (1 | 2), so the track values combine as bit flags.
     */
    public static final int TRACK_AUDIO_VIDEO = 3;

    public static final int CONFIG_KEY_PROFILE = 0;
    public static final int CONFIG_KEY_BITRATE = 1;
    public static final int CONFIG_KEY_FRAME_SIZE = 2;
    public static final int CONFIG_KEY_MODE = 3;
    public static final int CONFIG_KEY_SAMPLERATE = 4;
    public static final int CONFIG_KEY_CHANNEL = 5;
    public static final int CONFIG_KEY_BIT_PER_SAMPLE = 6;
    public static final int CONFIG_KEY_FRAME_DURATION = 7;

    protected View preView;
    protected View playerView;
    protected boolean enableVideo = false;
    protected boolean enableAudio = false;
    protected int delayTime = 0;
    protected int videoRotation = 0;
    protected int mediaTrack = 0; //TRACK_AUDIO | TRACK_VIDEO
    protected boolean isStartRecording = false;

    protected int DEFAULT_AUDIO_SAMPLERATE = 16000;
    protected int DEFAULT_AUDIO_CHANNELS = 1;
    protected int DEFAULT_AUDIO_BITRATE = 128 * 128;

    protected int DEFAULT_VIDEO_WIDTH = 640;
    protected int DEFAULT_VIDEO_HEIGHT = 480;
    /**
     * 1 * 1024 * 1024 is 1048576; the low-quality bitrate below is half of that, 524288.
     */
    protected int DEFAULT_VIDEO_BITRATE = 1 * 1024 * 1024;
    protected int DEFAULT_VIDEO_FPS = 15;
    protected int DEFAULT_VIDEO_KEY_FRAME_RATE = 1;

    protected int DEFAULT_VIDEO_WIDTH_LOW = 320;
    protected int DEFAULT_VIDEO_HEIGHT_LOW = 240;
    protected int DEFAULT_VIDEO_BITRATE_LOW = 512 * 1024;

    protected Context context;
    protected Muxer muxer;
    /**
     * Stays null until setMediaBufferCallback is called.
     */
    protected MediaBufferCallback mediaBufferCallback = null;

    public View getPreView() {
        return preView;
    }

    public void setPreView(View preView) {
        this.preView = preView;
    }

    public View getPlayerView() {
        return playerView;
    }

    public void setPlayerView(View playerView, boolean flipHorizoltal) {
        this.playerView = playerView;
        // A negative X scale mirrors the view; only a TextureView is flipped, and passing false
        // leaves any earlier scale unchanged.
        if (flipHorizoltal && playerView instanceof TextureView) {
            ((TextureView) playerView).setScaleX(-1f);
        }
    }

    protected static String byteArrayToHex(byte[] a, int n) {
        StringBuilder sb = new StringBuilder();
        int i=0;
        for (byte b : a) {
            // The check runs before the increment, so up to n + 1 bytes are written: with n = 2,
            // indices 0, 1 and 2 pass and the fourth byte stops the loop.
            if(i++ > n)
                break;

            // b & 0xff turns a signed byte such as -1 into 255, printed as "ff ".
            sb.append(String.format("%02x ", b & 0xff));
        }
        return sb.toString();
    }

    public boolean isEnableVideo() {
        return enableVideo;
    }

    public boolean isEnableAudio() {
        return enableAudio;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public MediaBufferCallback getMediaBufferCallback() {
        return mediaBufferCallback;
    }

    public void setMediaBufferCallback(MediaBufferCallback mediaBufferCallback) {
        this.mediaBufferCallback = mediaBufferCallback;
    }

    public abstract int initialize();
    public abstract int unInitialize();
    public abstract int startVideoPreview();
    public abstract int startVideoPreview(int initialQuality);
    public abstract int stopVideoPreview();
    public abstract int startVideoPlayer();
    public abstract int stopVideoPlayer();
    public abstract int requestVideoOn(String command);
    public abstract int requestVideoOn(int resolution);
    public abstract int requestVideoOff();
    public abstract int requestVideoOff(String command);
    public abstract int startAudioCapturer(int audioSource, int codecID, int quality);
    public abstract int stopAudioCapturer();
    public abstract int startAudioPlayer(int streamType);
    public abstract int stopAudioPlayer();
    public abstract int requestAudioOn(int codecID, int channelID, int quality);
    public abstract int requestAudioOff();
    public abstract int enableSendAudio(boolean enable);
    public abstract int enableSendVideo(boolean enable);
    public abstract int setPlayAmp(float gain);
    public abstract int switchCamera();
    public abstract void startRecording(String fileName) throws Exception;
    public abstract void stopRecording();
    public abstract Bitmap getLastBitmapImage();
    public abstract int enableSilenceDataWrtieToAudioTrackWhenNoData(boolean enable);

    /**
     * Four hooks split captured from received data and audio from video; each passes a codec code,
     * the byte array, its valid size and a timestamp.
     */
    public static interface MediaBufferCallback {
        void onAudioCapturedData(int codec, byte[] data, int size, int timestamp);
        void onVideoCapturedData(int codec, byte[] data, int size, int timestamp);
        void onAudioReceivedData(int codec, byte[] data, int size, int timestamp);
        void onVideoReceivedData(int codec, byte[] data, int size, int timestamp);
    }

    /**
     * failure[i] is the length of the longest proper prefix of pattern that is also a suffix of
     * pattern[0..i]. For {0, 0, 0, 1} it yields {0, 1, 2, 0}: the zeros extend the match to 2,
     * then the 1 falls back through failure[1] and failure[0] to 0.
     */
    protected static int[] computeFailure(byte[] pattern) {
        int[] failure = new int[pattern.length];
        int j = 0;
        for (int i = 1; i < pattern.length; i++) {
            // On a mismatch, fall back to the next shorter border instead of restarting, which
            // keeps the build linear in the pattern length.
            while (j > 0 && pattern[j] != pattern[i])
            {
                j = failure[j - 1];
            }
            if (pattern[j] == pattern[i])
            {
                j++;
            }
            failure[i] = j;
        }
        return failure;
    }

    /**
     * Find the first occurrence of the pattern between <code>start</code>
     * (inclusive) and <code>end</code> (exclusive).
     * A pattern byte of '*' (42) matches any byte.
     * @param data the byte array to search.
     * @param start the start index of the byte array.
     * @param end the end index of the byte array.
     * @param pattern the pattern to search for.
     * @return the index of the first occurrence of the pattern, or -1 if the
     * pattern could not be found.
     */
    protected static int indexOf(byte[] data, int start, int end, byte[] pattern) {
        if (data == null || pattern == null) return -1;
        int[] failure = computeFailure(pattern);

        int j = 0;

        for (int i = start; i < end; i++) {
            // On a mismatch j drops through the failure table, so no data byte is re-read and the
            // scan stays linear in end - start.
            while (j > 0) {
                if (pattern[j] == 42 || pattern[j] == data[i]) break;
                j = failure[j - 1];
            }
            if (pattern[j] == 42 || pattern[j] == data[i]) {
                j++;
            }
            // j counts matched pattern bytes; when all match, i is the last matched index, so a
            // 4-byte pattern completing at i = 4 starts at 1.
            if (j == pattern.length) return i - pattern.length + 1;
        }
        return -1;
    }

    /**
     * Returns pieces in buffer order, each beginning with its own start code and running to the
     * next one or the end of data; bytes before the first start code are dropped, and a buffer
     * with none gives an empty list.
     */
    protected List<byte[]> splitStartCode(byte[] data) {
        byte[] start = {0, 0, 0, 1};
        int end = data.length;

        List<Integer> startPosList = new ArrayList<>();
        int startPos = indexOf(data, 0, end, start);
        while (startPos >= 0) {
            startPosList.add(startPos);
            // Resumes past the four matched bytes, so overlapping matches inside a run of zeros
            // are not reported twice.
            startPos += 4;
            startPos = indexOf(data, startPos, end, start);
        }

        List<byte[]> nalUnits = new ArrayList<>();
        // Walks positions backwards so each copy ends where the later unit begins; for
        // {0,0,0,1,0x67,0,0,0,1,0x68} positions 0 and 5 give two 5-byte units.
        for (int i = startPosList.size() - 1; i >= 0; i--) {
            int pos = startPosList.get(i);
            byte[] unit = new byte[end - pos];
            System.arraycopy(data, pos, unit, 0, unit.length);

            // Leaves end equal to pos, the exclusive end of the next earlier unit.
            end -= end - pos;

            // Inserting at the front restores ascending order after the backward walk.
            nalUnits.add(0, unit);
        }
        return nalUnits;
    }
}
