/*
 * Tests VideoCapturer and AudioCapturer, both obtained through getInstance, under Robolectric with
 * PhoneMedia installed and a TextureView that has a SurfaceTexture. tearDown stops both capturers
 * so no camera or reader thread carries into the next test. Audio errors arrive through the
 * delegate, possibly on the capture thread, so the error list is locked on each access. The
 * private fields camera and thread are read by reflection to see whether resources were let go or
 * never made.
 */
package ipl.darsapi.media.capturer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.google.common.util.concurrent.Uninterruptibles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import ipl.darsapi.media.QueueElement;
import stubs.PhoneMedia;

/** Slips of the phone's camera and microphone capturers (issue 19). */
@RunWith(RobolectricTestRunner.class)
public class CapturerSlipsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> errors = new ArrayList<>();
    private TextureView view;

    @Before
    public void setUp() {
        PhoneMedia.install();
        view = new TextureView(context);
        view.setSurfaceTexture(new SurfaceTexture(false));
    }

    @After
    public void tearDown() {
        VideoCapturer.getInstance(context).stop();
        AudioCapturer.getInstance(context).stop();
    }

    private AudioCapturer audioCapturer() {
        AudioCapturer capturer = AudioCapturer.getInstance(context);
        capturer.setDelegate(new AudioCapturer.AudioCaptureDelegate() {
            public void onAudioCaptureError(int error) { synchronized (errors) { errors.add(error); } }
            public void onAudioCapturedData(QueueElement q) { }
        });
        return capturer;
    }

    @Test
    public void unsupportedSizeReleasesTheCameraAndFailsWithoutADelegate() {
        VideoCapturer capturer = VideoCapturer.getInstance(context);

        // A 500x300 size must be refused even though no delegate is set. The camera field must be
        // null afterwards, so the camera that was opened is not kept.
        assertFalse(capturer.start(-1, view, 500, 300, 0, 15f));
        assertNull(ReflectionHelpers.getField(capturer, "camera"));
    }

    @Test
    public void changeOrientationKeepsItsDegreeAndTheSharedCapturer() {
        VideoCapturer capturer = VideoCapturer.getInstance(context);
        capturer.start(-1, view, 640, 480, 0, 15f);

        // 0 means success, and the camera's display orientation must then be 180.
        assertEquals(0, capturer.changeOrientation(180));
        Camera camera = ReflectionHelpers.getField(capturer, "camera");
        assertEquals(180, shadowOf(camera).getDisplayOrientation());
        // Stopping through a new getInstance call must release this same camera, so
        // changeOrientation did not replace the shared capturer.
        VideoCapturer.getInstance(context).stop();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void flashTogglesOnACameraWithoutFlashModes() {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        VideoCapturer capturer = VideoCapturer.getInstance(context);
        capturer.start(-1, view, 640, 480, 0, 15f);
        Camera camera = ReflectionHelpers.getField(capturer, "camera");
        // Removes the supported flash-mode list so setCameraFlash meets a camera that reports
        // flash but has no modes. Both calls must still return 0.
        camera.getParameters().remove("flash-mode-values");

        assertEquals(0, capturer.setCameraFlash(true));
        assertEquals(0, capturer.setCameraFlash(false));
    }

    @Test
    public void stopOfTheSharedCapturerEndsARunningCapture() {
        AudioCapturer capturer = audioCapturer();
        capturer.start(0);

        // The stop goes through getInstance rather than the local variable and must still end the
        // capture started on capturer.
        AudioCapturer.getInstance(context).stop();
        assertFalse(capturer.isRunning());
    }

    @Test
    public void unsupportedChannelCountReportsAnInitErrorAndStartsNoReader() {
        AudioCapturer capturer = audioCapturer();

        // Asks for three channels. The only expected outcome is a single ERROR_CAPTURE_INIT_FAIL
        // and no reader thread.
        capturer.start(0, 16000, 3, 16, false);
        assertEquals(List.of(AudioCapturer.ERROR_CAPTURE_INIT_FAIL), errors);
        assertNull(ReflectionHelpers.getField(capturer, "thread"));
    }

    @Test
    public void stopDuringAShortReadWaitsForTheReader() throws Exception {
        CountDownLatch reading = new CountDownLatch(1);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Signals the test once the reader is inside a read, so that stop lands during it.
                reading.countDown();
                // Like a device's read, this one is not cut short by an interrupt.
                Uninterruptibles.sleepUninterruptibly(100, TimeUnit.MILLISECONDS);
                // Returns half the requested size, a short read.
                return size / 2;
            }
        });
        AudioCapturer capturer = audioCapturer();
        capturer.start(0);
        assertTrue(reading.await(10, TimeUnit.SECONDS));

        capturer.stop();
        // Gives the reader time to finish its 100 ms read after stop. No error may be reported for
        // that read.
        Thread.sleep(300);
        synchronized (errors) {
            assertEquals(List.of(), errors);
        }
    }
}
