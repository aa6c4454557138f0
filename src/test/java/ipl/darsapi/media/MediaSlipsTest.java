/*
 * Runs the media library's controllers, codecs, capturers and audio player under Robolectric, with
 * PhoneMedia installed before each test. The tests check callback routing, the feeding of NAL
 * units, camera choice by index, and that empty or undecodable input does not stop the work.
 * Several tests start real worker threads for capture, encoding or playback. They wait on atomic
 * counters or flags with deadlines rather than on fixed sleeps. Codecs come from factory methods
 * keyed by a codec number: these tests use 100 for video and 1001 for Opus.
 */
package ipl.darsapi.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static kr.pe.dark.ijini.smartmonitordark.AppDriver.waitFor;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.TextureView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;

import ipl.darsapi.media.capturer.AudioCapturer;
import ipl.darsapi.media.capturer.VideoCapturer;
import ipl.darsapi.media.codec.AudioConfig;
import ipl.darsapi.media.codec.Decoder;
import ipl.darsapi.media.codec.Encoder;
import ipl.darsapi.media.codec.VideoConfig;
import ipl.darsapi.media.player.AudioPlayer;
import stubs.PhoneMedia;

/**
 * The mended slips of the media library (slips.md A2, A3, A4, A6, A7, A8; A1 is checked by the video call job), and
 * the encoder's lost input slot, an undecodable Opus packet and the audio timestamp base after a player restart.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaSlipsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A plain list is enough because the test asserts right after onEncoded returns, so the
     * callbacks run on the test thread.
     */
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
        // This first call comes before enableSendVideo(true), and a video callback is still
        // expected. So captured video reaches the callback whether or not sending is enabled.
        rmc.onEncoded(100, new QueueElement(1, new byte[]{0, 0, 0, 1, 0x41, 1}, 0, 6, 0, 0, null));
        rmc.enableSendVideo(true);
        rmc.onEncoded(100, new QueueElement(1, new byte[]{0, 0, 0, 1}, 0, 4, 0, 0, null));
        assertEquals(List.of("video", "video"), callbacks);
    }

    @Test
    public void decoderFeedsEveryNalUnitOfAKeyFrameBuffer() {
        H264Encoder encoder = H264Encoder.createH264Encoder();
        // 320*240*6 bytes leaves ample room for three encoded frames.
        ByteBuffer stream = ByteBuffer.allocate(320 * 240 * 6);
        for (int n = 0; n < 3; n++) {
            Picture p = Picture.create(320, 240, ColorSpace.YUV420J);
            // Changes one luma sample per frame, at offsets 0, 100 and 200, so the three pictures
            // differ.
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
        // Codec number 100 gives the video decoder, which needs its size and an output view before
        // decode.
        Decoder decoder = Decoder.createDecoder(100);
        decoder.configureVideo(config);
        decoder.setPlayView(view);

        decoder.decode(new QueueElement(1, buffer, 0, buffer.length, 0, 0, null));
        // The stream holds an SPS (7), a PPS (8) and an IDR slice (5), then two non-IDR slices
        // (1). Every one of these NAL units in the single buffer must reach the codec, in order.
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
        // Opening index 1 shows that the argument is read as a camera index. As a CameraInfo
        // facing value, 1 would mean the front camera, which is index 0 here.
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
                // The first two reads return 0 bytes and every later read returns a full buffer.
                // Each read sleeps 20 ms, so the capture loop runs at a steady pace.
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
        // Waits up to 10 s for three encoded packets or the first capture error. An error here
        // would mean the zero-byte reads ended the capture.
        while (encoded.get() < 3 && errors.get() == 0 && System.currentTimeMillis() < end)
            Thread.sleep(10);
        capturer.stop();
        assertEquals(0, errors.get());
        assertTrue(encoded.get() >= 3);
    }

    @Test
    public void encoderReportsItsInitAndKeepsEncodingAfterFramesWithoutData() throws Exception {
        Encoder encoder = Encoder.createEncoder(100);
        VideoConfig config = new VideoConfig();
        config.setWidth(320);
        config.setHeight(240);
        config.setBps(512 * 1024);
        config.setFps(15);
        config.setKeyFrameRate(1);
        config.setPreviewFormat(ImageFormat.NV21);
        encoder.configureVideo(config);
        AtomicInteger encoded = new AtomicInteger();
        encoder.setDelegate(new Encoder.EncoderDelegate() {
            public void onEncoded(int codec, QueueElement q) { encoded.incrementAndGet(); }
            public void onEncodeError(int codec, int error) { }
        });
        // init is called right after an uninit and must still report 0.
        encoder.uninit();
        assertEquals(0, encoder.init());

        Thread feed = new Thread(() -> { // a lost input slot blocks encode for good
            for (int n = 0; n < 20; n++)
                encoder.encode(new QueueElement(1, null, 0, 0, 6000 * (n + 1), 0, null));
            for (int n = 0; n < 3; n++) {
                byte[] frame = PhoneMedia.cameraFrame(320, 240, n);
                encoder.encode(new QueueElement(1, frame, 0, frame.length, 6000 * (n + 21), 0, null));
            }
        });
        // The thread is a daemon and the join has a 10 s limit, so a blocked encode neither hangs
        // the test nor keeps the JVM alive. The assertion below then fails instead.
        feed.setDaemon(true);
        feed.start();
        feed.join(10000);
        assertTrue(encoded.get() > 0);
        encoder.uninit();
    }

    @Test
    public void aPacketTheOpusDecoderCannotDecodeDoesNotStopThePlayback() throws Exception {
        AtomicBoolean played = new AtomicBoolean();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.set(true));
        byte[] packet = new byte[200];
        // Encodes 320 samples of silence, 20 ms at 16 kHz, into a valid Opus packet whose size in
        // bytes is length.
        int length = new OpusEncoder(16000, 1, OpusApplication.OPUS_APPLICATION_VOIP)
                .encode(new short[320], 0, 320, packet, 0, packet.length);
        Decoder opus = Decoder.createDecoder(1001);
        opus.init();
        AudioConfig config = new AudioConfig();
        config.setSampleRate(16000);
        config.setChannelCount(1);
        opus.configureAudio(config);
        AudioPlayer player = new AudioPlayer(context);
        opus.setDelegate(player);
        player.setDecoder(opus);
        player.setAmp(2.0f);
        player.startPlayOnly(AudioManager.STREAM_MUSIC);

        player.play(new QueueElement(0, new byte[]{3, 0}, 0, 2, 0, 0, null)); // code 3 packet with no frames
        // This packet is played after the undecodable one. Playback counts as continuing once
        // ShadowAudioTrack receives any audio data.
        player.play(new QueueElement(0, packet, 0, length, 20, 0, null));
        try {
            waitFor(played::get);
        } finally {
            // Stopped in finally so the player's thread ends even when waitFor times out.
            player.stop();
        }
    }

    @Test
    public void audioTimestampsStartAgainAfterThePlayerRestarts() {
        List<Integer> stamps = new ArrayList<>();
        LocalMediaController lmc = new LocalMediaController(context);
        lmc.initialize();
        lmc.setMediaBufferCallback(new MediaController.MediaBufferCallback() {
            public void onAudioCapturedData(int codec, byte[] data, int length, int ts) { }
            public void onVideoCapturedData(int codec, byte[] data, int length, int ts) { }
            public void onAudioReceivedData(int codec, byte[] data, int length, int ts) { stamps.add(ts); }
            public void onVideoReceivedData(int codec, byte[] data, int length, int ts) { }
        });
        // The packets stamped 5000 and 5320 are expected as 0 and 320, so timestamps are reported
        // relative to the first packet the player receives.
        lmc.OnCompressedAudio(12, audioPacket(5000));
        lmc.OnCompressedAudio(12, audioPacket(5320));
        lmc.stopAudioPlayer();
        // After the restart, the packet stamped 100 is expected as 0, so the base is taken again
        // from the first packet after startAudioPlayer.
        lmc.startAudioPlayer(0);
        lmc.OnCompressedAudio(12, audioPacket(100));
        lmc.unInitialize();
        assertEquals(List.of(0, 320, 0), stamps);
    }

    private static byte[] audioPacket(int ts) {
        // little-endian timestamp, codec type 1, padding, 4 payload bytes
        return ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(ts).put((byte) 1).array();
    }
}
