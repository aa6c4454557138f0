/*
 * Checks how IntroActivity and IopControl reach a robot through the stub relay. Each test signs in
 * first, starts the intro for a robot index, and then checks the stub store's link records, the
 * commands the fake robot receives, and the dialogs or activity that follow. The system property
 * stubs.relay switches the relay into a refuse or nolist mode and is cleared after every test. The
 * cases are a first link, a slow sign-in service, the init data load, back during that load,
 * several linked robots, refusal, a missing list and ping timeout.
 */
package kr.pe.dark.ijini.smartmonitordark.old_ui;

import static kr.pe.dark.ijini.smartmonitordark.AppDriver.text;
import static kr.pe.dark.ijini.smartmonitordark.AppDriver.text;
import static kr.pe.dark.ijini.smartmonitordark.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import kr.pe.dark.ijini.smartmonitordark.App;
import kr.pe.dark.ijini.smartmonitordark.AppDriver;
import kr.pe.dark.ijini.smartmonitordark.R;
import kr.pe.dark.ijini.smartmonitordark.darsapi.IopControl;
import stubs.FakeRobot;
import stubs.ShadowIop;
import stubs.StubStore;

/** Job "connect": IntroActivity and IopControl reach the robot through the relay (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /**
     * A second robot index, used next to AppDriver.ROBOT.
     */
    private static final int OTHER_ROBOT = 502;

    @Rule
    public TemporaryFolder store = AppDriver.tempStore();

    @Before
    public void setUp() throws Exception {
        AppDriver.signIn();
    }

    @After
    public void tearDown() {
        // Clearing stops a refuse or nolist mode from reaching the next test.
        System.clearProperty("stubs.relay");
    }

    @Test
    public void firstStartLinksRobotAndItsDialogEndsApp() {
        // Nothing is linked yet, so this start links the robot.
        ActivityController<IntroActivity> intro = AppDriver.startIntro(AppDriver.ROBOT);

        assertTrue(AppDriver.waitDialogMessage().startsWith("최초 연결"));
        int client = ShadowIop.clientIndex(RuntimeEnvironment.getApplication());
        // The client's user record becomes 1, ROBOT is linked to it, and no command reaches the
        // robot.
        assertEquals(Integer.valueOf(1), StubStore.update(d -> d.clientUsers.get(client)));
        assertEquals(AppDriver.ROBOT, StubStore.robotsLinkedTo(client).get(0).robot_idx);
        assertEquals(0, FakeRobot.sent().size());

        // The dialog's single button ends the intro and leaves the control with no DARSAPI state.
        ShadowDialog.getLatestDialog().findViewById(global.ipl.daris.t1.iplcomponent.R.id.btn_one_button).performClick();
        assertTrue(intro.get().isFinishing());
        assertEquals(IopControl.DARSAPI_STATE_NONE, App.getInstance().getControl().getDARSAPIState());
    }

    @Test
    public void theIntroRunsOnWhileTheServiceIsSlowToAnswer() throws Exception {
        // A service in front of the sign-in stand-in holds each request until the test lets it through (or 5 s pass).
        String service = System.getProperty("smartmonitor.rest.url");
        // The test releases one permit per request; the handler waits up to 5 s for it and marks
        // the run late if none comes.
        Semaphore answers = new Semaphore(0);
        AtomicInteger requests = new AtomicInteger();
        AtomicBoolean late = new AtomicBoolean();
        // Port 0 on loopback picks a free port.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", ex -> {
            requests.incrementAndGet();
            try {
                if (!answers.tryAcquire(5, TimeUnit.SECONDS)) late.set(true);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // Forwards the request body to the real service URL, saved before the property is
            // overridden, and returns its answer unchanged.
            HttpURLConnection c = (HttpURLConnection) new URL(service).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(ex.getRequestBody().readAllBytes());
            byte[] body = c.getInputStream().readAllBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        slow.start();
        // Points the app at the holding service.
        System.setProperty("smartmonitor.rest.url", "http://127.0.0.1:" + slow.getAddress().getPort() + "/");
        try {
            AppDriver.startIntro(AppDriver.ROBOT);
            for (int n = 1; n <= 2; n++) { // update_uid4cid, then link_robot_to_me
                int request = n;
                // Each permit is released only after its request has arrived. A release can only
                // come from the test thread, so if the screen held that thread while waiting for
                // an answer, the handler would time out and set late.
                AppDriver.waitFor(() -> requests.get() >= request);
                answers.release();
            }
            assertTrue(AppDriver.waitDialogMessage().startsWith("최초 연결"));
            assertFalse("the screen waited for the service's answer", late.get());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            slow.stop(0);
        }
    }

    @Test
    public void linkedRobotConnectsLoadsInitDataAndOpensMonitoring() {
        AppDriver.link(AppDriver.ROBOT);
        ActivityController<IntroActivity> intro = AppDriver.startIntro(AppDriver.ROBOT);

        AppDriver.waitStarted(MonitoringActivity.class);
        assertTrue(intro.get().isFinishing());
        // Sent after the init data, so the replies below have started; the idle lets them be
        // handled.
        AppDriver.waitSent("SMARTMONITOR[__]PING[__]START_NOTIFIERCAST[__]NK[__]NOTIFIERGETPLACE[__]24007");
        AppDriver.idle(50);
        IopControl control = App.getInstance().getControl();
        assertEquals(IopControl.CONNECTED_STATE_MEDIA_ABILITY, control.getConnectedState());
        assertEquals(AppDriver.ROBOT, App.getInstance().m_TargetInfo.m_iIndex);
        List<String> sent = FakeRobot.sent();
        for (String request : new String[] {"[SRT][REQ][ROBOT_VERSION][EOP]", "[SRT][REQ][VOL_LEVEL][EOP]",
                "[SRT][REQ][MUSIC_FILELIST][EOP]", "[SRT][REQ][MOVIE_FILELIST][EOP]", "[SRT][REQ][IOT_LIST][EOP]"}) {
            assertTrue(request, sent.contains(request));
        }
        AppDriver.waitSent("SMARTMONITOR[__]PING[__]START_NOTIFIERCAST[__]NK[__]NOTIFIERGETLIST[__]24008");
        // Loaded values: volume 7, 4 places, 2 music files.
        assertEquals(7, App.getInstance().getSettingItems().getVolLevel());
        assertEquals(4, App.getInstance().getLocationManager().getLocationList().size());
        assertEquals(2, App.getInstance().getMediaManager().getMusicFileCount());
        // waitStarted has already taken the monitoring start, so no further activity may have been
        // started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void backWhileTheInitDataLoadsEndsTheInitWait() {
        AppDriver.link(AppDriver.ROBOT);
        ActivityController<IntroActivity> intro = AppDriver.startIntro(AppDriver.ROBOT);
        // Waits until the init data load is underway before pressing back.
        AppDriver.waitSent("[SRT][REQ][ROBOT_VERSION][EOP]");

        intro.get().getOnBackPressedDispatcher().onBackPressed();
        AppDriver.idle(200);

        // Scans every live thread's stack for a frame in InitDataWaitingTask's doInBackground.
        boolean waiting = Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(f -> f.getClassName().endsWith("InitDataWaitingTask") && f.getMethodName().equals("doInBackground"));
        assertFalse("the init wait task still runs", waiting);
    }

    @Test
    public void robotPickedAmongSeveralIsConnected() {
        AppDriver.link(AppDriver.ROBOT);
        AppDriver.link(OTHER_ROBOT);
        AppDriver.startIntro(OTHER_ROBOT);

        AppDriver.waitStarted(MonitoringActivity.class);
        assertEquals(OTHER_ROBOT, App.getInstance().m_TargetInfo.m_iIndex);
        assertEquals(IopControl.CONNECTED_STATE_MEDIA_ABILITY, App.getInstance().getControl().getConnectedState());
    }

    @Test
    public void withoutPickTheUserChoosesAmongLinkedRobots() {
        AppDriver.link(AppDriver.ROBOT);
        AppDriver.link(OTHER_ROBOT);
        // -1 means no robot was picked, so a choice dialog lists the linked robots.
        AppDriver.startIntro(-1);

        ListView list = null;
        // Polls for up to 100 steps of 10 ms until the dialog and its list exist.
        for (int i = 0; i < 100 && list == null; i++) {
            AppDriver.idle(10);
            Dialog dialog = ShadowDialog.getLatestDialog();
            list = dialog == null ? null : dialog.findViewById(global.ipl.daris.t1.iplcomponent.R.id.dialog_list);
        }
        assertEquals(2, list.getCount());
        // Item 1 is the second robot linked, OTHER_ROBOT.
        shadowOf(list).performItemClick(1);
        AppDriver.waitStarted(MonitoringActivity.class);
        assertEquals(OTHER_ROBOT, App.getInstance().m_TargetInfo.m_iIndex);
    }

    @Test
    public void refusedAccessShowsAccessRefused() {
        System.setProperty("stubs.relay", "refuse");
        AppDriver.link(AppDriver.ROBOT);
        AppDriver.startIntro(AppDriver.ROBOT);

        assertEquals(text(R.string.access_refused), AppDriver.waitDialogMessage());
        // After a refusal the robot is never asked for its version.
        assertFalse(FakeRobot.sent().contains("[SRT][REQ][ROBOT_VERSION][EOP]"));
    }

    @Test
    public void relayWithoutListShowsServerFail() {
        System.setProperty("stubs.relay", "nolist");
        // Without a link and with the relay giving no list, the server-fail message shows.
        AppDriver.startIntro(AppDriver.ROBOT);

        assertEquals(text(R.string.server_fail), AppDriver.waitDialogMessage());
    }

    @Test
    public void pingsAreAnsweredUntilRobotFallsSilent() {
        AppDriver.link(AppDriver.ROBOT);
        AppDriver.startIntro(AppDriver.ROBOT);
        AppDriver.waitStarted(MonitoringActivity.class);
        AppDriver.idle(50);

        // Four 5-second steps bring four answered pings, one per step, and no dialog.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            AppDriver.idle(20);
        }
        assertEquals(4, FakeRobot.sent().stream().filter("[SRT][SEND][PING][EOP]"::equals).count());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // Once pings go unanswered, four more steps end in the ping-timeout dialog.
        FakeRobot.get().setAnswerPings(false);
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            AppDriver.idle(20);
        }
        assertEquals(text(R.string.ping_timeout), AppDriver.waitDialogMessage());
    }
}
