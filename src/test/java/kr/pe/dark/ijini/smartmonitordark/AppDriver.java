package kr.pe.dark.ijini.smartmonitordark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import kr.pe.dark.ijini.smartmonitordark.data.LoggedInUser;
import kr.pe.dark.ijini.smartmonitordark.old_ui.IntroActivity;
import kr.pe.dark.ijini.smartmonitordark.old_ui.MonitoringActivity;
import stubs.FakeRobot;
import stubs.ShadowIop;
import stubs.SignInService;
import stubs.StubStore;

/**
 * Drives the app on the stand-ins for tests: the sign-in service, the relay (ShadowIop) and the
 * robot (FakeRobot). The main looper is run in 10 ms slices, each after the relay has delivered
 * what it had queued, so robot answers and the app's next commands alternate as on a device.
 */
public final class AppDriver {
    /** The first robot of stubs/data/world.json. */
    public static final int ROBOT = 501;
    private static final long WAIT_MS = 20000;

    private AppDriver() {
    }

    /** A test rule: each test keeps the stand-ins' store (users, client indexes, links) in a fresh folder, starting from world.json. */
    public static TemporaryFolder tempStore() {
        return new TemporaryFolder() {
            @Override
            protected void before() throws Throwable {
                super.before();
                System.setProperty("stubs.store", getRoot().getPath());
                StubStore.reset();
            }
        };
    }

    public static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** The demo user is signed in: the sign-in stand-in runs, the app's REST URL points at it, App holds the user. */
    public static LoggedInUser signIn() {
        int port = SignInService.start();
        System.setProperty("smartmonitor.rest.url", "http://127.0.0.1:" + port + "/");
        StubStore.User u = StubStore.update(d -> {
            StubStore.User demo = d.users.get(0);
            demo.token = "token-" + demo.idx;
            return demo;
        });
        LoggedInUser user = new LoggedInUser(u.idx, u.name, u.level, u.token);
        App.getInstance().setLoggedInUser(user);
        return user;
    }

    /** Links a robot to this device's relay client, as link_robot_to_me did on an earlier start. */
    public static void link(int robotIdx) {
        StubStore.link(ShadowIop.clientIndex(RuntimeEnvironment.getApplication()), robotIdx);
    }

    /** Starts IntroActivity as the login screen does for the picked robot (-1: none). */
    public static ActivityController<IntroActivity> startIntro(int robotIndex) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class);
        intent.putExtra("robotIndex", robotIndex);
        return Robolectric.buildActivity(IntroActivity.class, intent).setup();
    }

    /** Signed in, robot linked, IntroActivity connects; returns the MonitoringActivity it opens, with the init data in. */
    public static MonitoringActivity openMonitoring() {
        return startMonitoring().get();
    }

    /** openMonitoring, keeping the activity's controller. */
    public static ActivityController<MonitoringActivity> startMonitoring() {
        signIn();
        link(ROBOT);
        startIntro(ROBOT);
        Intent next = waitStarted(MonitoringActivity.class);
        ActivityController<MonitoringActivity> c = Robolectric.buildActivity(MonitoringActivity.class, next).setup();
        waitSent("SMARTMONITOR[__]PING[__]START_NOTIFIERCAST[__]NK[__]NOTIFIERGETPLACE");
        idle(50);
        return c;
    }

    /** Lets ms pass: the relay and robot work in real time, the main looper's clock moves along. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Lets ms pass on the main looper's clock and in real time (the relay's). */
    public static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        idle(ms);
    }

    /** A touch on a stick canvas (130 dp square, centre 65/65). */
    public static void touch(View canvas, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        canvas.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Taps row pos of the list the drawer shows now. */
    public static void tapRow(Activity a, int pos) {
        ListView list = a.findViewById(R.id.drawer_list);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /** Taps the right (Yes/OK) button of a two-button dialog. */
    public static void tapRight(Dialog d) {
        d.findViewById(R.id.btn_right_layout).performClick();
    }

    /** Runs the app and the stand-ins until done holds. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            step();
        }
    }

    /** Waits for a message dialog whose message is that string, and returns it. */
    public static Dialog waitDialog(int messageId) {
        waitFor(() -> text(messageId).equals(dialogMessage()));
        return ShadowDialog.getLatestDialog();
    }

    private static void step() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ShadowIop.flush();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Waits until the robot got a command starting with prefix (also one already sent); returns the last such. */
    public static String waitSent(String prefix) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            List<String> sent = FakeRobot.sent();
            for (int i = sent.size() - 1; i >= 0; i--) {
                if (sent.get(i).startsWith(prefix)) {
                    return sent.get(i);
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("robot never got " + prefix + ": " + sent);
            }
            step();
        }
    }

    /** Waits until a message dialog (IplMessageDialog) shows; returns its message. */
    public static String waitDialogMessage() {
        waitFor(() -> dialogMessage() != null);
        return dialogMessage();
    }

    /** The message of the message dialog on screen, or null. */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null
                : (TextView) dialog.findViewById(global.ipl.daris.t1.iplcomponent.R.id.dialog_message);
        return message == null ? null : message.getText().toString();
    }

    /** Waits until the app starts an activity of that class; returns its intent. */
    public static Intent waitStarted(Class<?> activity) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent().getClassName().equals(activity.getName())) {
                return started;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(activity.getSimpleName() + " never started");
            }
            step();
        }
    }
}
