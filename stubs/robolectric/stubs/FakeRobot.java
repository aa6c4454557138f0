package stubs;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import ipl.darsapi.Iop;

/**
 * Stands in for the robot behind the relay (the device): it answers the app's command strings
 * from its own state and sends its unsolicited frames when that state changes. The state comes
 * from stubs/data/robot.properties; a system property
 * {@code stubs.robot.<key>} set before the connect overrides a key. Everything runs on the relay's
 * thread (ShadowIop); the public setters wait until their frames are delivered.
 */
public class FakeRobot {
    private static final List<String> sSent = new CopyOnWriteArrayList<>();
    private static final Map<Integer, FakeRobot> sRobots = new HashMap<>();
    private static volatile FakeRobot sRobot;

    private final int mRobotIdx;
    private int mVersion;
    private volatile int mVolume;
    private int mMaxVolume;
    private boolean mCharging;
    private boolean mAutoCharging;
    private final List<String> mMusic;
    private final List<String> mMovies;
    private final LinkedHashMap<Integer, String> mPlaces = new LinkedHashMap<>();
    private final LinkedHashMap<Integer, String> mIot = new LinkedHashMap<>();
    private volatile int mPlace;
    private long mMoveMillis;

    private boolean mAnswerPings = true;
    private boolean mCameraWorks = true;
    private boolean mDockable = true;
    private boolean mDropPower = true;
    private int mSpeed;
    private int mPictures;
    private final List<String> mPictureNames = new ArrayList<>();
    /** What plays on the robot: subject (PLAYER_MUSIC or PLAYER_MOVIE) and path, or null. */
    private String mPlayer;
    private Future<?> mMove;

    private FakeRobot(int robotIdx) {
        mRobotIdx = robotIdx;
        Properties p = new Properties();
        try (InputStream in = new FileInputStream("stubs/data/robot.properties")) {
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("robot data", e);
        }
        for (String key : p.stringPropertyNames()) {
            p.setProperty(key, System.getProperty("stubs.robot." + key, p.getProperty(key)));
        }
        mVersion = Integer.parseInt(p.getProperty("version"));
        mVolume = Integer.parseInt(p.getProperty("volume"));
        mMaxVolume = Integer.parseInt(p.getProperty("volume.max"));
        mCharging = Boolean.parseBoolean(p.getProperty("charging"));
        mAutoCharging = !"0".equals(p.getProperty("cradle"));
        mMusic = items(p.getProperty("music"));
        mMovies = items(p.getProperty("movie"));
        for (String place : items(p.getProperty("places"))) {
            String[] f = place.split(" ", 2);
            mPlaces.put(Integer.parseInt(f[0]), f[1]);
        }
        for (String device : items(p.getProperty("iot"))) {
            String[] f = device.split(":", 2);
            mIot.put(Integer.parseInt(f[0]), f[1]);
        }
        mPlace = Integer.parseInt(p.getProperty("place"));
        mMoveMillis = Long.parseLong(p.getProperty("move.ms"));
    }

    private static List<String> items(String value) {
        return value == null || value.trim().isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split(",")));
    }

    /** The robot the relay connected to last (null before the first connect). */
    public static FakeRobot get() {
        ShadowIop.newTestCheck();
        return sRobot;
    }

    /** Every command string the app sent through the relay, in order. */
    public static List<String> sent() {
        ShadowIop.newTestCheck();
        return new ArrayList<>(sSent);
    }

    public static void clearSent() {
        sSent.clear();
    }

    static void connect(int robotIdx) {
        synchronized (sRobots) {
            FakeRobot robot = sRobots.get(robotIdx);
            if (robot == null) {
                robot = new FakeRobot(robotIdx);
                sRobots.put(robotIdx, robot);
            }
            sRobot = robot;
        }
    }

    static void received(String cmd) {
        sSent.add(cmd);
        FakeRobot robot = sRobot;
        if (robot != null) {
            ShadowIop.relay().execute(() -> {
                try {
                    robot.onCommand(cmd);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /** The relay client was cleaned up: the robot ends what the session started. */
    static void stop() {
        FakeRobot robot = sRobot;
        if (robot != null) {
            ShadowIop.onRelay(() -> robot.endMove());
        }
    }

    static void reset() {
        synchronized (sRobots) {
            sRobots.clear();
            sRobot = null;
        }
        sSent.clear();
    }

    // ---- answers ----

    private void onCommand(String cmd) {
        if (cmd.startsWith("[SRT]") && cmd.endsWith("]")) {
            onFrame(cmd.substring(1, cmd.length() - 1).split("\\]\\["));
        } else if (cmd.startsWith("SMARTMONITOR[__]")) {
            onNotifier(cmd.split("\\[__\\]"));
        } else {
            RobotMedia.onCommand(cmd);
        }
    }

    /** f: SRT, REQ|SEND|ACK, subject, arguments..., EOP. */
    private void onFrame(String[] f) {
        String subject = f.length > 2 ? f[2] : "";
        String arg = f.length > 4 ? f[3] : "";
        if (f[1].equals("SEND") && subject.equals("PING")) {
            if (mAnswerPings) {
                send("[SRT][105][ACK][PING][EOP]");
            }
            return;
        }
        if (!f[1].equals("REQ")) {
            return;
        }
        switch (subject) {
            case "ROBOT_VERSION":
                res(subject, mVersion);
                break;
            case "VOL_LEVEL":
                res(subject, mVolume, mMaxVolume);
                break;
            case "SET_VOL_LEVEL":
                mVolume = Math.min(mMaxVolume, Integer.parseInt(arg));
                break;
            case "MUSIC_FILELIST":
                res(subject, mMusic.isEmpty() ? "NO_FILE" : String.join("!!", mMusic));
                break;
            case "MOVIE_FILELIST":
                res(subject, mMovies.isEmpty() ? "NO_FILE" : String.join("!!", mMovies));
                break;
            case "IOT_LIST":
                res(subject, mIot.isEmpty() ? "NO_LIST" : join(mIot, ":", "|"));
                break;
            case "GET_CRADLE":
                res(subject, mAutoCharging ? 1 : 0);
                break;
            case "TAKE_PICTURE":
                takePicture();
                break;
            case "PLAYER_MUSIC":
            case "PLAYER_MOVIE":
                player(subject, arg, f.length > 5 ? f[4].replace("__IXI__", "") : "");
                break;
            case "MOTION":
                if (arg.equals("PLAY")) {
                    send("[SRT][105][ACK][MOTION][PLAY][COMPLETE][EOP]");
                }
                break;
            case "VOICE_CMD":
                res(subject, RobotNlp.answer(arg, mPlaces, mIot));
                break;
            case "RUN_IOT":
                startMove("IOT", Integer.parseInt(arg));
                break;
            case "STOP_IOT":
                endMove();
                break;
            case "GO_DOCKING":
                if (mDockable) {
                    endMove();
                    mPlace = station();
                    charge(true);
                } else {
                    send("[SRT][105][ACK][DOCKING_FAIL][EOP]");
                }
                break;
            case "GO_CHARGE":
                if (!mCharging) {
                    startMove("NOTIFIERGOHOME", station());
                }
                break;
            default:
                // SET_EMOTION, PLAY_TTS, SET_KEEP_JOINT, VIDEO_REC_*: done, nothing to answer.
                break;
        }
    }

    /** s: SMARTMONITOR, then PING START_NOTIFIERCAST NK &lt;name&gt; ..., NOTIFIERCAST &lt;name&gt; ..., MOVE a b, DROP POWER ON|OFF. */
    private void onNotifier(String[] s) {
        String name = s[1].equals("PING") && s.length > 4 ? s[4] : s[1].equals("NOTIFIERCAST") && s.length > 2 ? s[2] : s[1];
        String last = s[s.length - 1];
        switch (name) {
            case "NOTIFIERGETLIST":
                report("NOTIFIERGETLIST", "EVENT", "CMPL", join(mPlaces, " ", ":"));
                break;
            case "NOTIFIERGETPLACE":
                report("NOTIFIGEPLACE", "EVENT", "GET_PLACE", placeText());
                send(notifier(24007, "NONE", placeText()));
                break;
            case "NOTIFIERGOPOS":
                startMove(name, Integer.parseInt(last.substring(last.lastIndexOf(' ') + 1)));
                break;
            case "NOTIFIERGOHOME":
                startMove(name, station());
                break;
            case "NOTIFIERSTOPPOS":
                endMove();
                report(name, "RESULT", "CMPL");
                send(notifier(24002, "STOP_COMPLETE", placeText()));
                break;
            case "MOVE":
                int speed = s.length > 3 ? Math.max(Math.abs(Integer.parseInt(s[2])), Math.abs(Integer.parseInt(s[3]))) : 0;
                if (speed != mSpeed) {
                    mSpeed = speed;
                    report("GET_SPEED", "EVENT", speed + ".0");
                }
                break;
            case "DROP":
                mDropPower = last.equals("ON");
                break;
            default:
                break;
        }
    }

    private void startMove(String kind, int target) {
        endMove();
        if (kind.equals("IOT") && !mIot.containsKey(target)) {
            send(notifier(25002, "RES_DEVICE_POWER", target + ":FAIL"));
            return;
        }
        if (!kind.equals("IOT") && !mPlaces.containsKey(target)) {
            report(kind, "RESULT", "FAIL");
            return;
        }
        if (mCharging) {
            charge(false);
        }
        mSpeed = 250;
        report("GET_SPEED", "EVENT", mSpeed + ".0");
        mMove = ShadowIop.relay().schedule(() -> arrive(kind, target), mMoveMillis, TimeUnit.MILLISECONDS);
    }

    private void arrive(String kind, int target) {
        mMove = null;
        mSpeed = 0;
        report("GET_SPEED", "EVENT", "0.0");
        if (kind.equals("IOT")) {
            report("NOTIFIERGOPOS", "RESULT", "CMPL");
            send(notifier(25002, "RES_DEVICE_POWER", target + ":ON"));
            return;
        }
        mPlace = target;
        report("NOTIFIGEPLACE", "EVENT", "GET_PLACE", placeText());
        report(kind, "RESULT", "CMPL");
        if (target == station()) {
            charge(true);
        }
    }

    private void endMove() {
        if (mMove != null) {
            mMove.cancel(false);
            mMove = null;
        }
        mSpeed = 0;
    }

    private void takePicture() {
        if (!mCameraWorks) {
            res("TAKE_PICTURE", "FAIL");
            return;
        }
        String name = "robot_" + mRobotIdx + "_" + (++mPictures) + ".jpg";
        mPictureNames.add(name);
        res("TAKE_PICTURE", name);
    }

    /** The relay's file transfer: the picture the robot took, as a JPEG written to localFile. */
    static void sendFile(File localFile, String remotePath) {
        FakeRobot robot = sRobot;
        String name = remotePath.substring(remotePath.lastIndexOf('/') + 1);
        int number = robot == null ? -1 : robot.mPictureNames.indexOf(name);
        try {
            if (number < 0) {
                throw new IOException("no such file " + remotePath);
            }
            BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setPaint(new GradientPaint(0, 0, Color.getHSBColor(number / 8f, 0.5f, 0.9f), 640, 480, Color.DARK_GRAY));
            g.fillRect(0, 0, 640, 480);
            g.dispose();
            localFile.getParentFile().mkdirs();
            if (!ImageIO.write(image, "jpg", localFile)) {
                throw new IOException("no JPEG writer");
            }
            ShadowIop.deliverText(Iop.DARSAPI_MESSAGE_FILE_RECEIVED, localFile.getPath());
        } catch (IOException e) {
            ShadowIop.deliver(Iop.DARSAPI_MESSAGE_FILE_TRANSERROR, ShadowIop.intBytes(1, -1));
        }
    }

    private void player(String subject, String action, String path) {
        List<String> files = subject.equals("PLAYER_MUSIC") ? mMusic : mMovies;
        boolean known = false;
        for (String file : files) {
            known |= file.split("<>")[0].equals(path);
        }
        if (!known) {
            res(subject, action, "FAIL");
            return;
        }
        if (action.equals("PLAY")) {
            mPlayer = subject;
        } else if (action.equals("STOP")) {
            mPlayer = null;
        }
        res(subject, action, "SUCCESS");
    }

    private void charge(boolean on) {
        mCharging = on;
        send(on ? "[SRT][105][ACK][CHARGING][EOP]" : "[SRT][105][ACK][DISCHARGE][EOP]");
    }

    private int station() {
        return mPlaces.isEmpty() ? 0 : mPlaces.keySet().iterator().next();
    }

    private String placeText() {
        String name = mPlaces.get(mPlace);
        return name == null ? "UNKNOWN" : mPlace + " " + name;
    }

    // ---- frames ----

    private static String join(Map<Integer, String> map, String inner, String outer) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, String> e : map.entrySet()) {
            sb.append(sb.length() == 0 ? "" : outer).append(e.getKey()).append(inner).append(e.getValue());
        }
        return sb.toString();
    }

    private void res(String subject, Object... values) {
        StringBuilder sb = new StringBuilder("[SRT][105][RES][").append(subject).append(']');
        for (Object v : values) {
            sb.append('[').append(v).append(']');
        }
        send(sb.append("[EOP]").toString());
    }

    private void report(String... fields) {
        send("SMARTMONITOR[__]REPORT[__]" + String.join("[__]", fields));
    }

    /** The notifier layout: id, contents 3, text, four values, ext value. */
    private static String notifier(int id, String text, String value) {
        return "[SRT][105][ACK][" + id + "][3][" + text + "][0][0][0][0][" + value + "][EOP]";
    }

    private void send(String frame) {
        ShadowIop.deliverText(Iop.DARSAPI_MESSAGE_COMMAND_RECEIVED, frame);
    }

    // ---- state changes tests can make (each sends what the robot sends then) ----

    /** Battery level report: BATTERY n. */
    public void setBattery(int level) {
        ShadowIop.onRelay(() -> send("[SRT][105][ACK][BATTERY][" + level + "][EOP]"));
    }

    /** The robot's low-battery warning: LOW_BATT. */
    public void lowBattery() {
        ShadowIop.onRelay(() -> send("[SRT][105][ACK][LOW_BATT][EOP]"));
    }

    /** Put on or taken off its charger: CHARGING or DISCHARGE. */
    public void setCharging(boolean charging) {
        ShadowIop.onRelay(() -> charge(charging));
    }

    /** The battery is full: NOTIFIERGOHOME EVENT CMPL with auto-charging on, else 25002 RES_DEVICE_POWER DONE. */
    public void chargeComplete() {
        ShadowIop.onRelay(() -> {
            if (mAutoCharging) {
                report("NOTIFIERGOHOME", "EVENT", "CMPL");
            } else {
                send(notifier(25002, "RES_DEVICE_POWER", "DONE"));
            }
        });
    }

    /** Drop sensors (levels, 1 or more = drop), reported as HWERROR PSD while drop power is on. */
    public void drop(int left, int right, int rear, int bumper) {
        ShadowIop.onRelay(() -> {
            if (mDropPower) {
                send("SMARTMONITOR[__]HWERROR[__]PSD[__]" + left + "[__]" + right + "[__]" + rear + "[__]" + bumper);
            }
        });
    }

    /** The robot starts (true) or ends (false) finding its initial position: INIPOS_START / INIPOS_END. */
    public void initPos(boolean start) {
        ShadowIop.onRelay(() -> send(start ? "[SRT][105][ACK][INIPOS_START][EOP]" : "[SRT][105][ACK][INIPOS_END][EOP]"));
    }

    /** The robot leaves the session: DISCONNECTED. */
    public void disconnect() {
        ShadowIop.onRelay(() -> send("[SRT][105][ACK][DISCONNECTED][EOP]"));
    }

    /** Whether GO_DOCKING succeeds (else DOCKING_FAIL). */
    public void setDockable(boolean dockable) {
        ShadowIop.onRelay(() -> mDockable = dockable);
    }

    /** Whether the camera works (else TAKE_PICTURE answers FAIL). */
    public void setCameraWorks(boolean works) {
        ShadowIop.onRelay(() -> mCameraWorks = works);
    }

    public void setAnswerPings(boolean answer) {
        ShadowIop.onRelay(() -> mAnswerPings = answer);
    }

    /** Time a move to a place or device takes from now on. */
    public void setMoveMillis(long millis) {
        ShadowIop.onRelay(() -> mMoveMillis = millis);
    }

    /** The robot is carried to a place (index; unknown index = UNKNOWN) and reports it. */
    public void setPlace(int index) {
        ShadowIop.onRelay(() -> {
            mPlace = index;
            report("NOTIFIGEPLACE", "EVENT", "GET_PLACE", placeText());
        });
    }

    /** The playing track ends: ACK PLAYER_* PLAY COMPLETE. */
    public void endTrack() {
        ShadowIop.onRelay(() -> {
            if (mPlayer != null) {
                send("[SRT][105][ACK][" + mPlayer + "][PLAY][COMPLETE][EOP]");
            }
        });
    }

    public int volume() {
        return mVolume;
    }

    /** "index name" of where the robot stands, or UNKNOWN. */
    public String place() {
        String[] text = {null};
        ShadowIop.onRelay(() -> text[0] = placeText());
        return text[0];
    }
}
