/*
 * Bridges a native library, loaded when the class is initialised, and post-processes encoded video
 * frames in Java. sendX264Data takes one encoded frame and passes it to convertX264toH264, which
 * uses findArray to locate four byte patterns and collapses the bytes between the tag after the
 * PPS and the I-frame tag into a single zero. The frame's first bytes are then logged and it is
 * handed to Iop as H.264 video. The remaining methods are native encoder and raw-file entry
 * points.
 */
package ipl.darsapi;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FFMpegWrapper {

    static {
        System.loadLibrary("FFMpegWrapper");
    }

    private final static String TAG = "FFMpegWrapper";
    private static final boolean DEBUG = true;
    private static final boolean USE_SAVEFILE = false;

    public void sendX264Data(byte[] x264Data) {
        Log.d(TAG, x264Data.length + "");
        // A null array throws on the length log above; an empty one stops here without anything
        // being sent.
        if (x264Data.length <= 0) {
            Log.e(TAG, "No Encoding Data !");
            return;
        }

        byte[] newH264Data = convertX264toH264(x264Data);
        sendMediaData(newH264Data);
    }

    private byte[] convertX264toH264(byte[] x264_data) {
        // Starts as the input array itself, so if any of the four searches returns -1 the caller
        // gets the unchanged frame.
        byte[] newH264Data = x264_data;

        int x264Sps_index = findSPS(x264_data);
        if (x264Sps_index >= 0) {
            if (DEBUG)
                Log.d(TAG, "");

            int h264Sps_index = x264Sps_index;
            // The search for the tag that follows the PPS begins 5 bytes past the PPS match.
            int h264Pps_start_index = 5;
            int x264Pps_index = findPPS(x264_data);
            if (x264Pps_index >= 0) {
                if (DEBUG)
                    Log.d(TAG, "");

                int x264Pps_next_start_index = x264Pps_index + h264Pps_start_index;
                int x264Pps_next_tag_index = findPPSNextTag(x264_data,
                        x264Pps_next_start_index);
                if (x264Pps_next_tag_index >= 0) {
                    if (DEBUG)
                        Log.d(TAG, "Find PPS_NEXT_TAG : 0x00, 0x00, 0x01 ! pps_next_tag_index = "
                                + x264Pps_next_tag_index);

                    int h264Pps_next_tag_index = x264Pps_next_tag_index;
                    int x264Iframe_tag_index = findIFrame(x264_data,
                            x264Pps_next_tag_index);
                    if (x264Iframe_tag_index >= 0) {
                        if (DEBUG)
                            Log.d(TAG,
                                    "Find IFRAME_TAG : 0x00, 0x00, 0x01, 0x65 ! iframe_start_index = "
                                            + x264Iframe_tag_index);

                        // The I-frame bytes are placed one byte after the PPS-following tag,
                        // leaving room for the single zero written there.
                        int h264Iframe_tag_index = h264Pps_next_tag_index + 1;
                        // New length = old length - I-frame index + tag index + 1. Example: a
                        // 100-byte frame with the tag at 20 and the I-frame tag at 40 gives 81
                        // bytes: bytes 0..19, a zero at 20, then original bytes 40..99 at
                        // positions 21..80.
                        newH264Data = new byte[newH264Data.length - x264Iframe_tag_index + h264Iframe_tag_index];
                        System.arraycopy(x264_data, 0, newH264Data, 0, x264Pps_next_tag_index);
                        newH264Data[h264Pps_next_tag_index] = 0;
                        System.arraycopy(x264_data, x264Iframe_tag_index, newH264Data, h264Iframe_tag_index,
                                x264_data.length - x264Iframe_tag_index);
                        return newH264Data;
                    }
                }
            }
        }
        return newH264Data;
    }

    private String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder();
        for (final byte b : a)
            sb.append(String.format("", b & 0xff));
        return sb.toString();
    }

    public void showMediaDataLog(byte[] data, int size) {
        // Clamps the requested length so a short array is logged whole instead of overflowing the
        // copy.
        if (size > data.length) {
            size = data.length;
        }

        byte[] log_data = new byte[size];
        System.arraycopy(data, 0, log_data, 0, size);

        final String hex = byteArrayToHex(log_data);
        Log.d(TAG, "showMediaDataLog() : data.length=" + data.length + " data=" + hex);
    }

    private void sendMediaData(byte[] data) {
        showMediaDataLog(data, 10);
        saveDataFile(data);

        // Iop.sendMediaData receives the byte count and the array. The 10 ms sleep afterwards
        // delays each return, spacing out consecutive sends, and an interrupt during the sleep is
        // swallowed.
        Iop.sendMediaData(Iop.DARSAPI_MEDIA_TYPE_VIDEO_H264, data.length, data);
        try {
            Thread.sleep(10);
        } catch (Exception excetion) {
        }
    }

    /**
     * Each finder below searches with findArray and returns the match index or -1; the PPS-next
     * and I-frame finders start from the index they are given.
     */
    public int findSPS(byte[] x264_data) {
        byte[] SPS_HEADER = new byte[]{};
        return findArray(x264_data, SPS_HEADER, 0);
    }

    public int findPPS(byte[] x264_data) {
        byte[] PPS_HEADER = new byte[]{};
        return findArray(x264_data, PPS_HEADER, 0);
    }

    public int findPPSNextTag(byte[] x264_data, int x264Pps_next_start_index) {
        byte[] PPS_NEXT_TAG = new byte[]{};
        return findArray(x264_data, PPS_NEXT_TAG, x264Pps_next_start_index);
    }

    public int findIFrame(byte[] x264_data, int x264Pps_next_tag_index) {
        byte[] IFRAME_TAG = new byte[]{};
        return findArray(x264_data, IFRAME_TAG, x264Pps_next_tag_index);
    }

    /*
     * [0] [1] [2] [3] [4] - Wanted : 1, 2, 3 - Array : 0, 1, 2, 3, 4, 5, 6, 7,
     * 8, 9 - Step 1 : [1] == [0] ? -> Fail. Step 2 : [2] == [1] ? -> Fail.. Step
     * 3 : [3] == [2] ? -> OK. Step 4 : Arr[3] == [4] ? -> Yes -> Found ! Return
     * index '3'
     */
    private int findArray(byte[] srcArray, byte[] dstArray, int StartIndex) {
        // These guards return -1 for an empty source or pattern, a pattern longer than the source,
        // or a start index at or past the end.
        if (srcArray.length == 0 || dstArray.length == 0)
            return -1;
        if (dstArray.length > srcArray.length)
            return -1;
        if (StartIndex >= srcArray.length)
            return -1;

        // Returns the first full match at or after StartIndex. Example: source {5,1,2,1,2,3},
        // pattern {1,2,3}, start 0: at index 1 the 1 and 2 match but 1 differs from 3, so the scan
        // moves on; at index 3 all three match and 3 is returned.
        for (int outerIndex = StartIndex; outerIndex < srcArray.length; outerIndex++) {
            if (srcArray[outerIndex] != dstArray[0])
                continue;

            for (int innerIndex = 0; innerIndex < dstArray.length; innerIndex++) {
                // Stops a partial match that would read past the end of the source.
                if (srcArray.length <= (outerIndex + innerIndex)
                        || dstArray[innerIndex] != srcArray[outerIndex + innerIndex]) {
                    break;
                }
                if (innerIndex == dstArray.length - 1) {
                    return outerIndex;
                }
            }
        }
        return -1;
    }

    public void saveDataFile(byte[] data) {
    }

    /**
     * Writes the first array passed to execute into a new file in the public Downloads directory,
     * named from the current millisecond time. An existing file with that name is deleted first,
     * and an IOException is only logged.
     */
    class SaveH264DataAsyncTask extends AsyncTask<byte[], String, String> {
        protected String doInBackground(byte[]... datas) {
            long tick = System.currentTimeMillis();
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "/encode_" + String.valueOf(tick) + "");
            if (file.exists())
                file.delete();

            try {
                FileOutputStream stream = new FileOutputStream(file.getPath());
                stream.write(datas[0]);
                stream.close();
                if (DEBUG)
                    Log.d(TAG, "SaveH264DataAsyncTask()");
            } catch (IOException excetion) {
                Log.e(TAG, "Exception in save h264 raw data", excetion);
            }
            return null;
        }
    }

    /**
     * Each native method resolves against the library loaded in the static block; a symbol that is
     * absent raises UnsatisfiedLinkError when the method is first called.
     */
    public native String testJNI();

    public native void init(String name, int width,
                            int height, int bitrate, int fps,
                            boolean b, boolean c);

    public native void encode(byte[] buffer);

    public native void deinit();

    public native void initH264rawFile(byte[] data, int len, int width, int height);

    public native void writeH264rawFile(byte[] data, int len, boolean isKey);

    public native int closeH264rawFile(String fileName);

    public native boolean openH264rawFile(String path, String fileName);

    public native boolean EnableH264Debug(boolean enableDebugH264);
}
