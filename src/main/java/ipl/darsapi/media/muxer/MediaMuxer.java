/*
 * Thin wrapper over the Android MediaMuxer that writes one MP4 file at path. Tracks are added
 * through addAudioTrack and addVideoTrack, which keep each format and its track ID. After start,
 * the write methods send samples to the matching track. Samples written before start, or after
 * stop or release, are dropped without error. The isWriteSyncFrame flag is only stored here for
 * callers to read.
 */
package ipl.darsapi.media.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public class MediaMuxer
{
    private MediaFormat audioMediaFormat;
    private MediaFormat videoMediaFormat;

    private int audioTrackID;
    private int videoTrackID;

    private boolean isStarted = false;
    private boolean isWriteSyncFrame = false;

    private String path;
    private android.media.MediaMuxer muxer;

    public MediaMuxer(String path) throws Exception {
        this.path = path;
        // The platform muxer creates the output file here and throws if it cannot, so the
        // constructor can fail.
        this.muxer = new android.media.MediaMuxer(path, android.media.MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public MediaFormat getAudioMediaFormat() { return audioMediaFormat; }
    public MediaFormat getVideoMediaFormat() { return videoMediaFormat; }

    /**
     * Tracks must be added before start, as the platform muxer requires; adding a second audio
     * track overwrites the stored ID, so later audio writes go to the newer track.
     */
    public int addAudioTrack(MediaFormat format) {
        audioMediaFormat = format;
        audioTrackID = muxer.addTrack(format);
        return audioTrackID;
    }

    public int addVideoTrack(MediaFormat format) {
        videoMediaFormat = format;
        videoTrackID = muxer.addTrack(format);
        return videoTrackID;
    }

    public void writeAudioFrame(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        // Drops the sample until start has been called.
        if (isStarted)
            muxer.writeSampleData(audioTrackID, buffer, info);
    }

    public void writeVideoFrame(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (isStarted)
            muxer.writeSampleData(videoTrackID, buffer, info);
    }

    public void start() {
        muxer.start();
        isStarted = true;
    }

    public void stop() {
        // The flag is cleared before the platform stop, so writes are refused even if stop throws.
        isStarted = false;
        muxer.stop();
    }

    public void release() {
        muxer.release();
        isStarted = false;
    }

    public boolean isStarted() { return isStarted; }
    public boolean isWriteSyncFrame() { return isWriteSyncFrame; }
    public void setWriteSyncFrame(boolean writeSyncFrame) { isWriteSyncFrame = writeSyncFrame; }
}
