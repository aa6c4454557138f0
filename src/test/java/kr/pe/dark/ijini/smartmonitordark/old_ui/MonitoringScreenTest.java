/*
 * Robolectric tests for the drawer and tips pages, the running bar and drop warning, disconnection
 * dialogs, the robot version check and both exit paths of the monitoring screen. Most tests open
 * MonitoringActivity through AppDriver, act on views or the back dispatcher, and wait for commands
 * that FakeRobot records or for dialog messages. The static helpers topPage and clickButton are
 * shared with MonitoringRulesTest to walk through the tips pages.
 */
package kr.pe.dark.ijini.smartmonitordark.old_ui;

import static kr.pe.dark.ijini.smartmonitordark.AppDriver.later;
import static kr.pe.dark.ijini.smartmonitordark.AppDriver.tapRight;
import static kr.pe.dark.ijini.smartmonitordark.AppDriver.tapRow;
import static kr.pe.dark.ijini.smartmonitordark.AppDriver.text;
import static kr.pe.dark.ijini.smartmonitordark.AppDriver.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.pe.dark.ijini.smartmonitordark.App;
import kr.pe.dark.ijini.smartmonitordark.AppDriver;
import kr.pe.dark.ijini.smartmonitordark.R;
import kr.pe.dark.ijini.smartmonitordark.darsapi.IopControl;
import stubs.FakeRobot;
import stubs.ShadowIop;

/** Jobs "drawer and tips", "robot status" and "exit" on the monitoring screen (issue 5). */
@RunWith(RobolectricTestRunner.class)
public class MonitoringScreenTest {
    /**
     * This PING and NOTIFIERGETLIST command is waited for before a test uses the drawer's place
     * rows, so those rows are loaded.
     */
    private static final String PLACES_LOADED = "SMARTMONITOR[__]PING[__]START_NOTIFIERCAST[__]NK[__]NOTIFIERGETLIST";

    @Rule
    public TemporaryFolder store = AppDriver.tempStore();

    /**
     * The robot-version property is process-wide, so it is cleared after each test to keep it from
     * leaking into the next test.
     */
    @After
    public void tearDown() {
        System.clearProperty("stubs.robot.version");
    }

    /** The page on top of main_layout. */
    static View topPage(MonitoringActivity a) {
        // The last child of main_layout is the one drawn on top, so it is the page currently
        // showing.
        ViewGroup main = a.findViewById(R.id.main_layout);
        return main.getChildAt(main.getChildCount() - 1);
    }

    /** Clicks the one button of a tips page (its android:onClick). */
    static void clickButton(View v) {
        // Searches depth first and clicks every view that has a click listener; a page with a
        // single button therefore gets exactly one click.
        if (v.hasOnClickListeners()) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                clickButton(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /**
     * Clicking the third tips page must leave the plain overlay on top, unlock the drawer and
     * store a tips count of 1.
     */
    @Test
    public void tipsShowInTurnThenDrawerOpensWithLevelsAndBack() {
        MonitoringActivity a = AppDriver.openMonitoring();
        AppDriver.waitSent(PLACES_LOADED);
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        View navigation = a.findViewById(R.id.navigation_layout);
        View page1 = topPage(a);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(navigation));

        clickButton(page1);
        View page2 = topPage(a);
        assertNotSame(page1, page2);
        clickButton(page2);
        View page3 = topPage(a);
        assertNotSame(page2, page3);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(navigation));
        clickButton(page3);
        assertEquals(a.findViewById(R.id.overlay_view), topPage(a));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(navigation));
        assertEquals(1, a.getSharedPreferences(MonitoringActivity.PREFERENCES, Context.MODE_PRIVATE).getInt(MonitoringActivity.TAG_TIPS_COUNT, 0));

        // The twenty 25 ms steps give the drawer about 500 ms of slide before it is checked as
        // open.
        a.findViewById(R.id.icon_drawer).performClick();
        for (int i = 0; i < 20; i++) {    // the host draws nothing: the slide is stepped as a frame would
            later(25);
            drawer.computeScroll();
        }
        later(25);
        assertTrue(drawer.isDrawerOpen(navigation));
        ListView list = a.findViewById(R.id.drawer_list);
        TextView title = a.findViewById(R.id.drawer_title_text);
        // The top-level drawer list has 8 rows; row 3 opens the location level with 4 rows and
        // shows the back icon, and back returns to the 8 rows and hides the icon.
        assertEquals(8, list.getAdapter().getCount());
        tapRow(a, 3);
        assertEquals(text(R.string.drawer_more_location), title.getText().toString());
        assertEquals(4, list.getAdapter().getCount());
        View back = a.findViewById(R.id.drawer_title_icon);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertEquals(text(R.string.drawer_title_more), title.getText().toString());
        assertEquals(8, list.getAdapter().getCount());
        assertEquals(View.GONE, back.getVisibility());
    }

    @Test
    public void runningBarShowsSpeedPlaceAndDropWarningUntilRobotDisconnects() {
        MonitoringActivity a = AppDriver.openMonitoring();
        View wheel = a.findViewById(R.id.wheel_canvas);
        touch(wheel, MotionEvent.ACTION_DOWN, 65, 65);
        touch(wheel, MotionEvent.ACTION_MOVE, 65, 35);
        // The running bar shows speed 600 as 60cm/s and shows the place name that FakeRobot
        // reports.
        AppDriver.waitSent("SMARTMONITOR[__]MOVE[__]600[__]0");
        later(100);
        assertEquals("60cm/s", ((TextView) a.findViewById(R.id.running_speed)).getText().toString());
        assertEquals("livingroom", ((TextView) a.findViewById(R.id.running_location)).getText().toString());

        FakeRobot.get().drop(1, 0, 0, 0);
        later(100);
        FakeRobot.clearSent();
        // The stick moves to 65,30 and, after the throttle has passed, back to 65,35, so a fresh
        // MOVE 600 0 is sent after the drop event.
        touch(wheel, MotionEvent.ACTION_MOVE, 65, 30);
        later(150);
        touch(wheel, MotionEvent.ACTION_MOVE, 65, 35);
        AppDriver.waitSent("SMARTMONITOR[__]MOVE[__]600[__]0");
        // A front drop replaces the running bar with the drop text and plays the drop TTS exactly
        // once.
        assertEquals(text(R.string.drop_front), ((TextView) a.findViewById(R.id.drop_info_text)).getText().toString());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.running_bar).getVisibility());
        assertEquals(1, FakeRobot.sent().stream().filter(c -> c.equals("[SRT][REQ][PLAY_TTS][" + text(R.string.drop_tts) + "][EOP]")).count());
        touch(wheel, MotionEvent.ACTION_UP, 65, 35);

        FakeRobot.get().disconnect();
        // Losing the robot connection shows the disconnected text with code 104 on the next line.
        assertEquals(text(R.string.disconnected) + "\n(104)", AppDriver.waitDialogMessage());
    }

    @Test
    public void closedConnectionEndsInDisconnectedDialog() {
        AppDriver.openMonitoring();
        // Delivering an empty byte array with 2 through ShadowIop ends in the disconnected text
        // with code 102.
        ShadowIop.deliver(2, new byte[0]);
        assertEquals(text(R.string.disconnected) + "\n(102)", AppDriver.waitDialogMessage());
    }

    @Test
    public void robotBelowVersion2ShowsUpdateMessage() {
        // The robot version is set to 1 before sign-in and linking, so the intro screen sees a
        // version below 2.
        System.setProperty("stubs.robot.version", "1");
        AppDriver.signIn();
        AppDriver.link(AppDriver.ROBOT);
        IntroActivity intro = AppDriver.startIntro(AppDriver.ROBOT).get();
        assertEquals(text(R.string.message_robot_version_update), AppDriver.waitDialogMessage());
        later(500);
        // After 500 ms no next activity has started; the update dialog belongs to the intro, and
        // only its button finishes the intro.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertSame(intro, ((ContextWrapper) dialog.getContext()).getBaseContext());
        assertFalse(intro.isFinishing());
        dialog.findViewById(global.ipl.daris.t1.iplcomponent.R.id.btn_one_button).performClick();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void backAsksAndYesStopsRelayAndCloses() {
        MonitoringActivity a = AppDriver.openMonitoring();
        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(text(R.string.ask_exit_app), AppDriver.waitDialogMessage());
        // The right dialog button is the yes answer; it must finish the screen and return the
        // relay state to DARSAPI_STATE_NONE.
        tapRight(ShadowDialog.getLatestDialog());
        assertTrue(a.isFinishing());
        assertEquals(IopControl.DARSAPI_STATE_NONE, App.getInstance().getControl().getDARSAPIState());
    }

    @Test
    public void exitWhileMovingStopsRobotAndSendsItToStation() {
        MonitoringActivity a = AppDriver.openMonitoring();
        AppDriver.waitSent(PLACES_LOADED);
        // A 60 s move time keeps the robot moving, and rows 3 then 2 send it to a place, so back
        // is pressed while it is still under way.
        FakeRobot.get().setMoveMillis(60000);
        tapRow(a, 3);
        tapRow(a, 2);
        AppDriver.waitSent("SMARTMONITOR[__]NOTIFIERCAST[__]NOTIFIERGOPOS");
        later(150);

        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(text(R.string.ask_moving_exit_app), AppDriver.waitDialogMessage());
        tapRight(ShadowDialog.getLatestDialog());
        // Confirming the exit stops the move, then sends the robot home, shows a toast, and
        // finishes the screen within 1100 ms.
        AppDriver.waitSent("SMARTMONITOR[__]NOTIFIERCAST[__]NOTIFIERSTOPPOS");
        AppDriver.waitSent("SMARTMONITOR[__]NOTIFIERCAST[__]NOTIFIERGOHOME");
        assertEquals(text(R.string.robot_stopped_goto_station), ShadowToast.getTextOfLatestToast());
        later(1100);
        assertTrue(a.isFinishing());
    }
}
