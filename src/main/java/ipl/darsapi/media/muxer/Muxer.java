/*
 * Java front for a native muxer built on the FFmpeg libraries it loads. The call order is
 * openFile, then writeHeader, then writeFrame repeatedly, then close. openFile stores the native
 * handle. writeHeader writes the codec header once. writeFrame drops frames until both the header
 * and a first key frame (frameType 1) have arrived. close frees the handle and returns -1 unless
 * the file got opened, a header and a key frame.
 */
package ipl.darsapi.media.muxer;

import android.util.Log;

public class Muxer {

    private final String TAG = "Muxer";
    /**
     * Native handle; 0 means no file is open.
     */
    private int ptr = 0;
    private boolean isWroteFirstKeyFrame = false;
    private boolean isWroteHeader = false;

    private boolean isOpened = false;

    private String path = "";

    static {
        // The FFmpeg libraries are loaded in dependency order before the Muxer library that uses
        // them.
        System.loadLibrary("avutil-55");
        System.loadLibrary("avcodec-57");
        System.loadLibrary("avformat-57");
        System.loadLibrary("Muxer");
    }

    public int openFile(String fileName) {
        path = fileName;
        isWroteFirstKeyFrame = false;
        isWroteHeader = false;

        int ret = open(fileName);

        Log.e(TAG, "openFile fileName : " + fileName + " ret : " + ret);

        // open returns the handle, or 0 on failure, which openFile reports as -1.
        if (ret != 0) {
            ptr = ret;
            isOpened = true;
        } else {
            return -1;
        }
        return 0;
    }

    public int writeHeader(byte[] header, int headerLength) {
        if (ptr == 0 || isOpened == false || isWroteHeader)
            return 0;

        // The header goes out through the native writeFrame as a non-key frame with pts 0;
        // isWroteHeader is set whatever ret is, so a failed header is never retried.
        int ret = writeFrame(false, header, headerLength, 0, ptr);
        isWroteHeader = true;
        return ret;
    }

    public int writeFrame(int frameType, byte[] frame, int frameLength, int pts) {
        if (ptr == 0 || isOpened == false)
            return 0;

        // Only a key frame that comes after the header unlocks writing; for example, with a header
        // then frame types 0, 1, 0, the first 0 is dropped and the 1 and later frames are written.
        if (isWroteHeader == true && frameType == 1)
            isWroteFirstKeyFrame = true;

        // Frames are only written once the header and a first key frame are in
        if (isWroteHeader == true && isWroteFirstKeyFrame == true) {
            return writeFrame((frameType == 1), frame, frameLength, pts, ptr);
        }

        return 0;
    }

    public int close() {
        int ret = 0;
        if (ptr != 0) {
            ret = close(ptr);
            Log.e(TAG, "close ret : " + ret);
        }
        // Even when the native close succeeds, the result is -1 if no header or no key frame was
        // written.
        if (isOpened == false || isWroteHeader == false || isWroteFirstKeyFrame == false)
            ret = -1;
        // All state is reset so the same instance can open another file.
        ptr = 0;
        isOpened = false;
        isWroteFirstKeyFrame = false;
        isWroteHeader = false;
        return ret;
    }

    public boolean isOpened() { return isOpened; }
    public boolean isWroteFirstKeyFrame() { return isWroteFirstKeyFrame; }
    public boolean isWroteHeader() { return isWroteHeader; }

    protected native int open(String fileName);
    protected native int writeHeader(byte[] header, int headerLength, int ptr);
    protected native int writeFrame(boolean isKeyFrame, byte[] frame, int frameLength, int pts, int ptr);
    protected native int close(int ptr);
}
