/*
 * Encodes raw preview frames to H.264 with the platform MediaCodec and hands each encoded output
 * to the delegate. configureVideo tears the codec down and rebuilds it from a VideoConfig, and
 * init retries once with the bit rate divided by 1024 if the first attempt fails. encode rebases
 * the timestamp, reorders the frame's chroma into a reusable buffer, queues it while waiting as
 * long as needed for an input slot, then polls once for output. Each output is copied into a new
 * array, an SPS output is kept as codecInfo, and the element, now holding encoded bytes, goes to
 * the delegate.
 */
package ipl.darsapi.media.codec.h264;

import android.graphics.ImageFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import ipl.darsapi.Logger;
import ipl.darsapi.media.MediaController;
import ipl.darsapi.media.QueueElement;
import ipl.darsapi.media.codec.AudioConfig;
import ipl.darsapi.media.codec.Encoder;
import ipl.darsapi.media.codec.VideoConfig;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class H264Encoder extends Encoder {
    private static String ENCODER_TYPE_H264 = "video/avc";

    private MediaCodec encoder = null;
    private ByteBuffer[] inputBuffers = null;
    private ByteBuffer[] outputBuffers = null;
    private MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private final int TIMEOUT_US = -1;
    private long firstTimeStamp = 0;
    /**
     * Colour-conversion scratch buffer, allocated at the size of the first frame converted and
     * reused until uninit clears it.
     */
    private byte[] cscBuffer = null;

    private int internalInit() {
        Logger.d(TAG, "H264NativeEncoder init"
                + " videoConfig : " + videoConfig
                + " videoConfig.getPreviewFormat() : " + videoConfig.getPreviewFormat());

        firstTimeStamp = 0;

        try {
            encoder = MediaCodec.createEncoderByType(ENCODER_TYPE_H264);
            MediaFormat format = MediaFormat.createVideoFormat(ENCODER_TYPE_H264, videoConfig.getWidth(), videoConfig.getHeight());
            format.setInteger(MediaFormat.KEY_BIT_RATE, videoConfig.getBps());

            // A frame rate of zero or less is replaced by 1.
            int fps = videoConfig.getFps() <= 0 ? 1 : videoConfig.getFps();
            format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, videoConfig.getKeyFrameRate());

            // YV12 previews are fed as planar YUV 4:2:0; every other preview format is fed as
            // semi-planar.
            if (videoConfig.getPreviewFormat() == ImageFormat.YV12)
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
            else
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);

            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();

            inputBuffers = encoder.getInputBuffers();
            outputBuffers = encoder.getOutputBuffers();
        } catch (IOException e) {
            return -1;
        } catch (IllegalStateException e) {
            // An IllegalStateException also yields -1, after the partly built codec is released.
            if (encoder != null) {
                encoder.release();
            }
            encoder = null;

            return -1;
        }
        return 0;
    }

    private int secondInitialize() {
        // Example: 2097152 becomes 2048; the reduced value is written back into videoConfig, so it
        // stays in effect after a successful retry.
        int videoBPS = videoConfig.getBps() / 1024;
        videoConfig.setBps(videoBPS);
        return internalInit();
    }

    @Override
    public int init() {
        int ret = internalInit();
        if (ret < 0) {
            // Only one retry is made; if it also fails, init returns -1.
            ret = secondInitialize();
        }
        return ret;
    }

    @Override
    public int uninit() {
        if (encoder != null) {
            try {
                encoder.stop();
                encoder.release();
                encoder = null;
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        // Clearing cscBuffer lets a new configuration with a different frame size allocate a
        // buffer of the right length.
        firstTimeStamp = 0;
        cscBuffer = null;

        return 0;
    }

    @Override
    public int encode(QueueElement element) {
        if (encoder == null) {
            return -1;
        }

        // The first nonzero timestamp becomes the base; a first timestamp of 0 leaves it unset, so
        // the next frame sets it.
        if( firstTimeStamp == 0)
            firstTimeStamp = element.ts;

        element.ts = element.ts - firstTimeStamp;

        //Input - buffer -> encoder
        int inputBufferIndex = (element.buffer != null) ? getAvailableInputIdx() : -1;
        if (inputBufferIndex >= 0 && element.buffer != null) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            ((Buffer) inputBuffer).clear();
            ((Buffer) inputBuffer).position(0);

            // The queued length is the whole array length, not bufferLength, so the array must
            // hold exactly one frame.
            int length = element.buffer.length;
            byte[] data;

            if (videoConfig.getPreviewFormat() == ImageFormat.YV12)
                data = converYV12toYV21(element.buffer);
            else {
                data = convertNV12toNV21(element.buffer);
            }
            inputBuffer.put(data, 0, length);
            // Timestamps are multiplied by 10 on input and divided by 10 on output, so 33 is
            // queued as 330 and comes back as 33.
            encoder.queueInputBuffer(inputBufferIndex, 0, length, element.ts*10, 0);
        }

        //Output - encoder -> output
        int outputBufferIndex = encoder.dequeueOutputBuffer(info, 10000);
        if (outputBufferIndex >= 0) {
            ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];

            /** Convert bufferinfo to byte array */
            byte[] frame = new byte[info.size];
            // Copies info.size bytes from the buffer's current position into a fresh array the
            // delegate can keep after the codec slot is released.
            outputBuffer.get(frame, 0, info.size);
            long currentTimestamp = info.presentationTimeUs/10;

            ((Buffer) outputBuffer).clear();
            ((Buffer) outputBuffer).position(0);

            encoder.releaseOutputBuffer(outputBufferIndex, false);

            element.buffer = frame;
            element.bufferLength = info.size;
            element.ts = currentTimestamp;

            // Reads the NAL type from byte 4, which assumes output starts with a four-byte start
            // code; type 7 (SPS) output is kept whole as codecInfo, including any units that
            // follow it in the same buffer.
            int NALType = (0x1f & frame[4]);
            if(NALType == 7){
                this.codecInfo = new byte[info.size];
                System.arraycopy(frame, 0, this.codecInfo, 0, info.size);
            }

            if (delegate != null) {
                delegate.onEncoded(MediaController.CODEC_H264, element);
            }

        } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            Logger.d(TAG, "encoder outputBufferIndex - INFO_OUTPUT_BUFFERS_CHANGED");
            // The cached output array must be refreshed, or later indices would point into buffers
            // the codec no longer uses.
            outputBuffers = encoder.getOutputBuffers();
        } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat format = encoder.getOutputFormat();
            Logger.d(TAG, "encoder outputBufferIndex - INFO_OUTPUT_FORMAT_CHANGED"+" format : "+format);
            inputBuffers = encoder.getInputBuffers();
            outputBuffers = encoder.getOutputBuffers();
        }
        return 0;
    }

    @Override
    public int configureAudio(AudioConfig audioConfig){
        return 0;
    }

    @Override
    public int configureVideo(VideoConfig videoConfig) {
        // init's result is ignored and 0 is always returned, so a failed configuration only shows
        // up as encode returning -1 while encoder is null.
        uninit();
        this.videoConfig = videoConfig;

        Logger.d(TAG, "configureVideo videoConfig : "+this.videoConfig);

        init();
        return 0;
    }

    private int getAvailableInputIdx() {
        // A negative timeout makes MediaCodec wait indefinitely, so encode blocks until an input
        // slot frees up.
        return (encoder != null) ? encoder.dequeueInputBuffer(-1) : -1;
    }

    /**
     * Copies the width*height luma bytes unchanged, then swaps each pair of interleaved chroma
     * bytes; for a 4x2 frame of 12 bytes the pairs at 8 and 10 are swapped.
     */
    private byte[] convertNV12toNV21(byte[] nv12){
        byte[] nv21 = null;

        int imagesize = nv12.length;
        if(cscBuffer == null)
            cscBuffer = new byte [imagesize];

        nv21 = cscBuffer;
        int offset = videoConfig.getWidth()*videoConfig.getHeight();

        System.arraycopy(nv12, 0, nv21, 0, offset);

        // swap the interleaved chroma bytes that follow the luma plane
        for (int u_index = offset; u_index < imagesize; u_index = u_index+2) {
            nv21[u_index] = nv12[u_index+1];
            nv21[u_index+1] = nv12[u_index];
        }
        return nv21;
    }

    private byte[] converYV12toYV21(byte[] yv12) {
        byte[] nv21 = null;

        int imagesize = yv12.length;
        if(cscBuffer == null)
            cscBuffer = new byte [imagesize];

        nv21 = cscBuffer;
        int offset = videoConfig.getWidth()*videoConfig.getHeight();

        System.arraycopy(yv12, 0, nv21, 0, offset);

        // Each chroma plane is a quarter of the luma size; for 640x480 that is 76800 bytes after a
        // 307200-byte luma plane.
        int vOffset = offset/4 ;
        int vIndex = offset;
        int uIndex = offset +  vOffset;

        // swap the V and U planes
        System.arraycopy(yv12, uIndex, nv21, offset, vOffset);
        System.arraycopy(yv12, vIndex, nv21, offset+vOffset, vOffset);

        return nv21;
    }


    private List<byte[]> splitStartCode(byte[] data) {
        byte[] pattern = new byte[]{0, 0, 0, 1};
        int data_len = data.length;
        List<Integer> posList = new ArrayList<Integer>();
        int found = indexOf(data, 0, data_len, pattern);
        int start_offset = 0;
        while (found >= 0) {
            posList.add(found);
            start_offset += found+pattern.length;
            found = indexOf(data, start_offset, data_len - start_offset, pattern);
        }
        List<byte[]> dataList = new ArrayList<byte[]>();
        // Slices are cut from the back, each running from its recorded start code to where the
        // next unit began.
        for (int i = posList.size() - 1; i >= 0; i--) {
            int pos = posList.get(i);
            byte[] tmp = new byte[data_len - pos];
            data_len = data_len - tmp.length;

            System.arraycopy(data, pos, tmp, 0, tmp.length);
            dataList.add(0, tmp);
        }
        return dataList;
    }

    // KMP search; a pattern byte of 42 ('*') matches any byte
    private static int indexOf(byte[] data, int data_offset, int data_len, byte[] pattern) {
        if (data != null && pattern != null) {
            int[] failure = computeFailure(pattern);

            int j = 0;
            // data_len is the exclusive end of the scan, not a count from data_offset.
            for (int i = data_offset; i < data_len; i++) {
                while (j > 0 && pattern[j] != 42 && pattern[j] != data[i]) {
                    j = failure[j - 1];
                }
                if (pattern[j] == 42 || pattern[j] == data[i]) {
                    j++;
                }
                if (j == pattern.length) {
                    return i - pattern.length + 1;
                }
            }
        }
        return -1;
    }

    // KMP failure table for the pattern search above
    private static int[] computeFailure(byte[] pattern) {
        // For the start code {0,0,0,1} the table is {0,1,2,0}.
        int[] failure = new int[pattern.length];

        int j = 0;
        for (int i = 1; i < pattern.length; i++) {
            while (j > 0 && pattern[j] != pattern[i]) {
                j = failure[j - 1];
            }
            if (pattern[j] == pattern[i]) {
                j++;
            }
            failure[i] = j;
        }

        return failure;
    }
}
