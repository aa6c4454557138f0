package stubs;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;

import ipl.darsapi.Iop;

/**
 * Stands in for the native relay client libDARSAPI_android_lib behind ipl.darsapi.Iop: the
 * reliable-link list of this client and the robots linked to it (from StubStore, shared
 * with the sign-in stand-in), connect and access, command strings to and from the robot (FakeRobot),
 * file requests and media hand-off (RobotMedia). Events reach the app through Iop.DARSAPI_CALLBACK
 * on the relay's own thread, as the native library's threads call it.
 * <p>
 * System property {@code stubs.relay}: {@code refuse} makes the relay refuse access (event 4),
 * {@code nolist} makes it answer the reliable-link request with a failure instead of a list.
 */
@Implements(className = "ipl.darsapi.Iop", isInAndroidSdk = false)
public class ShadowIop {
    static final int RECORD_SIZE = 148;

    private static Object sApplication;
    private static ScheduledExecutorService sRelay;
    private static volatile Thread sRelayThread;
    private static boolean sInitialized;
    private static boolean sListRequested;
    private static int sClientIndex;
    private static volatile int sConnected = -1;

    /** The relay's thread: every event and every robot answer runs on it, in order. */
    static synchronized ScheduledExecutorService relay() {
        if (sRelay == null) {
            sRelay = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "relay");
                t.setDaemon(true);
                sRelayThread = t;
                return t;
            });
        }
        return sRelay;
    }

    /** Runs r on the relay's thread and waits for it (runs it at once when already there). */
    static void onRelay(Runnable r) {
        if (Thread.currentThread() == sRelayThread) {
            r.run();
            return;
        }
        Future<?> f = relay().submit(r);
        try {
            f.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the relay has delivered everything queued so far (tests then run the main looper). */
    public static void flush() {
        onRelay(() -> { });
    }

    /**
     * Delivers one native event to the app, on the relay's thread; an event still on its way from
     * an earlier test's relay does not reach this test's app.
     */
    public static void deliver(int event, byte[] payload) {
        byte[] data = payload == null ? new byte[0] : payload;
        onRelay(() -> {
            if (RuntimeEnvironment.getApplication() == sApplication) {
                Iop.DARSAPI_CALLBACK(event, data.length, data);
            }
        });
    }

    static void deliverText(int event, String text) {
        deliver(event, text.getBytes(Charset.defaultCharset()));
    }

    static byte[] intBytes(int... values) {
        ByteBuffer b = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) {
            b.putInt(v);
        }
        return b.array();
    }

    /** The relay's client index of this device (as initializeV2 gets it from Iop.InitializeV2). */
    public static int clientIndex(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return StubStore.clientIndex(id == null ? "" : id);
    }

    @Implementation
    protected static int initializeV2(String szID, int vkey, int iRefreshInterval, int iAuthType) {
        newTestCheck();
        sClientIndex = StubStore.clientIndex(szID == null ? "" : szID);
        sInitialized = true;
        sListRequested = false;
        sConnected = -1;
        return 1;
    }

    @Implementation
    protected static int cleanUp() {
        sInitialized = false;
        sConnected = -1;
        FakeRobot.stop();
        RobotMedia.stopAll();
        return 1;
    }

    @Implementation
    protected static Object getReliableList() {
        Iop.ByteResult res = new Iop.ByteResult();
        if (!sInitialized || "nolist".equals(System.getProperty("stubs.relay"))) {
            res.m_iResult = -1;
        } else if (!sListRequested) {
            // The request goes to the relay first; the list is there on the next call.
            sListRequested = true;
            res.m_iResult = Iop.DARSAPI_ERROR_WAIT_FOR_RESULT;
        } else {
            List<StubStore.Robot> robots = StubStore.robotsLinkedTo(sClientIndex);
            ByteBuffer b = ByteBuffer.allocate(RECORD_SIZE * (robots.size() + 1)).order(ByteOrder.LITTLE_ENDIAN);
            record(b, sClientIndex, 999, 0, Iop.DARSAPI_SYSTEMCATEGORY_DARSAPI, "", "SmartMonitor");
            for (StubStore.Robot r : robots) {
                record(b, r.robot_idx, 1, r.model, Iop.DARSAPI_SYSTEMCATEGORY_DAROS, r.uuid, r.nickName);
            }
            res.m_iResult = 1;
            res.m_bytes = b.array();
        }
        return res;
    }

    private static void record(ByteBuffer b, int index, int level, int model, int category, String uuid, String name) {
        int start = b.position();
        b.putInt(index).putInt(level).putInt(model).putInt(category);
        b.put(text(uuid, 64)).put(text(name, 64));
        b.putInt(0);
        b.position(start + RECORD_SIZE);
    }

    private static byte[] text(String s, int size) {
        byte[] out = new byte[size];
        byte[] in = (s == null ? "" : s).getBytes(Charset.defaultCharset());
        System.arraycopy(in, 0, out, 0, Math.min(in.length, size));
        return out;
    }

    @Implementation
    protected static int connect(int iLinkIndex) {
        if (!sInitialized) {
            return -1;
        }
        if (sConnected == iLinkIndex) {
            return -5;
        }
        boolean linked = false;
        for (StubStore.Robot r : StubStore.robotsLinkedTo(sClientIndex)) {
            linked |= r.robot_idx == iLinkIndex;
        }
        if (!linked) {
            return -1;
        }
        sConnected = iLinkIndex;
        final boolean refuse = "refuse".equals(System.getProperty("stubs.relay"));
        relay().execute(() -> {
            deliver(Iop.DARSAPI_MESSAGE_CONNECTED, null);
            if (refuse) {
                deliver(Iop.DARSAPI_MESSAGE_ACCESS_REFUSED, intBytes(-112));
                return;
            }
            FakeRobot.connect(iLinkIndex);
            deliver(Iop.DARSAPI_MESSAGE_ACCESS_SUCCESS, null);
            deliverText(Iop.DARSAPI_MESSAGE_COMMAND_RECEIVED, "ACCESS_GRANTED");
            deliverText(Iop.DARSAPI_MESSAGE_COMMAND_RECEIVED, "ROBOT_ACCESS_GRANTED");
            deliver(Iop.DARSAPI_MESSAGE_MEDIA_ABILITY, intBytes(1));
        });
        return 1;
    }

    @Implementation
    protected static int sendCommand(String szCommand) {
        if (sConnected < 0) {
            return -1;
        }
        FakeRobot.received(szCommand);
        return 1;
    }

    @Implementation
    protected static int requestFile(String szLocalPath, String szRemotePath) {
        if (sConnected < 0) {
            return -1;
        }
        relay().execute(() -> FakeRobot.sendFile(new File(szLocalPath), szRemotePath));
        return 1;
    }

    @Implementation
    protected static int sendMediaData(int iMediaType, int iBufferSize, byte[] pData) {
        return sConnected < 0 ? -1 : RobotMedia.receive(iMediaType, iBufferSize, pData);
    }

    @Implementation
    protected static int requestFunction(int iCode, int iValue) {
        return sConnected < 0 ? -1 : RobotMedia.requestFunction(iCode, iValue);
    }

    /**
     * Each test has its own Application: the first call of a test ends the relay and robot of the
     * one before (Robolectric runs no resetter of shadows listed in robolectric.properties).
     */
    static synchronized void newTestCheck() {
        Object app = RuntimeEnvironment.getApplication();
        if (app != sApplication) {
            reset();
            sApplication = app;
        }
    }

    public static synchronized void reset() {
        RobotMedia.stopAll();
        if (sRelay != null) {
            sRelay.shutdownNow();
            sRelay = null;
        }
        sInitialized = false;
        sConnected = -1;
        FakeRobot.reset();
    }
}
