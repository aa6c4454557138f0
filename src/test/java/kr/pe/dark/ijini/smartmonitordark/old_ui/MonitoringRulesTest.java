/*
 * Robolectric tests for monitoring-screen rules that must survive an activity pause or recreation.
 * They use an ActivityController from AppDriver.startMonitoring() so the test can pause, resume or
 * recreate the same screen, and they advance the main looper with AppDriver's idle helpers or with
 * shadowOf(Looper). The checks then count commands recorded by FakeRobot or read the top page of
 * the layout.
 */
package kr.pe.dark.ijini.smartmonitordark.old_ui;

import static kr.pe.dark.ijini.smartmonitordark.AppDriver.later;
import static kr.pe.dark.ijini.smartmonitordark.AppDriver.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import kr.pe.dark.ijini.smartmonitordark.AppDriver;
import kr.pe.dark.ijini.smartmonitordark.R;
import stubs.FakeRobot;

/** Rules the monitoring jobs rest on across a pause or a recreation: the drop warning's 5 s window, the charging alert's 60 s, the tips page. */
@RunWith(RobolectricTestRunner.class)
public class MonitoringRulesTest {
    /**
     * A new temporary store for each test keeps tips progress and settings from one test out of
     * the next.
     */
    @Rule
    public TemporaryFolder store = AppDriver.tempStore();

    /**
     * Counts the recorded commands that exactly equal the play-TTS request carrying the drop
     * warning text, so other TTS requests are not counted.
     */
    private static long dropWarnings() {
        String tts = "[SRT][REQ][PLAY_TTS][" + AppDriver.text(R.string.drop_tts) + "][EOP]";
        return FakeRobot.sent().stream().filter(tts::equals).count();
    }

    /**
     * Holds an upward drag of 30 for 150 ms, which is longer than the move throttle, before
     * releasing the stick, so at least one move is sent.
     */
    private static void driveForward(MonitoringActivity a) {
        View wheel = a.findViewById(R.id.wheel_canvas);
        touch(wheel, MotionEvent.ACTION_DOWN, 65, 65);
        touch(wheel, MotionEvent.ACTION_MOVE, 65, 35);
        later(150);
        touch(wheel, MotionEvent.ACTION_UP, 65, 35);
    }

    @Test
    public void dropWarningSpeaksAgainFiveSecondsAfterAPause() {
        ActivityController<MonitoringActivity> c = AppDriver.startMonitoring();
        // A drop event on the first of the four values is injected, and the wait lets it reach the
        // screen before driving.
        FakeRobot.get().drop(1, 0, 0, 0);
        later(50);
        driveForward(c.get());
        assertEquals(1, dropWarnings());

        // Pause and resume happen on the same controller; then 5200 ms pass, just over the 5 s
        // window, so the next drive must speak the warning a second time.
        c.pause().resume();
        AppDriver.idle(5200);
        driveForward(c.get());
        assertEquals(2, dropWarnings());
    }

    @Test
    public void theChargingAlertsTimeoutEndsWithItsScreen() {
        ActivityController<MonitoringActivity> c = AppDriver.startMonitoring();
        // A battery level of 15 is low enough for the screen to raise the low-battery alert that
        // the test waits for.
        FakeRobot.get().setBattery(15);
        AppDriver.waitDialog(R.string.alert_low_batt_content);

        // The screen is recreated while the alert is showing; the loop then advances 13 steps of 5
        // s, which is 65 s and past the 60 s timeout.
        c.recreate();
        for (int s = 0; s < 65; s += 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            AppDriver.idle(30);
        }
        // No GO_CHARGE command may come from the timeout of the screen that was destroyed.
        assertTrue(FakeRobot.sent().stream().noneMatch(command -> command.contains("GO_CHARGE")));
    }

    @Test
    public void recreationOnTheLastTipsPageShowsItAgain() {
        ActivityController<MonitoringActivity> c = AppDriver.startMonitoring();
        // Two clicks move the tips from the first page onto the last page.
        MonitoringScreenTest.clickButton(MonitoringScreenTest.topPage(c.get()));
        MonitoringScreenTest.clickButton(MonitoringScreenTest.topPage(c.get()));

        c.recreate();
        MonitoringActivity a = c.get();
        later(50);
        View page = MonitoringScreenTest.topPage(a);
        // After recreation the last tips page must be on top again, not the bare overlay.
        assertNotEquals(a.findViewById(R.id.overlay_view), page);
        // Finishing that page must unlock the drawer, just as it does without a recreation.
        MonitoringScreenTest.clickButton(page);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                ((DrawerLayout) a.findViewById(R.id.drawer_layout)).getDrawerLockMode(a.findViewById(R.id.navigation_layout)));
    }
}
