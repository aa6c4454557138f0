/*
 * Checks the drawer's place and IoT device jobs against the fake robot. Picking a place or device
 * sends the move, and the location bar and that row's stop button show while it runs. Picking the
 * running row again stops it, while an unknown place or a charging robot refuses it. The sent log
 * is cleared after opening, so the checks see only the test's own commands. moving() reads the
 * location bar and stopShown() reads a freshly built drawer row.
 */
package kr.pe.dark.ijini.smartmonitordark;

import static kr.pe.dark.ijini.smartmonitordark.AppDriver.tapRight;
import static kr.pe.dark.ijini.smartmonitordark.AppDriver.tapRow;
import static kr.pe.dark.ijini.smartmonitordark.AppDriver.waitDialog;
import static kr.pe.dark.ijini.smartmonitordark.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.pe.dark.ijini.smartmonitordark.old_ui.MonitoringActivity;
import stubs.FakeRobot;

/** Sending the robot to a saved place or to an IoT device, and what stops or refuses it. */
@RunWith(RobolectricTestRunner.class)
public class PlacesJobsTest {
    /**
     * These are command prefixes; GO also begins NOTIFIERGOPOS and NOTIFIERGOHOME, so
     * startsWith(GO) catches moves to places and to home.
     */
    private static final String CURRENT_POINT = "SMARTMONITOR[__]PING[__]START_NOTIFIERCAST[__]NK[__]NOTIFIERGETPLACE";
    private static final String GO = "SMARTMONITOR[__]NOTIFIERCAST[__]NOTIFIERGO";
    private static final String STOP = "SMARTMONITOR[__]NOTIFIERCAST[__]NOTIFIERSTOPPOS";
    @Rule
    public TemporaryFolder store = AppDriver.tempStore();
    private MonitoringActivity a;

    @Before
    public void setUp() {
        a = AppDriver.openMonitoring();
        FakeRobot.clearSent();
    }

    private boolean moving() {
        return a.findViewById(R.id.location_info).getVisibility() == View.VISIBLE;
    }

    /** The selected row of the drawer list shows its stop button. */
    private boolean stopShown(int row) {
        ListView list = a.findViewById(R.id.drawer_list);
        // Builds a new row view from the adapter instead of reading the one on screen, so it
        // reflects the adapter's current state.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.list_back_icon_layout).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aPickedPlaceAsksWhereTheRobotIsThenSendsItThereUntilItArrives() {
        FakeRobot.get().setMoveMillis(1000);
        // Row 3 of the top list opens the places; row 2 there is the kitchen.
        tapRow(a, 3);
        tapRow(a, 2);
        // The screen first asks the robot for its current point and only then sends the move to
        // place 2.
        AppDriver.waitSent(CURRENT_POINT);
        assertEquals("SMARTMONITOR[__]NOTIFIERCAST[__]NOTIFIERGOPOS[__]24002[__]3[__]MOVE[__]0[__]0[__]0[__]0[__]GOTOPOS SMART 2",
                AppDriver.waitSent(GO));
        // Joints are released (0) during the move and held again (1) once the robot arrives.
        AppDriver.waitSent("[SRT][REQ][SET_KEEP_JOINT][0][EOP]");
        assertTrue(moving() && stopShown(2));
        waitFor(() -> !moving());
        assertEquals("kitchen", ((TextView) a.findViewById(R.id.running_location)).getText().toString());
        assertTrue(!stopShown(2) && FakeRobot.sent().contains("[SRT][REQ][SET_KEEP_JOINT][1][EOP]"));
    }

    @Test
    public void theStationSendsTheRobotHomeAndPickingTheMovingPlaceAgainStopsIt() {
        FakeRobot.get().setMoveMillis(5000);
        tapRow(a, 3);
        tapRow(a, 0);
        // Row 0 of the places is the station, sent as a GOHOME move.
        assertTrue(AppDriver.waitSent(GO).startsWith(GO + "HOME[__]24001"));
        assertTrue(moving());
        // Picking the moving place again sends the stop command.
        tapRow(a, 0);
        AppDriver.waitSent(STOP);
        waitFor(() -> !moving());
    }

    @Test
    public void theTopListKeepsItsIconsAfterTheEmotionBarDuringAMove() {
        FakeRobot.get().setMoveMillis(5000);
        tapRow(a, 3);
        tapRow(a, 2);
        AppDriver.waitSent(GO);
        // Goes back to the top list and then to the emotion row while the move is still running.
        a.findViewById(R.id.drawer_title_icon).performClick();
        tapRow(a, 4);
        ListView list = a.findViewById(R.id.drawer_list);
        ImageView icon = list.getAdapter().getView(0, null, list).findViewById(R.id.list_front_icon);
        assertEquals(R.drawable.list_icon_device, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(!stopShown(2));
    }

    @Test
    public void anUnknownPlaceShowsItsDialogWhoseYesOpensTheDockingPrompt() {
        FakeRobot.get().setPlace(-1);
        // Yes on the unknown-location dialog opens the docking prompt. A later place pick still
        // asks for the current point but sends no move, which is checked after 300 ms.
        tapRight(waitDialog(R.string.dialog_unknown_location_message));
        assertEquals(View.VISIBLE, a.findViewById(R.id.docking_bar).getVisibility());
        tapRow(a, 3);
        tapRow(a, 2);
        AppDriver.waitSent(CURRENT_POINT);
        AppDriver.idle(300);
        assertTrue(FakeRobot.sent().stream().noneMatch(c -> c.startsWith(GO)));
    }

    @Test
    public void aPickedDeviceSendsRunIotAndTheDoneReplyRefreshesTheList() {
        FakeRobot.get().setMoveMillis(1000);
        // Row 0 of the top list opens the devices; device row n sends RUN_IOT with n + 1, so row 1
        // sends 2.
        tapRow(a, 0);
        tapRow(a, 1);
        AppDriver.waitSent("[SRT][REQ][RUN_IOT][2][EOP]");
        assertTrue(moving() && stopShown(1));
        waitFor(() -> !stopShown(1) && !moving());
    }

    @Test
    public void pickingTheRunningDeviceAgainStopsIt() {
        FakeRobot.get().setMoveMillis(5000);
        tapRow(a, 0);
        tapRow(a, 0);
        AppDriver.waitSent("[SRT][REQ][RUN_IOT][1][EOP]");
        // Stopping a running device sends STOP_IOT and then the position stop.
        tapRow(a, 0);
        AppDriver.waitSent("[SRT][REQ][STOP_IOT][EOP]");
        AppDriver.waitSent(STOP);
        waitFor(() -> !moving());
    }

    @Test
    public void whileChargingPlacesAndDevicesAreRefused() {
        // While the robot is charging, both a place pick and a device pick show the
        // robot_is_charging dialog and send nothing.
        FakeRobot.get().setCharging(true);
        waitFor(() -> App.getInstance().isCharging());
        tapRow(a, 3);
        tapRow(a, 2);
        waitDialog(R.string.robot_is_charging).findViewById(R.id.btn_one_button).performClick();
        AppDriver.idle(50);
        a.findViewById(R.id.drawer_title_icon).performClick();
        tapRow(a, 0);
        tapRow(a, 0);
        waitDialog(R.string.robot_is_charging);
        AppDriver.idle(300);
        assertTrue(FakeRobot.sent().stream().noneMatch(c -> c.startsWith(GO) || c.contains("RUN_IOT")));
    }
}
