/*
 * Runs the whole app for a set time instead of asserting anything. run() starts the sign-in
 * service, points the REST URL property at it and builds the launcher activity. It then loops: it
 * advances the main looper by 100 ms, switches to any newly started activity, optionally picks a
 * robot row, and prints the view tree plus any showing dialog whenever that text changes. dump()
 * and save() are used only by that loop. The Runner chooses the graphics mode once, when its class
 * is first loaded.
 */
package kr.pe.dark.ijini.smartmonitordark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;

import stubs.SignInService;

/**
 * Starts the app from the command line (surefire's default includes skip this name):
 * {@code mvn -B test -Dtest=LaunchApp [-Dapp.seconds=30] [-Dapp.login=ID:PASSWORD [-Dapp.robot=N]]}. Runs the
 * sign-in stand-in on 127.0.0.1, brings up the launcher activity, keeps the main looper going, follows started
 * activities, prints the screen whenever it changes and writes target/screen.png where Robolectric's native
 * graphics load (elsewhere it prints only). With app.login it logs in as a person would
 * (types the id and password, taps log in), and with app.robot it then picks the Nth robot of the list.
 */
@RunWith(LaunchApp.Runner.class)
public class LaunchApp {
    /** Picks NATIVE graphics when this platform's native runtime is on the class path and no mode was given. */
    public static class Runner extends RobolectricTestRunner {
        static {
            // os and arch become empty strings on anything but Linux on x86-64, so the looked-up
            // resource path then has empty segments in their place.
            String os = System.getProperty("os.name").toLowerCase().contains("linux") ? "linux" : "";
            String arch = System.getProperty("os.arch").matches("amd64|x86_64") ? "x86_64" : "";
            // A graphics mode given on the command line is left untouched; NATIVE is set only when
            // the runtime library is found as a class path resource.
            if (System.getProperty("robolectric.graphicsMode") == null && Runner.class.getClassLoader()
                    .getResource("native/" + os + "/" + arch + "/librobolectric-nativeruntime.so") != null) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void run() throws Exception {
        // The port comes back from the service and goes into the REST URL property before any
        // activity is built.
        int port = SignInService.start();
        System.setProperty("smartmonitor.rest.url", "http://127.0.0.1:" + port + "/");
        System.out.println("SignInService on " + System.getProperty("smartmonitor.rest.url"));
        File png = new File("target/screen.png");
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<? extends Activity> c =
                start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The deadline is measured in nanoTime from app.seconds, which is 3 s when absent; the
        // do-while body runs at least once.
        long end = System.nanoTime() + Duration.ofSeconds(Long.getLong("app.seconds", 3)).toNanos();
        String last = "";
        String login = System.getProperty("app.login");
        int robot = Integer.getInteger("app.robot", -1);
        // The id is the text before the first colon and the password is everything after it, so a
        // password may contain colons; a value without a colon makes substring throw.
        if (login != null) {
            ((EditText) c.get().findViewById(R.id.login_id)).setText(login.substring(0, login.indexOf(':')));
            ((EditText) c.get().findViewById(R.id.login_password)).setText(login.substring(login.indexOf(':') + 1));
            c.get().findViewById(R.id.btn_login).performClick();
        }
        do {
            // Advances the main looper's clock by 100 ms, running whatever became due, before
            // looking for started activities.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents without a component are ignored; a new screen resets last so it is printed
            // in full.
            if (next != null && next.getComponent() != null) {
                c = start(next);
                last = "";
            }
            ListView robots = c.get().findViewById(R.id.robot_list);
            // The robot row is clicked once, as soon as the list exists and has more than N rows
            // (N = 2 needs at least three rows); setting robot to -1 stops repeat clicks.
            if (robot >= 0 && robots != null && robots.getCount() > robot) {
                robots.performItemClick(null, robot, robot);
                robot = -1;
            }
            View decor = c.get().getWindow().getDecorView();
            String screen = dump(decor, "");
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the latest dialog is dumped, and only while it is showing.
            if (dialog != null && dialog.isShowing()) screen += "--- dialog\n" + dump(dialog.getWindow().getDecorView(), "");
            // Prints and saves the PNG only when the text dump differs from the previous one, so
            // an unchanged screen is printed once.
            if (!screen.equals(last)) {
                System.out.print("--- " + c.get().getClass().getSimpleName() + "\n" + screen);
                last = screen;
                save(decor, png);
            }
            Thread.sleep(100); // lets the network threads keep pace
        } while (System.nanoTime() < end);
        SignInService.stop();
    }

    static ActivityController<? extends Activity> start(Intent i) throws Exception {
        // asSubclass throws ClassCastException when the component is not an Activity; setup()
        // takes the activity through create, start and resume.
        Class<? extends Activity> type = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, i).setup();
    }

    /**
     * Invisible or gone views add nothing, their children included. Each level adds two spaces of
     * indent, and an id with no resource entry name prints '?'. Example line: '  TextView #title
     * "Hi" [0,0 100x40]'.
     */
    static String dump(View v, String in) { // VISIBLE views: class, #id name, text, bounds
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder s = new StringBuilder(in).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                s.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                s.append('?');
            }
        }
        if (v instanceof TextView) s.append(" \"").append(((TextView) v).getText()).append('"');
        s.append(String.format(" [%d,%d %dx%d]%n", v.getLeft(), v.getTop(), v.getWidth(), v.getHeight()));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(dump(((ViewGroup) v).getChildAt(i), in + "  "));
        }
        return s.toString();
    }

    static void save(View decor, File png) {
        // Returns without drawing while the decor has not been laid out (width 0) or when graphics
        // are not NATIVE; any failure while drawing or writing is printed, never thrown.
        if (decor.getWidth() == 0 || ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) return;
        try {
            Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(b));
            // Creates target/ when it is missing, resolving the relative path against the working
            // directory.
            png.getAbsoluteFile().getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Throwable e) {
            System.out.println("no PNG: " + e);
        }
    }
}
