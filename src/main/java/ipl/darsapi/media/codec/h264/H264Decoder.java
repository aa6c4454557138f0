/*
 * Decodes an H.264 stream straight onto a view's surface with the platform MediaCodec. init
 * creates the codec and a video format sized from videoConfig. decode rebases each timestamp,
 * requires a four-byte start code and drops everything until an SPS unit arrives.
 * initializeDecoder splits that SPS buffer by start code, sets the first two units as csd-0 and
 * csd-1, and configures and starts the codec on playView's surface. Frames are then still dropped
 * until the first IDR unit, after which internalDecode queues each one and renders at most one
 * output per call; uninit clears the gate so a new stream needs SPS and IDR again.
 */
package ipl.darsapi.media.codec.h264;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;

import ipl.darsapi.Logger;
import ipl.darsapi.media.MediaController;
import ipl.darsapi.media.QueueElement;
import ipl.darsapi.media.codec.Decoder;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class H264Decoder extends Decoder {
    private static String DECODER_TYPE_H264 = "video/avc";

    /**
     * Ties the output surface to the two gate flags: isSpsPPSDecoded is set once the codec is
     * configured on this surface, and isFirstIFrame once an IDR unit has been seen after that.
     */
    private class SurfaceInfo {
        private Surface surface;
        private boolean isSpsPPSDecoded = false;
        private boolean isFirstIFrame = false;

        public SurfaceInfo(SurfaceTexture surface) {
            this.surface = new Surface(surface);
        }

        public SurfaceInfo(Surface surface) {
            this.surface = surface;
        }

        public Surface getSurface() {
            return surface;
        }
    }

    private MediaCodec decoder = null;
    private MediaCodec.BufferInfo info = null;
    private ByteBuffer[] inputBuffers = null;
    private MediaFormat format = null;
    private SurfaceInfo surface;

    private byte[] sps = null;
    private byte[] pps = null;

    private long firstTimeStamp = 0;

    private boolean isDrawDirect = true;
    /**
     * Sized as one YUV 4:2:0 picture, width*height*3/2 bytes; for 640x480 that is 460800.
     */
    private byte[] lastDecodedBuffer = null;
    private MediaFormat decodedFormat = null;

    public H264Decoder(){
        super();
        this.codec = MediaController.CODEC_H264;
    }

    @Override
    public int init() {
        // Any failure here is only printed and init still returns 0; if the codec cannot be
        // created, decoder stays null and decode returns 0 for every frame.
        try {
            decoder = MediaCodec.createDecoderByType(DECODER_TYPE_H264);
            format = MediaFormat.createVideoFormat(DECODER_TYPE_H264, videoConfig.getWidth(), videoConfig.getHeight());
            info = new MediaCodec.BufferInfo();
            lastDecodedBuffer = new byte[videoConfig.getWidth()*videoConfig.getHeight()*3/2];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public int uninit() {
        if (decoder != null) {
            // stop throws IllegalStateException when the codec was never configured and started,
            // for example when no valid surface was found; catching it lets release still run.
            try {
                decoder.stop();
            } catch (IllegalStateException i){
                i.printStackTrace();
            };
            decoder.release();
            decoder = null;
        }
        inputBuffers = null;
        info = null;
        // Clearing the flags means that if this SurfaceInfo is still reachable elsewhere it no
        // longer passes the gate.
        if(surface != null)
        {
            surface.isSpsPPSDecoded = false;
            surface.isFirstIFrame = false;
        }
        surface = null;
        return 0;
    }

    @Override
    public int decode(QueueElement element) {
        byte frame[] = element.buffer;
        int frameLength = element.bufferLength;
        // The incoming timestamp is divided by 90 before rebasing, so a raw ts of 9000 becomes
        // 100; the first nonzero result becomes the base, and a first result of 0 leaves the base
        // unset so the next frame sets it.
        long currentIncome = element.ts/90;
        if( firstTimeStamp == 0)
            firstTimeStamp = currentIncome;

        // Rebasing happens before the validity checks, so even frames that are dropped below get
        // their timestamp rewritten.
        element.ts = currentIncome - firstTimeStamp;
        if ((decoder == null) || (frame == null) || (frameLength < 5) || (frameLength > frame.length)){
            return 0;
        }

        // Only the four-byte start code 00 00 00 01 at offset 0 is accepted; a three-byte start
        // code returns -1 without decoding.
        if(frame[0] != 0 || frame[1] != 0 || frame[2] != 0 || frame[3] != 1){
            Logger.d(TAG, "H264NativeDecoder decode no startCode");
            return -1;
        }

        // The low five bits of the byte after the start code are the H.264 NAL unit type: 7 is SPS
        // and 5 is an IDR slice.
        int nalType = frame[4] & 0x1F;

        if(surface != null && surface.isSpsPPSDecoded)
        {
            if((surface.isFirstIFrame == false) && nalType == 5)
                surface.isFirstIFrame = true;

            if(surface.isFirstIFrame == false)
                return 0;
        } else if(nalType == 7) {
            codecInfo = frame;
            initializeDecoder(element);
            return 0;
        } else {
            return 0;
        }

        return internalDecode(element);
    }
    
     /**
      * Expects element.ts already rebased by decode, or 0 for units fed in by initializeDecoder.
      */
     private int internalDecode(QueueElement element)
    {
        byte[] frame = element.buffer;
        int frameLength = element.bufferLength;
        long currentIncome = element.ts;
        if ((frame == null) || (frameLength < 5) || (frameLength > frame.length))
            return 0;
        int nalType = frame[4] & 0x1F;

        // Repeats the IDR check so units handed over by initializeDecoder, which bypass decode,
        // can also open the gate.
        if((surface != null) && (surface.isSpsPPSDecoded) && (nalType == 5))
            this.surface.isFirstIFrame = true;

        if(surface != null && surface.isSpsPPSDecoded && surface.isFirstIFrame) {
        
            try {
                // Waits up to 10000 microseconds for a free input slot.
                int inputBufferIndex = decoder.dequeueInputBuffer(10000);
                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                    ((Buffer) inputBuffer).clear();
                    // After clear the buffer's remaining space is its full capacity; a frame that
                    // does not fit is queued as an empty buffer so the slot is still returned to
                    // the codec.
                    if (frameLength <= inputBuffer.remaining()) {
                        inputBuffer.put(frame, 0, frameLength);
                        ((Buffer) inputBuffer).clear();
                        ((Buffer) inputBuffer).position(0);
                        decoder.queueInputBuffer(inputBufferIndex, 0, frameLength, currentIncome, 0);
                    } else {
                        Logger.d(TAG, "H264NativeDecoder frame larger than input buffer");
                        decoder.queueInputBuffer(inputBufferIndex, 0, 0, currentIncome, 0);
                    }
                }

                // At most one output buffer is drained per input, with the same 10 ms wait, so
                // decoded pictures can lag behind queued frames.
                int outputBufferIndex = decoder.dequeueOutputBuffer(info, 10000);
                if (outputBufferIndex >= 0) {
                    // With isDrawDirect true the buffer is rendered to the configured surface as
                    // it is released.
                    decoder.releaseOutputBuffer(outputBufferIndex, isDrawDirect);

                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    Logger.d(TAG,"outputBufferIndex - INFO_OUTPUT_BUFFERS_CHANGED");
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    decodedFormat = decoder.getOutputFormat();
                    Logger.d(TAG,"outputBufferIndex - INFO_OUTPUT_FORMAT_CHANGED format : " + format);
                }

                // Returned only after the output step has run; the frame that found no input slot
                // is not queued and is lost.
                if(inputBufferIndex < 0)
                    return -1000;
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    // KMP failure table for the pattern search below
    private static int[] computeFailure(byte[] pattern) {
        // For the start code {0,0,0,1} the table is {0,1,2,0}: each leading zero extends the
        // border by one, and the final 1 falls back through failure[1] and failure[0] to 0.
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

    // KMP search; a pattern byte of 42 ('*') matches any byte
    private static int indexOf(byte[] data, int data_offset, int data_len, byte[] pattern) {
        // data_len is an exclusive end index into data, not a count from data_offset.
        if (data != null && pattern != null) {
            int[] failure = computeFailure(pattern);

            int j = 0;
            for (int i = data_offset; i < data_len; i++) {
                // Example: data {0,0,0,0,1} reaches j=3 after three zeros, the fourth zero falls
                // back to j=2 and rematches to 3, and the 1 completes the match, returning
                // 4-4+1=1.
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

    /**
     * Bytes before the first start code are dropped, and each returned unit keeps its own
     * four-byte start code.
     */
    private List<byte[]> splitStartCode(byte[] data) {
        byte[] pattern = new byte[]{0, 0, 0, 1};
        int data_len = data.length;
        List<Integer> posList = new ArrayList<Integer>();
        int found = indexOf(data, 0, data_len, pattern);
        int start_offset = 0;
        while (found >= 0) {
            posList.add(found);
            // Searching restarts past the matched start code, so matches never overlap.
            start_offset = found+pattern.length;
            found = indexOf(data, start_offset, data_len, pattern);
        }
        List<byte[]> dataList = new ArrayList<byte[]>();
        // Slices are cut from the back, each running from its start code to where the next unit
        // began; positions {0,12} in a 20-byte buffer give [0,12) and [12,20).
        for (int i = posList.size() - 1; i >= 0; i--) {
            int pos = posList.get(i);
            byte[] tmp = new byte[data_len - pos];
            data_len = data_len - tmp.length;

            System.arraycopy(data, pos, tmp, 0, tmp.length);
            dataList.add(0, tmp);
        }
        return dataList;
    }

    private synchronized void initializeDecoder(QueueElement element)
    {
        Logger.d(TAG, "initializeDecoder");

        // Expects the SPS buffer to carry the SPS first and the PPS second, followed by any
        // further units.
        List<byte[]> dataArray = splitStartCode(element.buffer);

        // With fewer than two units nothing is configured, so the gate stays closed and the next
        // SPS frame tries again.
        if (dataArray.size() < 2) {
            firstTimeStamp = 0;
            return;
        }

        sps = dataArray.get(0);
        pps = dataArray.get(1);
        format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
        format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));

        try {
            boolean isSurfaceValid = false;
            // A TextureView counts as ready when its SurfaceTexture is available; a SurfaceView
            // when its holder's surface is valid; any other view leaves it false.
            if(playView instanceof TextureView)
                isSurfaceValid = ((TextureView) playView).isAvailable();
            else if(playView instanceof SurfaceView)
                isSurfaceValid = ((SurfaceView) playView).getHolder().getSurface().isValid();

            if(playView != null && isSurfaceValid){
                if(playView instanceof TextureView)
                    surface = new SurfaceInfo(((TextureView) playView).getSurfaceTexture());
                else if(playView instanceof SurfaceView)
                    surface = new SurfaceInfo(((SurfaceView) playView).getHolder().getSurface());

                // Rotation set on the format before configure, taken from the inherited degree
                // value.
                format.setInteger(MediaFormat.KEY_ROTATION,degree);
                decoder.configure(format, surface.getSurface(), null, 0);
                decoder.start();
                // Input buffers can only be fetched once the codec is started, and internalDecode
                // indexes into this array.
                inputBuffers = decoder.getInputBuffers();
                surface.isSpsPPSDecoded = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Units after SPS and PPS, such as an IDR slice sent in the same buffer, are decoded at
        // once with timestamp 0; if configuration failed, internalDecode does nothing with them.
        for (int i = 2; i < dataArray.size(); i++) {
            byte[] data = dataArray.get(i);
            internalDecode(new QueueElement(QueueElement.TYPE_VIDEO, data, 0, data.length, 0, 0, null));
        }
        // Reset so the next frame decoded becomes the new timestamp base.
        firstTimeStamp = 0;
    }

    @Override
    public MediaFormat getMediaFormat(){
        return format;
    }

    @Override
    public Bitmap getLastImage() {
        return null;
    }
}
