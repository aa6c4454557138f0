/*
 * Robolectric tests for sign-up, log-in and the robot list, driven through LoginActivity's own
 * fields and buttons. A class-wide setup points the store and the REST URL at a temporary folder
 * and a local SignInService, so accounts made in one test remain for the later tests in this
 * class. One test swaps in its own HttpServer for a failing robot-list reply and restores the URL
 * afterwards. Results are read from toasts, view visibility, App's logged-in user and the
 * LoginViewModel state.
 */
package kr.pe.dark.ijini.smartmonitordark.ui.login;

import static kr.pe.dark.ijini.smartmonitordark.AppDriver.idle;
import static kr.pe.dark.ijini.smartmonitordark.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.lifecycle.ViewModelProvider;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kr.pe.dark.ijini.smartmonitordark.App;
import kr.pe.dark.ijini.smartmonitordark.R;
import kr.pe.dark.ijini.smartmonitordark.old_ui.IntroActivity;
import kotlinx.coroutines.flow.StateFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.SignInService;
import stubs.StubStore;

/** Sign up, log in and my robots, driven through LoginActivity's views against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Both system properties are set before any activity starts; the REST URL uses the port that
     * SignInService.start() returns.
     */
    @BeforeClass
    public static void startService() throws Exception {
        System.setProperty("stubs.store", Files.createTempDirectory("login-store").toString());
        StubStore.reset();
        System.setProperty("smartmonitor.rest.url", "http://127.0.0.1:" + SignInService.start() + "/");
    }

    @AfterClass
    public static void stopService() {
        SignInService.stop();
    }

    @Test
    public void signUpRefusesMismatchedPasswordsBadEmailAndEmptyName() {
        LoginActivity a = start();
        a.findViewById(R.id.btn_sign_up_toggle).performClick();
        // Each attempt fails on a single check: mismatched passwords, an email without @, then a
        // name that is only a space; each failure shows its own Korean toast.
        signUp(a, "new@mail.example", "pw1", "pw2", "New");
        assertEquals("패스워드가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
        signUp(a, "new-mail.example", "pw1", "pw1", "New");
        assertEquals("유효한 이메일 주소를 입력해주세요.", ShadowToast.getTextOfLatestToast());
        signUp(a, "new@mail.example", "pw1", "pw1", " ");
        assertEquals("이름을 입력해주세요.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpJoinsAndReturnsToTheLoginForm() {
        LoginActivity a = start();
        a.findViewById(R.id.btn_sign_up_toggle).performClick();
        signUp(a, "joined@mail.example", "secret", "secret", "Joined");
        // A successful sign-up returns to the login form with a toast saying that sign-up has been
        // requested; the new account can then log in under its name with an empty robot list.
        waitFor(() -> a.findViewById(R.id.login_form).getVisibility() == View.VISIBLE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("회원가입이 요청되었습니다."));
        logIn(a, "joined@mail.example", "secret");
        waitFor(() -> App.getInstance().getLoggedInUser() != null);
        assertEquals("Joined", App.getInstance().getLoggedInUser().getName());
        // The view model is fetched from the activity's own ViewModelProvider, so it is the same
        // instance the screen updates.
        StateFlow<LoginUiState> state = new ViewModelProvider(a).get(LoginViewModel.class).getUiState();
        waitFor(() -> state.getValue().isLoggedIn() && !state.getValue().isLoadingRobots());
        assertEquals(0, ((ListView) a.findViewById(R.id.robot_list)).getAdapter().getCount());
    }

    @Test
    public void logInWithAWrongPasswordShowsTheServiceError() {
        LoginActivity a = start();
        logIn(a, "demo@mail.example", "wrong");
        // The wrong-password error text is expected to be shown just as the service sent it, and
        // the form stays visible.
        waitFor(() -> "Wrong id or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.login_form).getVisibility());
    }

    @Test
    public void logInShowsMyRobotsAndTheNextStartLogsInWithTheSavedHash() {
        LoginActivity a = start();
        logIn(a, "demo@mail.example", "demo1234");
        ListView list = a.findViewById(R.id.robot_list);
        // The demo account has two robots, the first named Living room, and user index 1.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);
        assertEquals("Living room", list.getAdapter().getItem(0));
        assertEquals(1, App.getInstance().getLoggedInUser().getIdx());

        // The logged-in user is cleared and a new activity is started; it fills the form from the
        // saved user, and the password field then holds the 64-character hash string instead of
        // the typed password.
        App.getInstance().setLoggedInUser(null);
        LoginActivity b = start();
        waitFor(() -> text(b, R.id.login_id).equals("demo@mail.example"));
        assertEquals("0eaea07a629dc882c7659cffb4788c5fedbc664f77035aa9fad4d1a84eb0a3a6", text(b, R.id.login_password));
        b.findViewById(R.id.btn_login).performClick();
        waitFor(() -> App.getInstance().getLoggedInUser() != null);
        assertEquals(1, App.getInstance().getLoggedInUser().getIdx());
    }

    @Test
    public void pickingARobotStartsIntroWithItsIndex() {
        LoginActivity a = start();
        logIn(a, "demo@mail.example", "demo1234");
        ListView list = a.findViewById(R.id.robot_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);
        // Clicking row 1 must start IntroActivity with that robot's index, 502, in the robotIndex
        // extra.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(502, next.getIntExtra("robotIndex", -1));
    }

    @Test
    public void aRobotListFailureWithoutPayloadShowsTheServiceError() throws Exception {
        // Port 0 lets the system pick a free loopback port. A login body gets a successful reply;
        // any other request gets a failed robot-list reply with a null payload.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] body = (new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).contains("\"login\"")
                    ? "{\"act\":\"login\",\"res\":true,\"error\":\"\",\"payload\":{\"result\":true,\"idx\":1,\"name\":\"Demo\",\"level\":1,\"token\":\"t\",\"error\":\"\"}}"
                    : "{\"act\":\"get_my_robotlist\",\"res\":false,\"error\":\"Invalid token.\",\"payload\":null}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String url = System.getProperty("smartmonitor.rest.url");
        // The REST URL is pointed at this server only for the test, and the finally block puts the
        // shared service URL back even if an assertion fails.
        System.setProperty("smartmonitor.rest.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            logIn(start(), "demo@mail.example", "demo1234");
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Invalid token.", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("smartmonitor.rest.url", url);
            server.stop(0);
        }
    }

    private static LoginActivity start() {
        // setup() takes the activity through create, start and resume before the form is used.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle(200); // the saved user (if any) arrives and fills the form
        return a;
    }

    private static void logIn(LoginActivity a, String id, String password) {
        ((EditText) a.findViewById(R.id.login_id)).setText(id);
        ((EditText) a.findViewById(R.id.login_password)).setText(password);
        a.findViewById(R.id.btn_login).performClick();
    }

    private static void signUp(LoginActivity a, String id, String pw, String pw2, String name) {
        ((EditText) a.findViewById(R.id.sign_up_id)).setText(id);
        ((EditText) a.findViewById(R.id.sign_up_pw)).setText(pw);
        ((EditText) a.findViewById(R.id.sign_up_pw2)).setText(pw2);
        ((EditText) a.findViewById(R.id.sign_up_name)).setText(name);
        a.findViewById(R.id.btn_sign_up).performClick();
        // Idling the main looper lets the toast that the click posts appear before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the current contents of an EditText as a plain string.
     */
    private static String text(LoginActivity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }
}
