/*
 * Drives the monitoring screen against the fake robot to check the docking prompt and the battery
 * alerts. Each test opens the screen through open(), changes the robot's state (dockability,
 * battery level, place, charging) and waits for the dialog, toast, prompt visibility or command
 * that follows. open() clears the robot's sent log after the screen's opening GET_CRADLE request,
 * so the noneMatch checks only see commands the test itself caused. The cradle system property set
 * by one test is cleared after every test, since system properties outlive a test in the same JVM.
 */
package kr.pe.dark.ijini.smartmonitordark;

import static kr.pe.dark.ijini.smartmonitordark.AppDriver.tapRight;
import static kr.pe.dark.ijini.smartmonitordark.AppDriver.waitDialog;
import static kr.pe.dark.ijini.smartmonitordark.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kr.pe.dark.ijini.smartmonitordark.old_ui.MonitoringActivity;
import stubs.FakeRobot;

/** Docking and charging: the docking prompt and the robot's battery alerts. */
@RunWith(RobolectricTestRunner.class)
public class ChargingJobsTest {
    @Rule
    public TemporaryFolder store = AppDriver.tempStore();
    private MonitoringActivity a;

    @After
    public void tearDown() {
        System.clearProperty("stubs.robot.cradle");
    }

    private MonitoringActivity open() {
        a = AppDriver.openMonitoring();
        // Waits for the GET_CRADLE request the screen sends on opening, then gives 50 ms more
        // before the sent log is cleared.
        AppDriver.waitSent("[SRT][REQ][GET_CRADLE][EOP]");
        AppDriver.idle(50);
        FakeRobot.clearSent();
        return a;
    }

    /**
     * Visibility of the docking prompt bar, compared with View.VISIBLE or View.GONE.
     */
    private int docking() {
        return a.findViewById(R.id.docking_bar).getVisibility();
    }

    @Test
    public void theDockingPromptSendsGoDockingAndTheDockedRobotRefusesIt() {
        open().findViewById(R.id.icon_docking).performClick();
        assertEquals(View.VISIBLE, docking());
        // Calls the prompt's confirm handler directly with a null view.
        a.onDocking(null);
        AppDriver.waitSent("[SRT][REQ][GO_DOCKING][EOP]");
        assertEquals(View.GONE, docking());
        waitFor(() -> App.getInstance().isCharging());
        // Once the robot reports charging, the docking icon only shows the cradle-location toast
        // and leaves the prompt hidden.
        a.findViewById(R.id.icon_docking).performClick();
        assertEquals(a.getString(R.string.location_cradle), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, docking());
    }

    @Test
    public void dockingFailShowsItsDialogAndThePromptAgain() {
        open();
        FakeRobot.get().setDockable(false);
        a.findViewById(R.id.icon_docking).performClick();
        // Even when the robot refuses to dock, the prompt closes first; it comes back only after
        // the error dialog's right button is tapped.
        a.onDocking(null);
        assertEquals(View.GONE, docking());
        tapRight(waitDialog(R.string.dialog_docking_error_message));
        assertEquals(View.VISIBLE, docking());
    }

    @Test
    public void lowBatteryAsksAndSendsGoCharge() {
        open();
        FakeRobot.get().lowBattery();
        tapRight(waitDialog(R.string.low_batt));
        AppDriver.waitSent("[SRT][REQ][GO_CHARGE][EOP]");
        waitFor(() -> App.getInstance().isCharging());
    }

    @Test
    public void battery15WithAutoChargingAsksThenChargesAndTheFullBatteryIsReported() {
        open();
        FakeRobot.get().setBattery(15);
        Dialog alert = waitDialog(R.string.alert_low_batt_content);
        // The title view id comes from the dialog component library's R class, not the app's.
        TextView title = alert.findViewById(global.ipl.daris.t1.iplcomponent.R.id.dialog_title);
        assertEquals(a.getString(R.string.alert_low_batt_title), title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        tapRight(alert);
        AppDriver.waitSent("[SRT][REQ][GO_CHARGE][EOP]");
        waitDialog(R.string.alert_start_charging_content);
        waitFor(() -> App.getInstance().isCharging());
        FakeRobot.get().chargeComplete();
        waitDialog(R.string.alert_complete_charging_content);
    }

    @Test
    public void battery15UnansweredFor60sWithTheRobotLostShowsTheFailureThenTheDockingPrompt() {
        open();
        // Place -1 makes the screen report an unknown location; its left button dismisses that
        // dialog so the battery alert can follow.
        FakeRobot.get().setPlace(-1);
        waitDialog(R.string.dialog_unknown_location_message).findViewById(R.id.btn_left_layout).performClick();
        FakeRobot.get().setBattery(15);
        waitDialog(R.string.alert_low_batt_content);
        // Advances the main looper by 60 s of virtual time in twelve 5 s steps, idling 30 ms
        // between steps so work off the main thread keeps pace, while the low-battery alert goes
        // unanswered.
        for (int s = 0; s < 60; s += 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            AppDriver.idle(30);
        }
        waitDialog(R.string.alert_fail_charging_content).findViewById(R.id.btn_one_button).performClick();
        assertEquals(View.VISIBLE, docking());
        assertTrue(FakeRobot.sent().stream().noneMatch(c -> c.contains("GO_CHARGE")));
    }

    @Test
    public void battery15WithAutoChargingOffSaysItCannotCharge() {
        // A cradle value of 0 turns auto charging off for this test only; tearDown clears it.
        System.setProperty("stubs.robot.cradle", "0");
        open();
        FakeRobot.get().setBattery(15);
        waitDialog(R.string.alert_cannot_charging_content);
        assertTrue(FakeRobot.sent().stream().noneMatch(c -> c.contains("GO_CHARGE")));
    }

    @Test
    public void dockedWithNoPlacesBeforeTheMonitoringScreenTheLastLocationIsTheStation() {
        // Feeds a docked-at-home message straight to the location model without opening the
        // monitoring screen, so no places have been loaded.
        App.getInstance().getControl().getLocation().setLocationMessage(2, "GOHOME_SUCCESS");
        assertEquals(AppDriver.text(R.string.station), App.getInstance().getControl().getLocation().getLastLocation());
    }

    @Test
    public void battery11ShowsTheSystemExitWhoseOkClosesTheApp() {
        open();
        FakeRobot.get().setBattery(11);
        // The exit dialog's single button must finish the activity.
        waitDialog(R.string.alert_system_exit_content).findViewById(R.id.btn_one_button).performClick();
        assertTrue(a.isFinishing());
    }
}
