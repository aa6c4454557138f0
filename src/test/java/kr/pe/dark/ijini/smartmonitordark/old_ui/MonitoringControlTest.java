/*
 * Robolectric tests for driving and head control on MonitoringActivity. Each test opens the screen
 * through AppDriver, touches the wheel or head canvas (or feeds gyroscope events), and then reads
 * the command strings FakeRobot recorded and the state of the views. FakeRobot's sent list is
 * cleared before each step that is checked, so only that step's commands are counted. Charging is
 * switched on through FakeRobot part-way through some tests to show that control is then refused
 * with a dialog.
 */
package kr.pe.dark.ijini.smartmonitordark.old_ui;

import static kr.pe.dark.ijini.smartmonitordark.AppDriver.later;
import static kr.pe.dark.ijini.smartmonitordark.AppDriver.text;
import static kr.pe.dark.ijini.smartmonitordark.AppDriver.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import kr.pe.dark.ijini.smartmonitordark.App;
import kr.pe.dark.ijini.smartmonitordark.AppDriver;
import kr.pe.dark.ijini.smartmonitordark.R;
import stubs.FakeRobot;

/** Jobs "drive" (with the wheel-type switch and gyro mode) and "turn the head" on the monitoring screen (issue 5). */
@RunWith(RobolectricTestRunner.class)
public class MonitoringControlTest {
    /**
     * Each test gets a fresh temporary folder from AppDriver.tempStore(), so stored settings do
     * not carry over between tests.
     */
    @Rule
    public TemporaryFolder store = AppDriver.tempStore();

    @Test
    public void wheelStickDrivesAndWheelTypeButtonSwitches() {
        // Earlier traffic from opening the screen is cleared so that waitSent and the counts below
        // only see commands caused by the touches.
        MonitoringActivity a = AppDriver.openMonitoring();
        View wheel = a.findViewById(R.id.wheel_canvas);
        View menuBar = a.findViewById(R.id.menu_bar);
        FakeRobot.clearSent();

        // Pressing at 65,65 and dragging to 75,35 moves 10 right and 30 up, and the screen is
        // expected to send speed 600 and turn -20 for that drag.
        touch(wheel, MotionEvent.ACTION_DOWN, 65, 65);
        touch(wheel, MotionEvent.ACTION_MOVE, 75, 35);
        assertEquals("SMARTMONITOR[__]MOVE[__]600[__]-20", AppDriver.waitSent("SMARTMONITOR[__]MOVE"));
        touch(wheel, MotionEvent.ACTION_MOVE, 65, 35);    // within 100 ms: dropped
        // Only one MOVE command may be in the list; a second one would mean the quick follow-up
        // move was not throttled.
        assertEquals(1, FakeRobot.sent().stream().filter(c -> c.startsWith("SMARTMONITOR[__]MOVE")).count());
        // While the stick is held, the menu bar is hidden and the running bar is shown in its
        // place; releasing the stick reverses both.
        assertEquals(View.INVISIBLE, menuBar.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.running_bar).getVisibility());
        touch(wheel, MotionEvent.ACTION_UP, 75, 35);
        // Releasing the stick must send a zero MOVE so the robot stops.
        assertEquals("SMARTMONITOR[__]MOVE[__]0[__]0", AppDriver.waitSent("SMARTMONITOR[__]MOVE"));
        assertEquals(View.VISIBLE, menuBar.getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.running_bar).getVisibility());

        // simple wheel: the same drag moves on one axis only
        a.findViewById(R.id.btn_change_wheel).performClick();
        // The 120 ms wait lets the wheel-type click take effect and gets past the 100 ms throttle
        // before the next drag.
        later(120);
        touch(wheel, MotionEvent.ACTION_DOWN, 65, 65);
        touch(wheel, MotionEvent.ACTION_MOVE, 75, 35);
        // With the simple wheel, the same 10-right, 30-up drag keeps speed 600 but the sideways
        // part becomes 0.
        assertEquals("SMARTMONITOR[__]MOVE[__]600[__]0", AppDriver.waitSent("SMARTMONITOR[__]MOVE"));
        touch(wheel, MotionEvent.ACTION_UP, 75, 35);
    }

    @Test
    public void gyroModeHidesSticksAndGyroscopeDrivesUnlessCharging() {
        // Control mode 1 is set before the screen opens, so the activity starts in gyro mode.
        App.getInstance().getSettingItems().setControlMode(1);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        // The gyroscope is registered with the shadow SensorManager before the activity starts, so
        // the activity finds a sensor to listen to.
        shadowOf(sensors).addSensor(gyro);
        MonitoringActivity a = AppDriver.openMonitoring();
        later(600);
        // In gyro mode both on-screen sticks are GONE, not only invisible.
        assertEquals(View.GONE, a.findViewById(R.id.wheel_canvas).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.head_canvas).getVisibility());
        FakeRobot.clearSent();

        // The loop runs for i from 0 to 100, which sends 101 zero readings.
        for (int i = 0; i <= 100; i++) {    // still phone: calibration
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyro, new float[] {0, 0, 0}).build());
        }
        later(300);
        // A reading of -1 on the y axis, after calibration, must produce a MOVE with positive
        // speed and zero turn.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyro, new float[] {0, -1, 0}).build());
        String[] move = AppDriver.waitSent("SMARTMONITOR[__]MOVE").split("\\[__\\]");
        assertTrue(move[2], Integer.parseInt(move[2]) > 0);
        assertEquals("0", move[3]);

        // After FakeRobot reports charging and the state has had 200 ms to arrive, the same gyro
        // reading must only raise the charging dialog and send nothing.
        FakeRobot.get().setCharging(true);
        later(200);
        FakeRobot.clearSent();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyro, new float[] {0, -1, 0}).build());
        assertEquals(text(R.string.robot_is_charging), AppDriver.waitDialogMessage());
        assertTrue(FakeRobot.sent().isEmpty());
    }

    @Test
    public void headStickTurnsHeadAndPreviewUnlessCharging() {
        MonitoringActivity a = AppDriver.openMonitoring();
        View head = a.findViewById(R.id.head_canvas);
        FakeRobot.clearSent();

        // Dragging straight up by 50, from 65,65 to 65,15, is expected to send HEAD 0 100 and tilt
        // the side preview to -40 degrees.
        touch(head, MotionEvent.ACTION_DOWN, 65, 65);
        touch(head, MotionEvent.ACTION_MOVE, 65, 15);
        assertEquals("SMARTMONITOR[__]HEAD[__]0[__]100", AppDriver.waitSent("SMARTMONITOR[__]HEAD"));
        assertEquals(-40f, a.findViewById(R.id.preview_side).getRotation(), 0.01f);
        // The wait clears the throttle window so that the next head move is sent and not dropped.
        later(120);
        // Dragging left by 50 is expected to send HEAD -100 0 and rotate the top preview to -90
        // degrees.
        touch(head, MotionEvent.ACTION_MOVE, 15, 65);
        assertEquals("SMARTMONITOR[__]HEAD[__]-100[__]0", AppDriver.waitSent("SMARTMONITOR[__]HEAD"));
        assertEquals(-90f, a.findViewById(R.id.preview_top).getRotation(), 0.01f);
        touch(head, MotionEvent.ACTION_UP, 15, 65);
        assertEquals("SMARTMONITOR[__]HEAD[__]0[__]0", AppDriver.waitSent("SMARTMONITOR[__]HEAD"));

        FakeRobot.get().setCharging(true);
        later(200);
        FakeRobot.clearSent();
        touch(head, MotionEvent.ACTION_DOWN, 65, 65);
        touch(head, MotionEvent.ACTION_MOVE, 65, 15);
        assertEquals(text(R.string.robot_is_charging), AppDriver.waitDialogMessage());
        // While charging, no command containing HEAD may be sent at all, not even a stop.
        assertFalse(FakeRobot.sent().stream().anyMatch(c -> c.contains("HEAD")));
    }

    @Test
    public void initPositionReleasesTheHeadStickAndStopsTheHead() {
        MonitoringActivity a = AppDriver.openMonitoring();
        View head = a.findViewById(R.id.head_canvas);
        touch(head, MotionEvent.ACTION_DOWN, 65, 65);
        touch(head, MotionEvent.ACTION_MOVE, 65, 15);
        AppDriver.waitSent("SMARTMONITOR[__]HEAD[__]0[__]100");
        // FakeRobot reports an init-position event while the head stick is still held down.
        FakeRobot.get().initPos(true);
        later(50);
        FakeRobot.clearSent();
        // After init position, any further drag of the still-held stick must send a zero HEAD
        // command, because the stick has been released.
        touch(head, MotionEvent.ACTION_MOVE, 65, 10);
        assertEquals("SMARTMONITOR[__]HEAD[__]0[__]0", AppDriver.waitSent("SMARTMONITOR[__]HEAD"));
    }
}
