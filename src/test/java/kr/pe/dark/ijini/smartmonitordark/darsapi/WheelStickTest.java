/*
 * Checks WheelStick through the monitoring screen's wheel canvas by reading the MOVE commands the
 * fake robot receives, each carrying a forward value and then a turn value. drag presses at the
 * centre, moves to a point, then lets 150 ms pass before the test waits for the command. The tests
 * cover scaling up to the rim, rotation sensitivity, the head stick pinning the wheel, the robot's
 * init position blocking moves, and, directly on DarkGyro, recalibration.
 */
package kr.pe.dark.ijini.smartmonitordark.darsapi;

import static kr.pe.dark.ijini.smartmonitordark.AppDriver.later;
import static kr.pe.dark.ijini.smartmonitordark.AppDriver.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.pe.dark.ijini.smartmonitordark.App;
import kr.pe.dark.ijini.smartmonitordark.AppDriver;
import kr.pe.dark.ijini.smartmonitordark.R;
import kr.pe.dark.ijini.smartmonitordark.old_ui.MonitoringActivity;
import stubs.FakeRobot;

/** WheelStick's rules: direction and speed, rotation sensitivity, release, the held head stick, the robot's init position, gyro calibration. */
@RunWith(RobolectricTestRunner.class)
public class WheelStickTest {
    private static final String MOVE = "SMARTMONITOR[__]MOVE";

    @Rule
    public TemporaryFolder store = AppDriver.tempStore();

    /** A drag on the 130 dp canvas (centre 65/65, full input 50 from it) from the centre to x/y, each step 150 ms apart. */
    private static void drag(View canvas, float x, float y) {
        touch(canvas, MotionEvent.ACTION_DOWN, 65, 65);
        touch(canvas, MotionEvent.ACTION_MOVE, x, y);
        later(150);
    }

    private static List<String> moves() {
        // Keeps every sent MOVE command, in the order sent.
        return FakeRobot.sent().stream().filter(c -> c.startsWith(MOVE)).collect(Collectors.toList());
    }

    @Test
    public void directionAndSpeedFollowTheStickUpToTheRim() {
        MonitoringActivity a = AppDriver.openMonitoring();
        View wheel = a.findViewById(R.id.wheel_canvas);

        drag(wheel, 55, 85);    // back and left: negative forward value, turn left (positive)
        // From the centre, (55, 85) is 10 left and 20 back. 20 of 50 gives forward -400, and 30
        // forward gives 600 below, so full input is 1000.
        assertEquals("SMARTMONITOR[__]MOVE[__]-400[__]50", AppDriver.waitSent(MOVE));
        // 165 is 100 right, beyond the 50 rim, so the input is clipped to full: turn -500 and
        // forward 0.
        touch(wheel, MotionEvent.ACTION_MOVE, 165, 65);    // beyond the back's edge: full turn right
        assertEquals("SMARTMONITOR[__]MOVE[__]0[__]-500", AppDriver.waitSent(MOVE));
    }

    @Test
    public void rotationSensitivityScalesTheTurnOnly() {
        App.getInstance().getSettingItems().setRotation(0);
        MonitoringActivity a = AppDriver.openMonitoring();
        View wheel = a.findViewById(R.id.wheel_canvas);

        drag(wheel, 75, 65);
        // With rotation 0, 10 right turns -33; sensitivity 1 doubles this to -66.
        assertEquals("SMARTMONITOR[__]MOVE[__]0[__]-33", AppDriver.waitSent(MOVE));
        a.getWheelStick().setRotationSensitive(1);
        touch(wheel, MotionEvent.ACTION_MOVE, 75, 65);
        assertEquals("SMARTMONITOR[__]MOVE[__]0[__]-66", AppDriver.waitSent(MOVE));
        later(150);
        touch(wheel, MotionEvent.ACTION_MOVE, 65, 35);
        // Straight up 30 still gives 600, so sensitivity left forward unchanged.
        assertEquals("SMARTMONITOR[__]MOVE[__]600[__]0", AppDriver.waitSent(MOVE));
    }

    @Test
    public void heldHeadStickPinsItAndInitPositionReleasesIt() {
        MonitoringActivity a = AppDriver.openMonitoring();
        View wheel = a.findViewById(R.id.wheel_canvas);
        WheelStick stick = a.getWheelStick();
        FakeRobot.clearSent();

        // With the head canvas held, the wheel stick registers a touch but sends MOVE 0 0.
        touch(a.findViewById(R.id.head_canvas), MotionEvent.ACTION_DOWN, 65, 65);
        stick.drawStick(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 65, 65, 0));
        stick.drawStick(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 65, 15, 0));
        assertTrue(stick.isTouch());
        assertEquals("SMARTMONITOR[__]MOVE[__]0[__]0", AppDriver.waitSent(MOVE));
        stick.drawStick(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 65, 15, 0));
        assertFalse(stick.isTouch());
        touch(a.findViewById(R.id.head_canvas), MotionEvent.ACTION_UP, 65, 65);
        later(150);

        drag(wheel, 65, 35);
        AppDriver.waitSent("SMARTMONITOR[__]MOVE[__]600[__]0");
        // Init position on: the next move sends one MOVE 0 0, drops the touch and shows the menu
        // bar. A new drag then sends nothing, so the count stays 1.
        FakeRobot.get().initPos(true);
        later(50);
        FakeRobot.clearSent();
        touch(wheel, MotionEvent.ACTION_MOVE, 65, 15);
        assertEquals("[SMARTMONITOR[__]MOVE[__]0[__]0]", moves().toString());
        assertFalse(stick.isTouch());
        assertEquals(View.VISIBLE, a.findViewById(R.id.menu_bar).getVisibility());
        drag(wheel, 65, 35);
        assertEquals(1, moves().size());

        // Init position off lets drags move the robot again.
        FakeRobot.get().initPos(false);
        later(50);
        drag(wheel, 65, 35);
        assertEquals("SMARTMONITOR[__]MOVE[__]600[__]0", AppDriver.waitSent(MOVE));
    }

    @Test
    public void gyroRecalibrationTakesTheNewRestingValue() {
        DarkGyro gyro = new DarkGyro();
        // 101 resting samples of 0, then calibration is reset and 101 samples of 0.1 rad are fed.
        // The new resting value is 0.1 rad in degrees, about 5.73, so the earlier zeros no longer
        // count.
        for (int i = 0; i <= 100; i++) {
            gyro.SetRawValue(new float[] {0, 0, 0});
        }
        gyro.Set_bCalibrated(false);
        for (int i = 0; i <= 100; i++) {
            gyro.SetRawValue(new float[] {0.1f, 0.1f, 0.1f});
        }
        assertEquals(0.1f * 180f / (float) Math.PI, gyro.m_initV[0], 0.001f);
    }
}
