package kr.pe.dark.ijini.smartmonitordark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import kr.pe.dark.ijini.smartmonitordark.old_ui.MonitoringActivity;
import stubs.PhoneMedia;
import stubs.RobotMedia;

/** The media jobs of the monitoring screen, on the robot's and the phone's media stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        AppDriver.useTempStore(tmp.getRoot());
        PhoneMedia.install();
    }

    @Test
    public void watchAndHearTheRobot() {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        });
        MonitoringActivity activity = AppDriver.openMonitoring();
        TextureView view = surfaceComes(activity.findViewById(R.id.ropp_cameraview));

        AppDriver.waitSent("H264_TRANS_START");
        waitFor(() -> PhoneMedia.decoded() >= 5 && played.size() >= 5 * 1920);
        List<Integer> nals = PhoneMedia.decoderNals();
        assertEquals(List.of(7, 8, 5), nals.subList(0, 3));
        byte[] pcm;
        synchronized (played) {
            pcm = played.toByteArray();
        }
        assertEquals(RobotMedia.TONE_HZ, toneHz(pcm), 20);

        activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
        AppDriver.waitSent("H264_TRANS_STOP");
        assertFalse(RobotMedia.isStreamingVideo());
        assertFalse(RobotMedia.isStreamingAudio());
    }

    /** The view's surface comes, as when the screen draws it. */
    static TextureView surfaceComes(TextureView view) {
        SurfaceTexture st = new SurfaceTexture(false);
        view.setSurfaceTexture(st);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(st, 640, 480);
        return view;
    }

    /** The frequency of a 16 kHz 16-bit mono tone, from its zero crossings. */
    static int toneHz(byte[] pcm) {
        int crossings = 0;
        short last = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            short s = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
            if ((s >= 0) != (last >= 0))
                crossings++;
            last = s;
        }
        return (int) (crossings / 2 * 16000L / (pcm.length / 2));
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppDriver.idle(50);
        }
    }
}
