/*
 * Checks the settings screen against the monitoring screen it is opened from. The monitoring
 * screen's Robolectric controller is read by reflection, so that each visit pauses it, builds
 * SettingActivity from the intent it started, and resumes it afterwards. The back helper hands the
 * settings result to the monitoring screen before resuming it. The tests cover several things: the
 * volume slider's round trip to the fake robot, toggles saved in SettingItems and applied to the
 * monitoring views, alerts appearing on the monitoring screen, and the last of touch or gyro
 * chosen in a visit being the one kept.
 */
package kr.pe.dark.ijini.smartmonitordark;

import static kr.pe.dark.ijini.smartmonitordark.AppDriver.tapRow;
import static kr.pe.dark.ijini.smartmonitordark.AppDriver.waitDialog;
import static kr.pe.dark.ijini.smartmonitordark.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import kr.pe.dark.ijini.smartmonitordark.old_ui.MonitoringActivity;
import kr.pe.dark.ijini.smartmonitordark.old_ui.SettingActivity;
import kr.pe.dark.ijini.smartmonitordark.old_ui.SettingItems;
import stubs.FakeRobot;

/** The settings screen opened from the drawer: what it shows, the volume slider, and the round trip back. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
    @Rule
    public TemporaryFolder store = AppDriver.tempStore();
    private MonitoringActivity a;
    /**
     * Taken from the shadow because openMonitoring returns only the activity, and the controller
     * is needed to pause and resume it.
     */
    private ActivityController<MonitoringActivity> monitoring;
    /**
     * Set by openSettings so that back can return the result against the same intent.
     */
    private ShadowActivity.IntentForResult request;

    @Before
    public void setUp() {
        a = AppDriver.openMonitoring();
        monitoring = ReflectionHelpers.getField(shadowOf(a), "controller");
    }

    /** Drawer row 7 starts the settings screen over the paused monitoring screen. */
    private SettingActivity openSettings() {
        tapRow(a, 7);
        request = shadowOf(a).getNextStartedActivityForResult();
        // Pausing before building the settings screen follows the order Android uses when one
        // activity covers another.
        monitoring.pause();
        return Robolectric.buildActivity(SettingActivity.class, request.intent).setup().get();
    }

    /** Back on the settings screen: its result goes to the monitoring screen, which comes to the front. */
    private void back(SettingActivity s) {
        s.findViewById(R.id.setting_back).performClick();
        // The result is delivered before resume, matching Android, where onActivityResult runs
        // before onResume.
        shadowOf(a).receiveResult(request.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        monitoring.resume();
    }

    private static int image(SettingActivity s, int id) {
        // Returns the resource id that the image's drawable was created from, so toggle and mode
        // icons can be compared by id.
        return shadowOf(((ImageView) s.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void changedSettingsComeBackIntoEffectAndShowNextTime() {
        SettingActivity s = openSettings();
        SeekBar volume = s.findViewById(R.id.vol_seekbar);
        // The slider starts at the robot's volume level 7.
        assertEquals(7, volume.getProgress());
        assertEquals("15", ((TextView) s.findViewById(R.id.tvVol3)).getText().toString());
        volume.setProgress(10);
        // The volume command is triggered through onStopTrackingTouch, which setProgress does not
        // call, so the test calls the listener itself.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        AppDriver.waitSent("[SRT][REQ][SET_VOL_LEVEL][10][EOP]");
        waitFor(() -> FakeRobot.get().volume() == 10);

        // Switches to gyro mode, turns drop, simul and definition off, and sets rotation to 0. The
        // log is then cleared, so only what returning sends is seen.
        s.findViewById(R.id.setting_gyro_image).performClick();
        s.findViewById(R.id.setting_image_drop).performClick();
        s.findViewById(R.id.setting_image_simul).performClick();
        s.findViewById(R.id.setting_image_definition).performClick();
        ((SeekBar) s.findViewById(R.id.rot_seekbar)).setProgress(0);
        FakeRobot.clearSent();
        back(s);
        AppDriver.waitSent("SMARTMONITOR[__]DROP[__]POWER[__]OFF");
        // In gyro mode the wheel stick is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.wheel_canvas).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.preview_layout).getVisibility());
        SettingItems saved = new SettingItems(a);
        // Control mode 1 is gyro; the touch test below reads 0.
        assertEquals(1, saved.getControlMode());
        assertEquals(0, saved.getRotation());
        // Every toggle tapped is now off, while running stays on.
        assertFalse(saved.isDrop() || saved.isSimul() || saved.isDefinition() || !saved.isRunning());
        // Once the camera surface exists, the stream start command goes out with QVGA.
        MediaJobsTest.surfaceComes(a.findViewById(R.id.ropp_cameraview));
        AppDriver.waitSent("H264_TRANS_START_QVGA");

        // A second visit reads the saved values back: gyro focused, drop off, running on, volume
        // 10.
        s = openSettings();
        assertEquals(R.drawable.setting_icon_gyromode_focus, image(s, R.id.setting_gyro_image));
        assertEquals(R.drawable.toggle_off, image(s, R.id.setting_image_drop));
        assertEquals(R.drawable.toggle_on, image(s, R.id.setting_image_running));
        assertEquals(10, ((SeekBar) s.findViewById(R.id.vol_seekbar)).getProgress());
    }

    @Test
    public void afterSettingsTheRobotsAlertsShowOnTheMonitoringScreen() {
        back(openSettings());
        FakeRobot.get().lowBattery();
        // Unwrapping the dialog's context shows the low-battery alert is attached to the
        // monitoring activity itself.
        assertSame(a, ((ContextWrapper) waitDialog(R.string.low_batt).getContext()).getBaseContext());
    }

    @Test
    public void gyroThenTouchInOneVisitKeepsTouch() {
        SettingActivity s = openSettings();
        s.findViewById(R.id.setting_gyro_image).performClick();
        s.findViewById(R.id.setting_touch_image).performClick();
        assertEquals(R.drawable.setting_icon_touchmode_focus, image(s, R.id.setting_touch_image));
        back(s);
        // Touch is mode 0. After 600 ms the wheel stick is shown again.
        assertEquals(0, new SettingItems(a).getControlMode());
        AppDriver.idle(600);
        assertEquals(View.VISIBLE, a.findViewById(R.id.wheel_canvas).getVisibility());
    }

    @Test
    public void touchThenGyroInOneVisitKeepsGyro() {
        SettingActivity s = openSettings();
        s.findViewById(R.id.setting_gyro_image).performClick();
        back(s);
        // The first visit leaves gyro saved. Within the second visit, touch and then gyro are
        // tapped, and the later tap wins.
        s = openSettings();
        s.findViewById(R.id.setting_touch_image).performClick();
        s.findViewById(R.id.setting_gyro_image).performClick();
        assertEquals(R.drawable.setting_icon_gyromode_focus, image(s, R.id.setting_gyro_image));
        back(s);
        assertEquals(1, new SettingItems(a).getControlMode());
    }
}
