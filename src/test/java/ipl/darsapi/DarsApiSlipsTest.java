/*
 * Drives Iop, Message, Robot, EchoCanceller and H264Codec under Robolectric, with shadows that
 * record what reaches the native or codec layer. Raw-sound callbacks are observed through a media
 * handler set on Iop, and tearDown clears that handler. The codec tests share the fed list: feed,
 * the shadow codec's processing step, stores each input buffer the codec consumes and writes a
 * short fixed NAL as output. The shadow classes keep what they see in static fields, which the
 * tests then read.
 */
package ipl.darsapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import ipl.darsapi.utils.NotiData;

/** The mended slips of ipl.darsapi outside the media package (issue 16). */
@RunWith(RobolectricTestRunner.class)
public class DarsApiSlipsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the shadow codec may call feed on a codec thread while the test thread
     * polls isEmpty and reads element 0.
     */
    private final List<byte[]> fed = Collections.synchronizedList(new ArrayList<>());

    @After
    public void tearDown() {
        // The handler is set on the Iop class itself, so without this reset it would keep
        // receiving callbacks in later tests.
        Iop.SetMediaHandler(null);
    }

    @Test
    public void soundEventWithoutPcmDataIsPassedOnEmpty() {
        List<Integer> sizes = new ArrayList<>();
        Iop.SetMediaHandler(new DarsapiMediaHandler() {
            public void OnBitmapData(Bitmap bitmap) { }
            public void OnPCMData(int channelType, int sampleRate, byte[] data, int dataLen) { sizes.add(dataLen); }
            public void OnCompressedAudio(int codecType, byte[] data) { }
            public void OnYUVFrame(int width, int height, int mediaType, int length, byte[] data) { }
            public int OnH264Frame(int frameFlags, byte[] data) { return 0; }
        });
        // The expected sizes 0 and 4 mean the handler gets the callback length minus six: the
        // 6-byte event arrives with no PCM data, and the 10-byte one arrives with 4 bytes.
        Iop.DARSAPI_CALLBACK(Iop.DARSAPI_MESSAGE_RAWSOUND_RECEIVED, 6, new byte[6]);
        Iop.DARSAPI_CALLBACK(Iop.DARSAPI_MESSAGE_RAWSOUND_RECEIVED, 10, new byte[10]);
        assertEquals(List.of(0, 4), sizes);
    }

    @Test
    public void notificationTextKeepsItsColonsAndMayBeEmpty() {
        // data1 is split on colons, and the message is expected to be everything after the second
        // colon, so "a:b" keeps its inner colon. A data1 ending in that colon must give an empty
        // message rather than fail.
        Message message = new Message().setData1("11011:3:a:b").setData2("1:N:N:N").setReserved2("x");
        assertEquals("a:b", Message.parserNotiData(message).getMessage());
        NotiData empty = Message.parserNotiData(message.setData1("24007:3:"));
        assertEquals("", empty.getMessage());
    }

    @Test
    public void localInitializeReportsANativeFailure() throws Exception {
        // The relay stand-in answers only initializeV2; the local initialize gets 0 from the native side.
        assertEquals(-1, Robot.getInstance(context).initialize(105, 105));
    }

    @Test
    @Config(shadows = ShadowEchoCanceller.class)
    public void echoCancellerGetsFilterLengthAndSamplingRateInTheirPlaces() {
        // openEcho gets 8000 second and 1024 third, but open must receive 1024 as filter_length
        // and 8000 as sampling_rate, so the two change places on the way down.
        new EchoCanceller().openEcho(160, 8000, 1024);
        assertArrayEquals(new int[]{160, 1024, 8000}, ShadowEchoCanceller.opened);
    }

    @Test
    @Config(shadows = BusyMediaCodec.class)
    public void waitingDecodeQueuesAFrameTheSixthDequeueGets() throws Exception {
        ShadowMediaCodec.addDecoder(H264Codec.H264MIME, new ShadowMediaCodec.CodecConfig(1024, 1024, this::feed));
        H264Codec codec = new H264Codec();
        codec.InitDecoder(null);
        // Set after InitDecoder, so the first five input dequeues of DecodeFrame return
        // INFO_TRY_AGAIN_LATER and the sixth reaches the normal shadow. The frame must then be
        // queued exactly once, with its bytes unchanged.
        BusyMediaCodec.busy = 5;
        codec.DecodeFrame(true, new byte[]{0, 0, 0, 1, 0x65, 7});
        assertEquals(1, fed.size());
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x65, 7}, fed.get(0));
    }

    @Test
    public void semiPlanarEncoderGetsUBeforeV() throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat(H264Codec.H264MIME, 320, 240);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(true).setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build())
                .build());
        ShadowMediaCodec.addEncoder(H264Codec.H264MIME, new ShadowMediaCodec.CodecConfig(320 * 240 * 3 / 2, 1024, this::feed));
        H264Codec codec = new H264Codec();
        codec.setHighDefinition(false);
        codec.InitEncoder(100000, 1, 5);
        codec.ControlEncodingAndTransfer(true);
        byte[] nv21 = new byte[320 * 240 * 3 / 2];
        // NV21 stores V then U in each pair after the 76800 luma bytes. The test fills those pairs
        // with V,U and expects the encoder input to begin its chroma with U then V, the
        // semi-planar order.
        for (int i = 320 * 240; i < nv21.length; i += 2) {
            nv21[i] = 'V';
            nv21[i + 1] = 'U';
        }
        Thread.sleep(250); // the encoder takes a preview frame once its 200 ms frame delay is over
        codec.onPreviewFrame(nv21, null);
        // Polls up to 200 times at 10 ms each, about 2 s, because encoding runs on another thread.
        // Release comes only after the first buffer has been fed or the wait has run out.
        for (int i = 0; i < 200 && fed.isEmpty(); i++) Thread.sleep(10);
        codec.Release();
        byte[] in = fed.get(0);
        assertEquals('U', in[320 * 240]);
        assertEquals('V', in[320 * 240 + 1]);
    }

    private void feed(ByteBuffer in, ByteBuffer out) {
        byte[] data = new byte[in.remaining()];
        in.get(data);
        fed.add(data);
        out.put(new byte[]{0, 0, 0, 1, 0x41});
    }

    /** Stands in for the native speex echo canceller: keeps what open() is given. */
    @Implements(value = EchoCanceller.class, isInAndroidSdk = false)
    public static class ShadowEchoCanceller {
        static int[] opened;

        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected int open(int frame_size, int filter_length, int sampling_rate) {
            opened = new int[]{frame_size, filter_length, sampling_rate};
            return 0;
        }
    }

    /** A decoder whose input buffers are all taken for the next `busy` dequeue attempts. */
    @Implements(MediaCodec.class)
    public static class BusyMediaCodec extends ShadowMediaCodec {
        static int busy;

        @Override
        @Implementation
        protected int native_dequeueInputBuffer(long timeoutUs) {
            // Post-decrement: with busy = 5 the calls see 5, 4, 3, 2 and 1 and each returns
            // TRY_AGAIN. The sixth sees 0 and falls through to the normal shadow, leaving busy
            // negative until a test sets it again.
            return busy-- > 0 ? MediaCodec.INFO_TRY_AGAIN_LATER : super.native_dequeueInputBuffer(timeoutUs);
        }
    }
}
