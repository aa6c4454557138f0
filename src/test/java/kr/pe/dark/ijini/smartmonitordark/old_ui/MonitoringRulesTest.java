package kr.pe.dark.ijini.smartmonitordark.old_ui;

import static kr.pe.dark.ijini.smartmonitordark.old_ui.MonitoringControlTest.later;
import static kr.pe.dark.ijini.smartmonitordark.old_ui.MonitoringControlTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import kr.pe.dark.ijini.smartmonitordark.AppDriver;
import kr.pe.dark.ijini.smartmonitordark.R;
import stubs.FakeRobot;

/** Rules the monitoring jobs rest on across a pause or a recreation: the drop warning's 5 s window, the tips page. */
@RunWith(RobolectricTestRunner.class)
public class MonitoringRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        AppDriver.useTempStore(tmp.newFolder());
    }

    /** AppDriver.openMonitoring, keeping the activity's controller. */
    private static ActivityController<MonitoringActivity> open() {
        AppDriver.signIn();
        AppDriver.link(AppDriver.ROBOT);
        AppDriver.startIntro(AppDriver.ROBOT);
        ActivityController<MonitoringActivity> c = Robolectric.buildActivity(MonitoringActivity.class,
                AppDriver.waitStarted(MonitoringActivity.class)).setup();
        AppDriver.waitSent("SMARTMONITOR[__]PING[__]START_NOTIFIERCAST[__]NK[__]NOTIFIERGETPLACE");
        return c;
    }

    private static long dropWarnings() {
        String tts = "[SRT][REQ][PLAY_TTS][" + RuntimeEnvironment.getApplication().getString(R.string.drop_tts) + "][EOP]";
        return FakeRobot.sent().stream().filter(tts::equals).count();
    }

    private static void driveForward(MonitoringActivity a) {
        View wheel = a.findViewById(R.id.wheel_canvas);
        touch(wheel, MotionEvent.ACTION_DOWN, 65, 65);
        touch(wheel, MotionEvent.ACTION_MOVE, 65, 35);
        later(150);
        touch(wheel, MotionEvent.ACTION_UP, 65, 35);
    }

    @Test
    public void dropWarningSpeaksAgainFiveSecondsAfterAPause() {
        ActivityController<MonitoringActivity> c = open();
        FakeRobot.get().drop(1, 0, 0, 0);
        later(50);
        driveForward(c.get());
        assertEquals(1, dropWarnings());

        c.pause().resume();
        AppDriver.idle(5200);
        driveForward(c.get());
        assertEquals(2, dropWarnings());
    }

    @Test
    public void recreationOnTheLastTipsPageShowsItAgain() {
        ActivityController<MonitoringActivity> c = open();
        MonitoringScreenTest.clickButton(MonitoringScreenTest.topPage(c.get()));
        MonitoringScreenTest.clickButton(MonitoringScreenTest.topPage(c.get()));

        c.recreate();
        MonitoringActivity a = c.get();
        later(50);
        View page = MonitoringScreenTest.topPage(a);
        assertNotEquals(a.findViewById(R.id.overlay_view), page);
        MonitoringScreenTest.clickButton(page);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                ((DrawerLayout) a.findViewById(R.id.drawer_layout)).getDrawerLockMode(a.findViewById(R.id.navigation_layout)));
    }
}
