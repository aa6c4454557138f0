/*
 * Checks the monitoring screen's media paths end to end against the robot and phone media fakes:
 * live video and audio from the robot, recording that video to an MP4, a video call from the phone
 * camera, and the phone microphone. PhoneMedia is installed before each test, and every robot
 * stream is stopped after it. Helpers make a TextureView's surface available by hand, wait out the
 * screen's tap guard, cut the last H.264 NAL unit from a frame, and estimate a tone's pitch from
 * PCM. The tests use these to compare what was sent with what arrived.
 */
package kr.pe.dark.ijini.smartmonitordark;

import static kr.pe.dark.ijini.smartmonitordark.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ipl.darsapi.media.capturer.VideoCapturer;

import kr.pe.dark.ijini.smartmonitordark.darsapi.MonitoringManager;
import kr.pe.dark.ijini.smartmonitordark.old_ui.MonitoringActivity;
import stubs.FakeRobot;
import stubs.PhoneMedia;
import stubs.RobotMedia;

/** The media jobs of the monitoring screen, on the robot's and the phone's media stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    @Rule
    public TemporaryFolder store = AppDriver.tempStore();

    @Before
    public void setUp() {
        PhoneMedia.install();
    }

    @After
    public void tearDown() {
        RobotMedia.stopAll();
    }

    @Test
    public void watchAndHearTheRobot() {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // The listener may run on the audio playback thread, so both the writes and the later copy
        // lock on played.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        });
        MonitoringActivity activity = AppDriver.openMonitoring();
        TextureView view = surfaceComes(activity.findViewById(R.id.ropp_cameraview));

        AppDriver.waitSent("H264_TRANS_START");
        // Waits for five decoded video frames and at least 9,600 bytes of played PCM.
        waitFor(() -> PhoneMedia.decoded() >= 5 && played.size() >= 5 * 1920);
        waitFor(() -> RobotMedia.videoSent().size() >= 10);
        int sent = RobotMedia.videoSent().size();
        waitFor(() -> PhoneMedia.decoded() >= sent); // each frame the robot sent is decoded
        List<Integer> nals = PhoneMedia.decoderNals();
        // The decoder must first receive NAL types 7, 8 and 5, which H.264 defines as SPS, PPS and
        // an IDR slice.
        assertEquals(List.of(7, 8, 5), nals.subList(0, 3));
        byte[] pcm;
        synchronized (played) {
            pcm = played.toByteArray();
        }
        // The pitch of the played audio must be within 20 Hz of the robot's tone.
        assertEquals(RobotMedia.TONE_HZ, toneHz(pcm), 20);

        // Removing the decor view from the window, as when the screen goes away, must send
        // H264_TRANS_STOP and end both robot streams.
        activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
        AppDriver.waitSent("H264_TRANS_STOP");
        assertFalse(RobotMedia.isStreamingVideo());
        assertFalse(RobotMedia.isStreamingAudio());
    }

    @Test
    public void recordTheRobotsVideo() throws Exception {
        MonitoringActivity activity = AppDriver.openMonitoring();
        // Time of opening, used as the previous tap for the first guarded tap.
        long opened = System.currentTimeMillis();
        surfaceComes(activity.findViewById(R.id.ropp_cameraview));
        waitFor(() -> RobotMedia.videoSent().size() >= 3);
        View rec = activity.findViewById(R.id.icon_rec);

        long started = tapAfterGuard(rec, opened); // the screen refuses a tap within 2 s of the last one
        AppDriver.waitSent("[SRT][REQ][VIDEO_REC_START][EOP]");
        // Forty sent frames give the recording enough samples for the frame-count check below.
        waitFor(() -> RobotMedia.videoSent().size() >= 40);
        tapAfterGuard(rec, started);
        AppDriver.waitSent("[SRT][REQ][VIDEO_REC_STOP][EOP]");

        File[] mp4 = new File(MonitoringManager.DIRECTORY_REC).listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, mp4.length);
        assertEquals(1, new File(MonitoringManager.DIRECTORY_REC).list().length); // no temp file is left
        // Byte arrays compare by identity, so the last NAL of each sent frame is keyed by its
        // Base64 text.
        Set<String> sent = new HashSet<>();
        for (byte[] frame : RobotMedia.videoSent())
            sent.add(Base64.getEncoder().encodeToString(lastNal(frame)));
        // The first sample of the first video track must be a key frame, and the last NAL of every
        // sample must match one the robot sent.
        DemuxerTrack track = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4[0])).getVideoTracks().get(0);
        Packet first = track.nextFrame();
        assertEquals(Packet.FrameType.KEY, first.getFrameType());
        int frames = 1;
        for (Packet p = first; p != null; p = track.nextFrame(), frames++) {
            byte[] sample = new byte[p.getData().remaining()];
            p.getData().get(sample);
            assertTrue(sent.contains(Base64.getEncoder().encodeToString(lastNal(sample))));
        }
        assertTrue(frames > 15);
        // Decoding the first frame shows that the file's width is the manager's H.264 width; the
        // media store entry points at the same file.
        Picture picture = FrameGrab.createFrameGrab(NIOUtils.readableChannel(mp4[0])).getNativeFrame();
        assertEquals(App.getInstance().getMonitoringManager().getH264Width(), picture.getWidth());
        assertEquals(mp4[0].getAbsolutePath(), PhoneMedia.mediaStore().get(0).getAsString(MediaStore.Video.Media.DATA));
    }

    @Test
    public void videoCall() throws Exception {
        // Turns the definition setting on before the screen opens.
        App.getInstance().getSettingItems().setDefinition(true);
        MonitoringActivity activity = AppDriver.openMonitoring();
        View call = activity.findViewById(R.id.btn_video_call);

        call.performClick();
        surfaceComes(activity.findViewById(R.id.my_camera_view));
        AppDriver.waitSent("VIDEO_H264_TRANS_START");
        // The call opens camera 1 first; the switch button later moves it to camera 0.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        VideoCapturer capturer = ReflectionHelpers.getField(
                App.getInstance().getMonitoringManager().getRemoteMediaController(), "videoCapturer");
        Camera camera = ReflectionHelpers.getField(capturer, "camera");
        // Feeds numbered 640x480 preview frames through the camera's callback, waiting 60 ms after
        // each, until the robot has decoded three; needing more than 100 frames fails the test.
        for (int n = 0; RobotMedia.videoDecoded() < 3; n++) {
            assertTrue(n < 100);
            shadowOf(camera).invokePreviewCallback(PhoneMedia.cameraFrame(640, 480, n));
            AppDriver.idle(60);
        }
        assertArrayEquals(new int[]{640, 480}, RobotMedia.videoSize());
        List<Integer> ts = RobotMedia.videoTimestamps();
        // Timestamps must start at zero or above and increase, and the second must stay below
        // 90000 * 60 = 5,400,000.
        assertTrue(ts.toString(), ts.get(0) >= 0 && ts.get(0) < ts.get(1) && ts.get(1) < 90000 * 60);

        FakeRobot.clearSent();
        // During the call the record icon only shows the vt_using toast, and no VIDEO_REC_START is
        // sent.
        activity.findViewById(R.id.icon_rec).performClick();
        assertEquals(activity.getString(R.string.vt_using), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.trans_camera).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        call.performClick();
        AppDriver.waitSent("VIDEO_H264_TRANS_STOP");
        assertFalse(FakeRobot.sent().contains("[SRT][REQ][VIDEO_REC_START][EOP]"));
    }

    @Test
    public void phoneMic() {
        MonitoringActivity activity = AppDriver.openMonitoring();
        View mic = activity.findViewById(R.id.btn_audio_call);

        mic.performClick();
        AppDriver.waitSent("AUDIO_AAC_TRANS_START");
        waitFor(() -> RobotMedia.audioDecoded() >= 5);
        assertEquals(PhoneMedia.MIC_TONE_HZ, toneHz(RobotMedia.audioPcm()), 20);

        mic.performClick();
        AppDriver.waitSent("AUDIO_AAC_TRANS_STOP");
        // The first 200 ms lets packets already in flight arrive; the count must then stay the
        // same for 300 ms more, showing that sending stopped.
        AppDriver.idle(200);
        int received = RobotMedia.audioReceived();
        AppDriver.idle(300);
        assertEquals(received, RobotMedia.audioReceived());
    }

    /** The bytes after the last 00 00 00 01 start code. */
    static long tapAfterGuard(View button, long lastTap) throws InterruptedException {
        // Sleeps until 2100 ms after lastTap, which is 100 ms past the 2 s guard, or not at all
        // when that time has passed: a tap 500 ms ago means a 1600 ms sleep. Returns the new tap's
        // time for the next call.
        Thread.sleep(Math.max(0, 2100 - (System.currentTimeMillis() - lastTap)));
        button.performClick();
        return System.currentTimeMillis();
    }

    /**
     * Scans backward for the last 00 00 00 01 start code with at least one byte after it and
     * returns a copy of the bytes that follow it; a frame with no such code, or shorter than five
     * bytes, comes back whole and uncopied. For 00 00 00 01 67 … 00 00 00 01 65 AA it returns 65
     * AA.
     */
    static byte[] lastNal(byte[] frame) {
        for (int i = frame.length - 5; i >= 0; i--)
            if (frame[i] == 0 && frame[i + 1] == 0 && frame[i + 2] == 0 && frame[i + 3] == 1)
                return Arrays.copyOfRange(frame, i + 4, frame.length);
        return frame;
    }

    /** The view's surface comes, as when the screen draws it. */
    static TextureView surfaceComes(TextureView view) {
        // Sets a new SurfaceTexture and calls the view's listener directly at 640x480; the
        // listener must already be set, or this throws NullPointerException.
        SurfaceTexture st = new SurfaceTexture(false);
        view.setSurfaceTexture(st);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(st, 640, 480);
        return view;
    }

    /** The frequency of a 16 kHz 16-bit mono tone, from its zero crossings. */
    static int toneHz(byte[] pcm) {
        // last starts at 0, which counts as non-negative, so a signal that starts negative counts
        // one crossing at once.
        int crossings = 0;
        short last = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            // Little-endian: the low byte is masked to 0..255 and the high byte keeps its sign.
            short s = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
            if ((s >= 0) != (last >= 0))
                crossings++;
            last = s;
        }
        // There are two crossings per cycle, scaled by the sample count at 16 kHz: 880 crossings
        // in 16,000 samples (32,000 bytes) give 440 Hz. crossings / 2 is integer division, and
        // fewer than two bytes divides by zero.
        return (int) (crossings / 2 * 16000L / (pcm.length / 2));
    }
}
