package ipl.darsapi.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;

import ipl.darsapi.media.capturer.AudioCapturer;
import ipl.darsapi.media.capturer.VideoCapturer;
import ipl.darsapi.media.codec.AudioConfig;
import ipl.darsapi.media.codec.Decoder;
import ipl.darsapi.media.codec.Encoder;
import ipl.darsapi.media.codec.VideoConfig;
import stubs.PhoneMedia;

/** The mended slips of the media library (slips.md A2, A3, A6, A7, A8; A1 is checked by the video call job). */
@RunWith(RobolectricTestRunner.class)
public class MediaSlipsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> callbacks = new ArrayList<>();

    @Before
    public void setUp() {
        PhoneMedia.install();
    }

    @Test
    public void encodedVideoGoesToTheVideoCallbackAndShortBuffersAreSkipped() {
        RemoteMediaController rmc = new RemoteMediaController(context);
        rmc.setMediaBufferCallback(new MediaController.MediaBufferCallback() {
            public void onAudioCapturedData(int codec, byte[] data, int length, int ts) { callbacks.add("audio"); }
            public void onVideoCapturedData(int codec, byte[] data, int length, int ts) { callbacks.add("video"); }
            public void onAudioReceivedData(int codec, byte[] data, int length, int ts) { }
            public void onVideoReceivedData(int codec, byte[] data, int length, int ts) { }
        });
        rmc.onEncoded(100, new QueueElement(1, new byte[]{0, 0, 0, 1, 0x41, 1}, 0, 6, 0, 0, null));
        rmc.enableSendVideo(true);
        rmc.onEncoded(100, new QueueElement(1, new byte[]{0, 0, 0, 1}, 0, 4, 0, 0, null));
        assertEquals(List.of("video", "video"), callbacks);
    }

    @Test
    public void decoderFeedsEveryNalUnitOfAKeyFrameBuffer() {
        H264Encoder encoder = H264Encoder.createH264Encoder();
        ByteBuffer stream = ByteBuffer.allocate(320 * 240 * 6);
        for (int n = 0; n < 3; n++) {
            Picture p = Picture.create(320, 240, ColorSpace.YUV420J);
            p.getPlaneData(0)[n * 100] = 100;
            stream.put(encoder.encodeFrame(p, ByteBuffer.allocate(320 * 240 * 2)).getData());
        }
        byte[] buffer = new byte[stream.position()];
        stream.flip().get(buffer);
        TextureView view = new TextureView(context);
        view.setSurfaceTexture(new SurfaceTexture(false));
        VideoConfig config = new VideoConfig();
        config.setWidth(320);
        config.setHeight(240);
        Decoder decoder = Decoder.createDecoder(100);
        decoder.configureVideo(config);
        decoder.setPlayView(view);

        decoder.decode(new QueueElement(1, buffer, 0, buffer.length, 0, 0, null));
        assertEquals(List.of(7, 8, 5, 1, 1), PhoneMedia.decoderNals());
    }

    @Test
    public void cameraIndexNotFacingIsOpened() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, back);
        TextureView view = new TextureView(context);
        view.setSurfaceTexture(new SurfaceTexture(false));
        VideoCapturer capturer = VideoCapturer.getInstance(context);

        capturer.start(-1, view, 640, 480, 0, 15f);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        capturer.changeCamera(1);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void emptyReadDoesNotEndTheCapture() throws Exception {
        AtomicInteger reads = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return reads.incrementAndGet() <= 2 ? 0 : size;
            }
        });
        AtomicInteger encoded = new AtomicInteger();
        AtomicInteger errors = new AtomicInteger();
        Encoder opus = Encoder.createEncoder(1001);
        opus.init();
        AudioConfig config = new AudioConfig();
        config.setSampleRate(16000);
        config.setChannelCount(1);
        config.setBps(16384);
        opus.configureAudio(config);
        opus.setDelegate(new Encoder.EncoderDelegate() {
            public void onEncoded(int codec, QueueElement q) { encoded.incrementAndGet(); }
            public void onEncodeError(int codec, int error) { }
        });
        AudioCapturer capturer = AudioCapturer.getInstance(context);
        capturer.setDelegate(new AudioCapturer.AudioCaptureDelegate() {
            public void onAudioCaptureError(int error) { errors.incrementAndGet(); }
            public void onAudioCapturedData(QueueElement q) { }
        });
        capturer.setEncoder(opus);

        capturer.start(0);
        long end = System.currentTimeMillis() + 10000;
        while (encoded.get() < 3 && errors.get() == 0 && System.currentTimeMillis() < end)
            Thread.sleep(10);
        capturer.stop();
        assertEquals(0, errors.get());
        assertTrue(encoded.get() >= 3);
    }
}
