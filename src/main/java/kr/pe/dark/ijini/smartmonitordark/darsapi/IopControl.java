/*
 * Connects the app to a remote robot through the Iop and Robot library and turns the library's
 * messages into UI actions. initializeDARSAPI installs a Handler that routes every library message
 * into messageHandler. tryConnect then fetches the reliable-link list, picks a target or asks the
 * user to pick one, and connects. Incoming command strings go either to processMessageHandler for
 * "[SRT]...[EOP]" frames or to processCommand for "[__]"-separated frames. A ping loop and a
 * connect-timeout Handler show finish dialogs when the robot goes silent. InitDataWaitingTask
 * tells the intro screen once location, IoT, volume and version replies have all arrived.
 */
package kr.pe.dark.ijini.smartmonitordark.darsapi;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import global.ipl.daris.t1.iplcomponent.component.IplMessageDialog;

import ipl.darsapi.Iop;
import ipl.darsapi.Logger;
import ipl.darsapi.Robot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import kr.pe.dark.ijini.smartmonitordark.App;
import kr.pe.dark.ijini.smartmonitordark.Debug;
import kr.pe.dark.ijini.smartmonitordark.R;
import kr.pe.dark.ijini.smartmonitordark.old_ui.BaseActivity;
import kr.pe.dark.ijini.smartmonitordark.old_ui.DarkToast;
import kr.pe.dark.ijini.smartmonitordark.old_ui.IntroActivity;
import kr.pe.dark.ijini.smartmonitordark.old_ui.MonitoringActivity;

public class IopControl {

    /**
     * Lowest robot version accepted: a ROBOT_VERSION reply below 2 cancels the init wait and shows
     * the version-update dialog, while 2 or more sets mInitRobotVersion.
     */
    private static final int ROBOT_VERSION = 2;
    /**
     * Milliseconds connectTimeoutHandler waits after a successful Iop.connect before it shows the
     * target-fail dialog; any library message that arrives first cancels it.
     */
    private static final int CONNECTION_TIMEOUT = 5000;

    public static final int SURVEILLANCE_HOUSEMAIN_APPLICATION_ID = 247;
    public static final int SURVEILLANCE_HOUSEMAIN_CONTENTS_ID = 247;

    public static final int SMARTMONITOR_APPLICATION_ID = 105;
    public static final int SMARTMONITOR_CONTENTS_ID = 105;
    /**
     * First field of every "[__]"-separated frame: processCommand drops frames whose first field
     * differs, and the throttled sendCommand prepends it when async is false.
     */
    public static final String COMMAND_PREFIX = "SMARTMONITOR";

    /**
     * initializeDARSAPI only acts from NONE and moves to STARTED once Iop.Settup succeeds;
     * stopDARSAPI always returns the state to NONE.
     */
    public static final int DARSAPI_STATE_NONE = 0;
    public static final int DARSAPI_STATE_STARTED = 1;

    /**
     * Connection progress: showTargetSelector sets SELECT_TARGET, connectToTarget sets
     * CONNECTED_TARGET, messageHandler sets ACCESS_SUCCESS and then MEDIA_ABILITY, and stopDARSAPI
     * or a media ability other than 1 resets it to NONE.
     */
    public static final int CONNECTED_STATE_NONE = 0;
    public static final int CONNECTED_STATE_SELECT_TARGET = 1;
    public static final int CONNECTED_STATE_CONNECTED_TARGET = 2;
    public static final int CONNECTED_STATE_ACCESS_SUCCESS = 3;
    public static final int CONNECTED_STATE_MEDIA_ABILITY = 4;

    private final App mApp;
    private final LocationController mLocation;

    private static final boolean DEBUG = Debug.USE_DEBUG;

    /**
     * These are static so the static MainHandler can reach the instance through mIop; the most
     * recently constructed IopControl receives all callbacks.
     */
    private static BaseActivity mAct;
    private static MonitoringActivity mMonitoring;
    private static IopControl mIop;
    private IplMessageDialog mFinishMessageDialog;

    private MonitoringManager mMonitoringManager;
    private LocationManager mLocationManager;
    private MediaManager mMediaManager;

    /**
     * Written on the main thread and read in a loop by InitDataWaitingTask's background thread,
     * which finishes only when these three and mInitRobotVersion are all true.
     */
    private volatile boolean mInitDataLocation  ;
    private volatile boolean mInitDataIot ;
    private volatile boolean mInitDataVol ;
    private InitDataWaitingTask mInitDataWaitingTask;
    private volatile boolean mInitRobotVersion;
    private boolean mInitDataH264;

    MainHandler mMessageHandler;
    private static final String TAG = "IopControl";

    private static final String SRT_TAG = "SRT";
    private static final String EOP_TAG = "EOP";

    /**
     * Set through setExternalRobot; while mExternalReq is true, tryConnect only accepts a DAROS
     * link whose m_iIndex equals mExternalRobot.
     */
    private boolean mExternalReq = false;
    private long mExternalRobot = -1L;
    /**
     * Holds the m_list of the last requestReliableLink result; tryConnect only requests again
     * while this is null.
     */
    private ArrayList<Iop.ReliableLinkInfo> mRelLinkList;

    private int mConnectedState = CONNECTED_STATE_NONE;
    private int mDARSAPI_State = DARSAPI_STATE_NONE;
    private boolean mAccessGranted = false;
    /**
     * Incremented on ACCESS_SUCCESS and by each resetPing while it is positive, and cleared when
     * media ability 1 arrives. Starting at 1, the PING acks take it to 2, 3, 4 and 5, and the
     * fifth ack without media ability shows server-fail.
     */
    private int mMediaAbility = 0;
    /**
     * Incremented by requestInitRoppData and zeroed when the init wait finishes; it is only
     * logged.
     */
    private int mInitWaiting = 0;

    private boolean mPlace;
    private boolean mFileReceiving;
    private String mFileName;
    /**
     * Time of the last command accepted by the throttled sendCommand; it starts at construction
     * time, so events less than 100 ms later are dropped unless systemCommand is set.
     */
    private long mLastCmdTime;

    /**
     * Pings sent since the last PING ack; mPingRunnable stops and shows ping-timeout once it
     * reaches 3.
     */
    private int mUpdatePingCount = 0;

    private boolean autoChargingEnabled = false;
    /**
     * Stays at -1 until a ROBOT_VERSION reply parses as an int.
     */
    private int mRobotVersion = -1;
    private String serverType = "";
    private long clientID = -1;
    /**
     * While true, a "24007" ack either moves to the reported place or opens location selection.
     */
    private boolean reqCurrentLoc;
    /**
     * Set through setGoCradle; consumed by the next "24002" ack whose seventh field is
     * STOP_COMPLETE.
     */
    private boolean goCradle = false;
    /**
     * Set on the UI thread by reconnect(); the next media-ability-1 message restarts media control
     * on a MonitoringActivity and then clears it.
     */
    private boolean reconnect = false;

    /**
     * Fallback that shows the version-update dialog 5 s after the version request; a parsed
     * ROBOT_VERSION reply cancels the timer.
     */
    private TimerTask mVersionTask;
    private Timer mVersionTimer;

    public void setReqCurrentLoc(boolean reqCurrentLoc) {
        this.reqCurrentLoc = reqCurrentLoc;
    }

    public boolean getReqCurrentLoc() {
        return reqCurrentLoc;
    }

    /**
     * Called from the "24007" ack path when the reported place is not UNKNOWN.
     */
    private void gotoLocPosStart() {
        mMonitoring.gotoLocPos();
    }

    /**
     * Handed to Iop.Settup. It is created by new Handler() inside initializeDARSAPI, so it runs on
     * the looper of the thread that first called that method.
     */
    private static class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            mIop.messageHandler(msg);
        }
    }

    /**
     * Registers itself in mIop so MainHandler can reach it, and turns off the library's own debug
     * logging.
     */
    public IopControl() {
        mApp = App.getInstance();
        mIop = this;
        mDARSAPI_State = DARSAPI_STATE_NONE;
        mAccessGranted = false;
        mPlace = false;
        mFileReceiving = false;
        mFileName = null;
        mLastCmdTime = System.currentTimeMillis();
        mLocation = new LocationController();
        mInitDataLocation = false;
        mInitDataIot = false;
        mInitDataVol = false;
        mInitDataWaitingTask = null;
        Logger.DEBUG = false;
    }

    public void setActivity(BaseActivity act) {
        mAct = act;
    }

    public void setMonitoring(MonitoringActivity monitoring) {
        mMonitoring = monitoring;
    }

    /**
     * Managers are taken from App here and are null until this runs; stopDARSAPI and most command
     * handlers dereference them, for example mLocationManager.setInitPos.
     */
    public void setManager() {
        mMonitoringManager = mApp.getMonitoringManager();
        mLocationManager = mApp.getLocationManager();
        mMediaManager = mApp.getMediaManager();
    }

    public LocationController getLocation() {
        return mLocation;
    }

    public int getDARSAPIState() {
        return mDARSAPI_State;
    }

    public int getConnectedState() {
        return mConnectedState;
    }

    public void setConnectedState(int state) {
        this.mConnectedState = state;
    }

    public ArrayList<Iop.ReliableLinkInfo> getRelLinkList() {
        return mRelLinkList;
    }

    /**
     * Keeps the dialog the activity returns so that repeated disconnect events open at most one
     * popup; the other error paths call mAct.showFinishMessageDialog directly and are not
     * deduplicated.
     */
    private void showFinishMessageDialog(int resId, String msg) {

        // 이미 다이얼로그가 실행중인 경우 팝업을 띄우지 않는다.
        if (mFinishMessageDialog != null && mFinishMessageDialog.isShowing()) {
            if (DEBUG) {
                Log.d(TAG, "Show finish message dialog failed - is showing");
            }
            return;
        }

        mFinishMessageDialog = mAct.showFinishMessageDialog(resId, msg);
    }

    private void messageHandler(Message msg) {
        // Every library message cancels the pending connect timeout, because any traffic proves
        // the link is alive; what 0 matches the delayed message queued in connectToTarget.
        connectTimeoutHandler.removeMessages(0);
        // This what value returns before msg.obj is cast, so it may carry any object.
        if (msg.what == 0xfff001) {
            return;
        }

        // Cast before the switch; every case that reads obj relies on m_Type to decide how to cast
        // m_obj.
        Iop.IopObject obj = (Iop.IopObject) msg.obj;
        if (DEBUG) {
            Log.d(TAG, "messageHandler() " + msg.what);
        }

        switch (msg.what) {
            case Iop.DARSAPI_MESSAGE_CONNECTED:

                if (DEBUG) {
                    Log.d(TAG, "Target connected");
                }

                break;

            case Iop.DARSAPI_MESSAGE_ACCESS_REFUSED:

                if (DEBUG) {
                    Log.d(TAG, "DARSAPI ERROR: Connection denined...");
                }
                mAct.showFinishMessageDialog(R.string.access_refused);
                break;

            case Iop.DARSAPI_MESSAGE_CONNECTION_CLOSED:
                if (DEBUG) {
                    Log.d(TAG, "Connection closed... ");
                }
                // Both close events tear down the library and reset all init state before the
                // dialog; the suffixes "(102)" and "(101)" let the user's message tell the two
                // apart.
                stopDARSAPI();
                showFinishMessageDialog(R.string.disconnected, "\n(102)");
                break;

            case Iop.DARSAPI_MESSAGE_SESSION_CLOSED:
                if (DEBUG) {
                    Log.d(TAG, "Session closed... ");
                }
                stopDARSAPI();
                showFinishMessageDialog(R.string.disconnected, "\n(101)");
                break;

            case Iop.DARSAPI_MESSAGE_DATARELAY_FAILED:
                if (DEBUG) {
                    Log.d(TAG, "Data relay failed - No target client");
                }
                mAct.showFinishMessageDialog(R.string.datarelay_fail);
                break;

            case Iop.DARSAPI_MESSAGE_CUSTOMDATA_RECEIVED:
                if (DEBUG) {
                    Log.d(TAG, "Custom data received.. size:"
                            + msg.arg1);
                }
                break;

            case Iop.DARSAPI_MESSAGE_FILE_TRANSERROR:
                if (DEBUG) {
                    Log.d(TAG, "DARSAPI_MESSAGE_FILE_TRANSERROR : " + obj.m_obj + " " + mAct);
                }
                if (DEBUG) {
                    Log.d(TAG, "DARSAPI_MESSAGE_FILE_TRANSERROR : type = " + obj.m_Type.toString());
                }

                if (obj.m_Type == Iop.OBJECT_TYPE.INT) {
                    int iErr = (Integer) obj.m_obj;
                    if (DEBUG) {
                        Log.e(TAG, "DARSAPI_MESSAGE_FILE_TRANSERROR : iErr = " + iErr);
                    }
                } else {
                    Log.e(TAG, "Incorrect File Transfer error type");
                }

                break;

            case Iop.DARSAPI_MESSAGE_FILE_RECEIVED:
                if (DEBUG) {
                    Log.d(TAG, "File Received Complete !");
                }
                // Only a TAKE_PICTURE reply sets mFileReceiving, so only that requested file
                // reaches the media scanner; clearing the name makes a later unrelated completion
                // a no-op.
                if (mFileReceiving) {
                    mMonitoringManager.notifyMediaStoreScanner(mFileName, true);
                    mFileReceiving = false;
                    mFileName = null;
                }

                break;

            case Iop.DARSAPI_MESSAGE_FILE_TRANSFERED:
            case Iop.DARSAPI_MESSAGE_RAWIMAGE_RECEIVED:
            case Iop.DARSAPI_MESSAGE_JPEGIMAGE_RECEIVED:
            case Iop.DARSAPI_MESSAGE_RAWSOUND_RECEIVED:
            case Iop.DARSAPI_MESSAGE_H264VIDEO_RECEIVED:
            case Iop.DARSAPI_MESSAGE_BITMAP_RECEIVED:
                break;

            case Iop.DARSAPI_MESSAGE_ACCESS_SUCCESS:

                // From the normal value 0 this becomes 1, which arms the count resetPing uses to
                // detect a missing media-ability message.
                mMediaAbility += 1;
                if (DEBUG) {
                    Log.d(TAG, "DARSAPI_MESSAGE_ACCESS_SUCCESS : mMediaAbility=" + mMediaAbility);
                }

                mConnectedState = CONNECTED_STATE_ACCESS_SUCCESS;
                // Clears the whole timeout queue; the ping loop then sends its first ping 5 s
                // later.
                if (connectTimeoutHandler != null) {
                    connectTimeoutHandler.removeCallbacksAndMessages(null);
                }

                startPing();
                if (mAct != null) {
                    mAct.dismissRobotConnectionDialog();
                }

                break;

            case Iop.DARSAPI_MESSAGE_MEDIA_ABILITY:

                if (obj.m_Type == Iop.OBJECT_TYPE.INT) {
                    if (DEBUG) {
                        Log.d(TAG, "Media ability changed.." + (Integer) obj.m_obj);
                    }
                    // Value 1 means media is ready: the counter is cleared, the wait task is
                    // started before the init requests go out so it is already polling when
                    // replies arrive, and the state moves to MEDIA_ABILITY. Any other int is
                    // treated as a disconnect with code "(103)".
                    if (((Integer) obj.m_obj) == 1) {
                        mConnectedState = CONNECTED_STATE_MEDIA_ABILITY;

                        mMediaAbility = 0;
                        if (DEBUG) {
                            Log.d(TAG, "DARSAPI_MESSAGE_MEDIA_ABILITY : mMediaAbility=" + mMediaAbility);
                        }

                        resetPing();

                        if (reconnect && mAct instanceof MonitoringActivity) {
                            ((MonitoringActivity) mAct).startMediaControl();
                        }
                        reconnect = false;

                        mInitDataWaitingTask = null;
                        mInitDataWaitingTask = new InitDataWaitingTask();
                        mInitDataWaitingTask.execute();

                        // Starts the init chain: the location-list reply requests IOT_LIST, and
                        // the IOT_LIST reply requests VOL_LEVEL if it has not yet arrived.
                        requestInitRoppData();
                    } else {
                        mConnectedState = CONNECTED_STATE_NONE;
                        showFinishMessageDialog(R.string.disconnected, "\n(103)");
                    }
                }
                break;

            case Iop.DARSAPI_MESSAGE_MEDIA_ACK:
                // Only inspected after ACCESS_GRANTED; a non-H264 media type or a non-array object
                // is only logged and changes no state.
                if (mAccessGranted) {
                    if (mAct != null) {
                        if (obj.m_Type == Iop.OBJECT_TYPE.INTARRAY) {
                            int[] data = (int[]) obj.m_obj;
                            if (data[0] != Iop.DARSAPI_MEDIA_TYPE_VIDEO_H264) {
                                Log.d(TAG, "Incorrect ACK Media type: " + data[0]);
                            }
                        } else {
                            Log.d(TAG, "Incorrect ACK Object type - " + obj.m_Type);
                        }
                    }
                }
                break;

            case Iop.DARSAPI_MESSAGE_COMMAND_RECEIVED:
                if (obj.m_Type == Iop.OBJECT_TYPE.STRING) {

                    if (DEBUG) {
                        Log.d(TAG, "Received CMD: " + (String) obj.m_obj);
                    }
                    String cmd = (String) obj.m_obj;
                    // Plain-word commands are matched here; anything else goes to
                    // processMessageHandler, which passes unframed text on to processCommand.
                    if (cmd.equals("ACCESS_GRANTED")) {
                        mAccessGranted = true;
                    } else if (cmd.equals("ACCESS_REFUSED")) {

                    } else if (cmd.equals("PREVIOUS_ACCESS")) {
                        mAct.showFinishMessageDialog(R.string.exist_connected_user);
                    } else if (cmd.equals("ROBOT_ACCESS_GRANTED")) {
                        // The version is requested once per session because stopDARSAPI clears
                        // mInitRobotVersion. The timer thread posts the dialog to the UI thread,
                        // and the RES ROBOT_VERSION handler cancels it first if a parseable reply
                        // arrives.
                        if (!mInitRobotVersion) {
                            reqCommand("[ROBOT_VERSION]");

                            mVersionTask = new TimerTask() {
                                @Override
                                public void run() {
                                    mAct.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAct.showFinishMessageDialog(R.string.message_robot_version_update);
                                        }
                                    });
                                }
                            };

                            mVersionTimer = new Timer();
                            mVersionTimer.schedule(mVersionTask, 5000);
                        }
                        // Volume is requested here and again after IOT_LIST until a VOL_LEVEL
                        // reply sets mInitDataVol; both media file lists are requested on every
                        // grant.
                        if (!mInitDataVol)
                            reqCommand("[VOL_LEVEL]");
                        reqCommand("[MUSIC_FILELIST]");
                        reqCommand("[MOVIE_FILELIST]");
                    } else {
                        processMessageHandler(cmd);
                    }
                } else {
                    if (DEBUG) {
                        Log.d(TAG, "Received CMD but incorrect object..");
                    }
                }
                break;

            default:
                if (DEBUG) {
                    Log.d(TAG, "Unknown message received... " + msg.what);
                }
                break;
        }
    }

    /**
     * Does nothing unless the state is NONE. A nonzero initialize2 result tears down again, and
     * the cast keeps only the low 32 bits of clientID. If Iop.Settup throws, the state stays NONE
     * so a later call retries; exceptions from initialize2 are printed and swallowed.
     */
    public void initializeDARSAPI(int applicationID, int contentsID, long clientID) {
        if (mDARSAPI_State == DARSAPI_STATE_NONE) {
            if (DEBUG) {
                Log.d(TAG, "initializeDARSAPI()");
            }
            Robot g_Robot = Robot.getInstance(mApp.getApplicationContext());

            try {
                int res = g_Robot.initialize2(applicationID, contentsID, (int) clientID);
                if (res != 0) {
                    Logger.e(TAG, "onInitializeFailed!");
                    stopDARSAPI();
                } else {
                    if (mMessageHandler == null) {
                        mMessageHandler = new MainHandler();
                    }

                    try {
                        Iop.Settup(mApp.getApplicationContext(), mMessageHandler);
                        mDARSAPI_State = DARSAPI_STATE_STARTED;
                    } catch (Exception e) {
                        Log.e(TAG, "Darsapi init failed:" + e);
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Stops the ping loop even when the library never started and uninitializes only from STARTED.
     * It clears all four init flags and cancels the wait task, whose loop then exits through
     * isCancelled. Repeated calls only repeat these resets.
     */
    public void stopDARSAPI() {
        stopPing();
        if (mDARSAPI_State != DARSAPI_STATE_NONE) {
            Robot g_Robot = Robot.getInstance(mApp.getApplicationContext());
            g_Robot.uninitialize();
        }
        mInitRobotVersion = false;
        mInitDataLocation = false;
        mInitDataIot = false;
        mInitDataVol = false;
        if (mInitDataWaitingTask != null) {
            mInitDataWaitingTask.cancel(true);
        }
        mInitDataWaitingTask = null;
        mDARSAPI_State = DARSAPI_STATE_NONE;
        mConnectedState = CONNECTED_STATE_NONE;
        mLocationManager.setInitPos(false);
        if (DEBUG) {
            Log.d(TAG, "stopDARSAPI() : DARSAPI_STATE_NONE");
        }
    }

    /**
     * stopDARSAPI leaves the state at NONE, so the disconnected dialog is then posted through
     * runOnUiThread, which lets this be called off the UI thread.
     */
    public void stopFinishApp() {
        stopDARSAPI();
        if (mDARSAPI_State == DARSAPI_STATE_NONE) {
            mAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAct.showDisconnectedMessageDialog();
                }
            });
        }
    }

    /**
     * Only acts while the library is stopped; the flag is set on the UI thread just before the
     * activity reconnects, so the next media-ability-1 message restarts media control.
     */
    public void reconnect() {
        if (mDARSAPI_State == DARSAPI_STATE_NONE) {
            mAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reconnect = true;
                    mAct.reconnect();
                }
            });
        }
    }

    /**
     * requestReliableLink returns 0 while a request is already pending, so this reschedules itself
     * every 100 ms on the calling thread's looper until it gets 1 or a failure; a negative result
     * shows server-fail. Once mRelLinkList is loaded the request is skipped.
     */
    public void tryConnect() {
        int res;

        if (mRelLinkList == null) {
            res = requestReliableLink();

            if (DEBUG) {
                Log.d(TAG, "tryConnect() : result=" + res);
            }
            if (res == 0) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        tryConnect();
                    }
                }, 100);
                return;
            } else if (res < 0) {
                if (DEBUG) {
                    Log.d(TAG, "Server connection failed");
                }
                mAct.showFinishMessageDialog(R.string.server_fail);
                return;
            }
        }

        // A positive result that still left the list null is reported the same way as an empty
        // list.
        if (mRelLinkList == null) {
            if (DEBUG) {
                Log.d(TAG, "Not registered or no friend list.");
            }
            mAct.showFinishMessageDialog(R.string.no_friends_list);
            return;
        }
        if (mRelLinkList.isEmpty()) {
            if (DEBUG) {
                Log.d(TAG, "No friend list.");
            }
            mAct.showFinishMessageDialog(R.string.no_friends_list);
            // show no reliable list dialog
            return;
        }

        // Each matching DAROS link overwrites App's m_TargetInfo, so with one match it becomes the
        // target and with several the last match stays until the user chooses. In external mode a
        // link counts only when its m_iIndex equals mExternalRobot.
        int targetCount = 0;
        if (mExternalReq) {
            for (Iop.ReliableLinkInfo relLink : mRelLinkList) {
                if (relLink.m_iSystemCategory == Iop.DARSAPI_SYSTEMCATEGORY_DAROS
                        && mExternalRobot == relLink.m_iIndex) {
                    App.getInstance().m_TargetInfo = relLink; // set matching target
                    targetCount++;
                }
            }
        } else {
            for (Iop.ReliableLinkInfo relLink : mRelLinkList) {
            if (relLink.m_iSystemCategory == Iop.DARSAPI_SYSTEMCATEGORY_DAROS) {
                    App.getInstance().m_TargetInfo = relLink; // set matching target
                    targetCount++;
            }

        }
        }

        if (targetCount < 1 || App.getInstance().m_TargetInfo == null) {
            if (DEBUG) {
                Log.d(TAG, "No connectable friend.");
            }
            mAct.showFinishMessageDialog(R.string.no_connectable_friends_list);
            return;
        }

        // Several targets open the selector; a single target connects at once, and if that does
        // not return 1 one more attempt runs after 100 ms and its result is ignored.
        if (targetCount > 1) {
            showTargetSelector();
        } else {
            res = connectToTarget();
            if (DEBUG) {
                Log.d(TAG, "connectToTarget() : result=" + res);
            }
            if (res != 1) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        connectToTarget();
                    }

                }, 100);
            }
        }
    }

    /**
     * Counts the DAROS links first to size the array, then fills in their names in list order, so
     * entry i in the dialog is the i-th DAROS link and not the i-th list element.
     */
    public Dialog showTargetSelector() {

        if (DEBUG) {
            Log.d(TAG, "showTargetSelector()");
        }

        int count = 0;
        for (Iop.ReliableLinkInfo relLink : mRelLinkList) {
            if (relLink.m_iSystemCategory == Iop.DARSAPI_SYSTEMCATEGORY_DAROS) {
                count++;
            }
        }

        String[] targets = new String[count];
        int i = 0;
        for (Iop.ReliableLinkInfo relLink : mRelLinkList) {
            if (relLink.m_iSystemCategory == Iop.DARSAPI_SYSTEMCATEGORY_DAROS) {
                targets[i++] = relLink.m_szName;
            }
        }

        setConnectedState(CONNECTED_STATE_SELECT_TARGET);

        return mAct.showSelectTargetListDialog(targets);
    }

    /**
     * Returns -3 when no target is set and otherwise the Iop.connect result; the state becomes
     * CONNECTED_TARGET whatever that result is. A result of 1 arms the 5 s timeout, -5 is silent,
     * and any other value shows target-fail.
     */
    public int connectToTarget() {
        if (App.getInstance().m_TargetInfo == null) {
            return -3;
        } else {
            if (DEBUG) {
                Log.d(TAG, "connectToTarget() : m_szUUID:"
                        + App.getInstance().m_TargetInfo.m_szUUID
                        + " m_szName:" + App.getInstance().m_TargetInfo.m_szName);
            }

            int ires = Iop.connect(App.getInstance().m_TargetInfo.m_iIndex);
            setConnectedState(CONNECTED_STATE_CONNECTED_TARGET);

            if (DEBUG) {
                Log.d(TAG, "connectToTarget() ires : " + ires);
            }
            // 1: connected, -5: already connected
            if (ires != 1) {
                if (ires != -5) {
                    mAct.showFinishMessageDialog(R.string.target_fail);
                }
            } else {
                // connected, but not access-granted
                if (connectTimeoutHandler != null) {
                    connectTimeoutHandler.removeCallbacksAndMessages(null);
                    connectTimeoutHandler.sendEmptyMessageDelayed(0, CONNECTION_TIMEOUT); // 연결에 성공하였지만,
                    // ACCESS_GRANTED_CMD가
                    // 들어오지 않는 경우
                }
            }
            return ires;
        }
    }

    /**
     * Maps the library result for tryConnect: 1 gives 1, -5 gives 0, and anything else gives -1.
     * m_list is stored whatever the result is.
     */
    public int requestReliableLink() {

        int res = -1;
        Iop.GetReliableLink_Result result = Iop.GetReliableList();

        // 1: list received, -5: request already sent
        if (result.m_iRes != 1) {
            if (result.m_iRes == -5) {
                res = 0;
            } else {
                res = -1;
            }
        } else {
            res = 1;
        }

        mRelLinkList = result.m_list;
        return res;
    }

    /**
     * Bound to the main looper so the timeout fires on the UI thread wherever connectToTarget ran;
     * it only fires if no library message arrived within CONNECTION_TIMEOUT.
     */
    private Handler connectTimeoutHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // 이 핸들러가 호출되었다는 건 아직 연결이 안되었다는 것
            Log.e(TAG, "connectTimeoutHandler");
            mAct.showFinishMessageDialog(R.string.target_fail);
        }
    };

    public void setExternalRobot(boolean external, long robot) {
        mExternalReq = external;
        mExternalRobot = robot;
    }

    /**
     * Builds "[SRT][ACK]" + cmd + "[EOP]"; the caller supplies any brackets around cmd.
     */
    public void ackCommand(String cmd) {
        String requestMessage = "[" + SRT_TAG + "][ACK]" + cmd + "[" + EOP_TAG + "]";
        Iop.sendCommand(requestMessage);
        if (DEBUG) {
            Log.d(TAG, "ACK CMD :" + requestMessage);
        }
    }

    /**
     * The argument carries its own brackets: reqCommand("[VOL_LEVEL]") sends
     * "[SRT][REQ][VOL_LEVEL][EOP]".
     */
    public void reqCommand(String cmd) {
        String requestMessage = "[" + SRT_TAG + "][REQ]" + cmd + "[" + EOP_TAG + "]";
        int ires = Iop.sendCommand(requestMessage);
        if (DEBUG) {
            Log.d(TAG, "REQ ret : " + ires +", CMD : " + requestMessage);
        }
    }

    /**
     * Adds the literal "[105]", which equals SMARTMONITOR_CONTENTS_ID, the field
     * processMessageHandler checks in position 2 of incoming frames.
     */
    public void req2Command(String cmd) {
        String requestMessage = "[" + SRT_TAG + "][105][REQ]" + cmd + "[" + EOP_TAG + "]";
        int ires = Iop.sendCommand(requestMessage);
        if (DEBUG) {
            Log.d(TAG, "REQ ret : " + ires +", CMD : " + requestMessage);
        }
    }

    /**
     * Brackets both parts itself: reqCommand("VOICE_CMD", "x") sends
     * "[SRT][REQ][VOICE_CMD][x][EOP]".
     */
    public void reqCommand(String header, String cmd) {
        String requestMessage = "[" + SRT_TAG + "][REQ][" + header + "][" + cmd + "][" + EOP_TAG + "]";
        int ires = Iop.sendCommand(requestMessage);
        if (DEBUG) {
            Log.d(TAG, "REQ ret : " + ires +", CMD : " + requestMessage);
        }
    }

    /**
     * Sends cmd unchanged, with no framing and no throttling.
     */
    public void sendCommand(String cmd) {
        Iop.sendCommand(cmd);
        if (DEBUG) {
            Log.d(TAG, "Send CMD 1:" + cmd);
        }
    }

    public void sendVoiceCommand(String cmd) {
        reqCommand("VOICE_CMD", cmd);
    }

    /**
     * Example: with mLastCmdTime 1000, an event at 1050 is dropped and one at 1100 is sent and
     * becomes the new last time; dropped commands leave mLastCmdTime unchanged. systemEvent must
     * use the same clock as System.currentTimeMillis, which seeded mLastCmdTime.
     */
    public void sendCommand(boolean sendOnLoss, String cmd, long systemEvent, boolean systemCommand, boolean async) {
        // commands closer than 100ms apart are dropped unless forced
        if (systemCommand || (systemEvent - mLastCmdTime) >= 100) {
            mLastCmdTime = systemEvent;
            if (!async) {
                cmd = COMMAND_PREFIX + "[__]" + cmd;
            }

            Iop.sendCommand(cmd);
            if (DEBUG) {
                Log.d(TAG, "Send CMD 2:" + cmd);
            }
        }
    }

    /**
     * Posts one run 5 s later and creates the Handler lazily on the calling thread's looper;
     * mPingRunnable calls this again, which keeps the loop going. Each extra call adds another
     * pending run.
     */
    public void startPing() {
        if (mPingHandler == null) {
            mPingHandler = new Handler();
        }

        if (DEBUG) {
            Log.d(TAG, "startPing()");
        }
        mPingHandler.postDelayed(mPingRunnable, 5000);
    }

    /**
     * removeCallbacks removes every pending run, and dropping the Handler makes the next startPing
     * bind a new one.
     */
    public void stopPing() {
        if (mPingHandler != null) {
            mPingHandler.removeCallbacks(mPingRunnable);

            if (DEBUG) {
                Log.d(TAG, "stopPing()");
            }
            mPingHandler = null;
        }
    }

    /**
     * A PING ack clears the count of unanswered pings and advances mMediaAbility while it is
     * waiting for a media-ability message.
     */
    public void resetPing() {
        if (DEBUG) {
            Log.d(TAG, "resetPing() : mMediaAbility=" + mMediaAbility + ", mInitWaiting=" + mInitWaiting);
        }

        mUpdatePingCount = 0;
        if (mMediaAbility > 0) {
            if (mMediaAbility > 4) {
                mMediaAbility = 0;
                mAct.showFinishMessageDialog(R.string.server_fail);
            } else {
                mMediaAbility++;
            }
        }
    }

    private void processMessageHandler(String cmd) {
        // Removing ']' and splitting on '[' turns "[SRT][105][ACK][PING][EOP]" into "", "SRT",
        // "105", "ACK", "PING", "EOP", so s[0] is always empty and EOP fills the last field.
        String[] s = cmd.replaceAll("\\]", "").split("\\[");
        if (s.length <= 2 || !s[1].equals(SRT_TAG) || !s[s.length - 1].equals(EOP_TAG)
                || !s[2].equals(String.valueOf(SMARTMONITOR_CONTENTS_ID))) {
            processCommand(cmd);
            return;
        }
        // The field count is kept from before padding; padding to 12 makes absent trailing fields
        // read as "" instead of throwing.
        int fieldCount = s.length;
        s = padFields(s, 12);

        // ACK frames are notifications from the robot, keyed by s[4].
        if (s[3].equals("ACK")) {
            Log.e(TAG, "command : " + s[3] + " ack : " + s[4]);
            if (s[4].equals("PING")) {
                resetPing();

            } else if (s[4].equals("PLAYER_MUSIC") || s[4].equals("PLAYER_MOVIE")) {

                // A COMPLETE play event advances through mMediaManager.forward() and selects the
                // result; the cast requires mAct to be a MonitoringActivity.
                if (s[5].equals("PLAY")) {
                    if (s[6].equals("COMPLETE")) {
                        ((MonitoringActivity) mAct).setSelectedMedia(mMediaManager.forward());
                    }
                } else {
                    if (DEBUG) {
                        Log.e(TAG, "PLAYER : Error Command");
                    }
                }

            } else if (s[4].equals("LOW_BATT")) {
                mAct.showBattWarningDialog();
            } else if (s[4].equals("DOCKING_FAIL")) {
                mLocationManager.showDockingErrorDialog();
            } else if (s[4].equals("DISCONNECTED")) {
                showFinishMessageDialog(R.string.disconnected, "\n(104)");
            } else if (s[4].equals("DISCHARGE")) {
                mApp.setCharging(false);
                mLocationManager.setCradleState(false);
            } else if (s[4].equals("CHARGING")) {
                mApp.setCharging(true);
                mLocationManager.setLastLocationToStation();
                mLocationManager.setCradleState(true);
                mLocationManager.dismissLocationUnknownDialog();
            } else if (s[4].equals("INIPOS_START")) {
                DarkToast.show(R.string.robot_is_moving_when_cradle);
                mLocationManager.setInitPos(true);
            } else if (s[4].equals("INIPOS_END")) {
                mLocationManager.setInitPos(false);
            } else if (s[4].equals("BATTERY")) {
                // Only the exact levels 15 and 11 trigger alerts; a non-numeric value is printed
                // and ignored.
                String level = s[5];
                try {

                    int battLevel = Integer.parseInt(level);

                    if (battLevel == 15) {
                        if (autoChargingEnabled) {
                            mAct.showRobotChargingAlert();
                        } else {
                            mAct.showRobotCannotChargingAlert();
                        }
                    } else if (battLevel == 11) {
                        mAct.showRobotSystemExit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (s[4].equals("MOTION")) {
                String status = s[5];
                String message = s[6];

                Log.e(TAG, "play : " + status + " complete : " + message);
                if (status.equals("PLAY") && message.equals("COMPLETE"))
                    mMonitoringManager.onMotionCompleted();
            } else if (s[4].equals("24002")) {
                // goCradle is one-shot and is cleared before the activity is told to dock.
                if (goCradle && s[6].equals("STOP_COMPLETE")) {
                    goCradle = false;
                    mAct.goCradle();
                }
            } else if (s[4].equals("25002")) {
                // With padding, a frame shorter than 12 fields has s[11] equal to "" and so is not
                // DONE; setIoTComplete runs whether or not it is.
                if (s[6].equals("RES_DEVICE_POWER")) {
                    if (!autoChargingEnabled && s[11].equals("DONE")) {
                        mAct.showCompleteCharging();
                    }
                    mLocationManager.setIoTComplete();
                }
            } else if (s[4].equals("24007")) {
                // The else pairs with the inner if, so nothing happens while reqCurrentLoc is
                // false; otherwise UNKNOWN opens location selection and any other value moves to
                // the place.
                if (getReqCurrentLoc())
                    if (!s[11].equals("UNKNOWN"))
                        gotoLocPosStart();
                    else mMonitoring.initSelLocPos();

            }

        } else if (s[3].equals("RES")) {
            // A value that does not parse returns before the timer is cancelled, so the timed
            // update dialog still appears. Too old a version cancels the init wait, so the intro
            // completion never fires; a new enough one sets the last of the four init flags.
            if (s[4].equals("ROBOT_VERSION")) {
                if (DEBUG) {
                    Log.i(TAG, "mInitRobotVersion = " + mInitRobotVersion);
                }
                String version = s[5];
                if (DEBUG) {
                    Log.i(TAG, "value = " + version);
                }
                try {
                    mRobotVersion = Integer.parseInt(version);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return;
                }
                if (mVersionTimer != null) {
                    mVersionTimer.cancel();
                }
                if (mRobotVersion < ROBOT_VERSION) {
                    if (mInitDataWaitingTask != null) {
                        mInitDataWaitingTask.cancel(true);
                        mInitDataWaitingTask = null;
                    }
                    mAct.showFinishMessageDialog(R.string.message_robot_version_update);
                } else {
                    mInitRobotVersion = true;
                }
                return;
            }
            // A ".jpg" reply requests the robot-side file into a freshly named local file and sets
            // mFileReceiving, so the FILE_RECEIVED case scans it; nothing is requested if the
            // directory check fails.
            if (s[4].equals("TAKE_PICTURE")) {
                String fileName = s[5];
                if (fileName.equals("FAIL")) {
                    DarkToast.show(R.string.picture_fail);
                } else if (fileName.contains(".jpg")) {
                    if (mMonitoringManager.checkDirectory(MonitoringManager.DIRECTORY_PICTURES)) {

                        mFileName = mMonitoringManager.getPictureFileName();
                        Iop.requestFile(mFileName, MonitoringManager.DIRECTORY_DAROS_MEDIA + fileName);
                        mFileReceiving = true;
                    }
                } else {
                    if (DEBUG) {
                        Log.e(TAG, "TAKE_PICTURE : Error Command");
                    }
                }

            } else if (s[4].equals("IOT_LIST")) {
                // Marks IoT data ready and requests volume if it is still missing; "NO_LIST"
                // leaves the device list unchanged.
                mInitDataIot = true;
                if (!mInitDataVol)
                    reqCommand("[VOL_LEVEL]");
                if (DEBUG) {
                    Log.i(TAG, "mInitDataIot = " + mInitDataIot);
                }
                String listInfo = s[5];
                if (DEBUG) {
                    Log.i(TAG, "value = " + listInfo);
                }
                if (!listInfo.equals("NO_LIST")) {
                    mLocationManager.makeIotDeviceList(listInfo);
                }

            } else if (s[4].equals("MUSIC_FILELIST")) {
                // The list is cut from the raw command by parseFileList rather than taken from the
                // split fields, so any brackets inside the list survive.
                String fileList = parseFileList(cmd, s[4]);
                if (fileList.equals("NO_FILE")) {
                    // no music files on the robot
                } else if (fileList.contains(".mp3"))
                    mMediaManager.makeMusicFileList(fileList);
                else {
                    if (DEBUG) {
                        Log.e(TAG, "MUSIC_FILELIST : Error Command");
                    }
                }

            } else if (s[4].equals("MOVIE_FILELIST")) {
                String fileList = parseFileList(cmd, s[4]);
                if (fileList.equals("NO_FILE")) {
                    // no movie files on the robot
                } else if (fileList.contains(".mp4"))
                    mMediaManager.makeMovieFileList(fileList);
                else {
                    if (DEBUG) {
                        Log.e(TAG, "MOVIE_FILELIST : Error Command");
                    }
                }

            } else if (s[4].equals("PLAYER_MUSIC") || s[4].equals("PLAYER_MOVIE")) {

                if (s[5].equals("PLAY")) {
                    if (s[6].equals("SUCCESS")) {
                        mMediaManager.changePlayerState(MediaManager.PLAYER_STATE_PLAY);
                    }
                } else if (s[5].equals("PAUSE")) {
                    if (s[6].equals("SUCCESS")) {
                        mMediaManager.changePlayerState(MediaManager.PLAYER_STATE_PAUSE);
                    }
                } else if (s[5].equals("STOP")) {
                    if (s[6].equals("SUCCESS")) {
                        mMediaManager.changePlayerState(MediaManager.PLAYER_STATE_STOP);
                    }
                } else {
                    if (DEBUG) {
                        Log.e(TAG, "PLAYER : Error Command");
                    }
                }

            } else if (s[4].equals("VOL_LEVEL")) {
                // For the frame "[SRT][105][RES][VOL_LEVEL][5][EOP]" there are 6 fields, so no
                // maximum is read. With 7 fields s[6] is read and skipped when it equals EOP; a
                // real maximum needs 7 fields before EOP's own position, that is 8 fields overall.
                mInitDataVol = true;

                if (DEBUG) {
                    Log.i(TAG, "mInitDataVol = " + mInitDataVol);
                }
                String volLevel = s[5];
                try {
                    mApp.getSettingItems().setVolLevel(Integer.valueOf(volLevel));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (fieldCount >= 7) {
                String maxVolStr = s[6];
                if(!maxVolStr.equals(EOP_TAG)) {
                    try {
                mApp.getSettingItems().setMaxVolLevel(Integer.valueOf(maxVolStr));
                    }catch(NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                }
            }
            else if (s[4].equals("GET_CRADLE")) {
                // 자동충전 여부 획득
                String value = s[5];

                if (DEBUG) {
                    Log.i(TAG, "GET_CRADLE value = " + value);
                }
                // Only "0" disables auto charging; any other value, including an absent field read
                // as "", enables it.
                if (value.equals("0")) {
                    autoChargingEnabled = false;
                } else {
                    autoChargingEnabled = true;
                }
                mLocationManager.setAutoChargingState(autoChargingEnabled);
            } else if (s[4].equals("VOICE_CMD")) {
                String value = s[5];
                if (DEBUG) {
                    Log.i(TAG, "VOICE_CMD value = " + value);
                }
                mMonitoringManager.onVoiceCommandResult(value);
            }
        }
    }

    /**
     * Example: for "[SRT][105][RES][MUSIC_FILELIST][a.mp3][EOP]" the start lies just past
     * "MUSIC_FILELIST][" and the end is at "][EOP]", giving "a.mp3". A missing terminator gives
     * -1, which falls below start and returns "".
     */
    private String parseFileList(String cmd, String str) {

        int startIdx = cmd.indexOf(str) + str.length() + 2;
        int endIdx = cmd.indexOf("][" + EOP_TAG + "]");
        if (endIdx < startIdx) {
            return "";
        }

        return cmd.substring(startIdx, endIdx);
    }

    /**
     * Needs at least three "[__]" fields and COMMAND_PREFIX first; the array is padded to 7, and
     * fieldCount keeps the original length for the checks below.
     */
    public void processCommand(String cmd) {
        String[] s = cmd.split("\\[__\\]");
        if (s.length < 3 || !s[0].equals(COMMAND_PREFIX)) {
            return;
        }
        int fieldCount = s.length;
        s = padFields(s, 7);

        if (s[1].equals("REPORT")) {

            if (s[2].equals("NOTIFIERGETLIST") && s[3].equals("EVENT")) {
                // CMPL marks location data ready and requests IOT_LIST; a frame without the sixth
                // field stops there.
                if (s[4].equals("CMPL")) {
                    mInitDataLocation = true;
                    reqCommand("[IOT_LIST]");
                    if (DEBUG) {
                        Log.i(TAG, "mInitDataLocation = " + mInitDataLocation);
                    }
                }
                if (fieldCount < 6) {
                    return;
                }
                mLocationManager.setLocationList(LocationListParser.getList(s[5]));
                if (DEBUG) {
                    Log.d(TAG, "Location List SIze :" + mLocationManager.getLocationList().size());
                }

                if (mLocationManager.getLocationList().size() > 0) {
                    mLocation.setLocationMessage(2, "GET_LOCATION");
                } else {
                    mLocation.setLocationMessage(2, "GET_FAIL");
                }

                // Once the list is loaded, asks for the current point through the unthrottled
                // sendCommand.
                sendCommand(COMMAND_PREFIX
                        + "[__]PING[__]START_NOTIFIERCAST[__]NK[__]NOTIFIERGETPLACE[__]24007[__]3[__]REQ_CURRENT_POINT[__]0[__]0[__]0[__]0[__]REQ_CURRENT_POINT");
            } else if (s[2].equals("NOTIFIERGOPOS") && s[3].equals("RESULT")) {
                if (s[4].equals("CMPL")) {
                    mLocation.setLocationMessage(2, "GO_SUCCESS");
                }
            } else if (s[2].equals("NOTIFIERGOHOME") && s[3].equals("RESULT")) {
                if (s[4].equals("CMPL")) {
                    mLocation.setLocationMessage(2, "GOHOME_SUCCESS");
                }
            } else if (s[2].equals("NOTIFIERGOHOME") && s[3].equals("EVENT")) {
                if (s[4].equals("CMPL")) {
                    mLocation.setLocationMessage(2, "GOHOME_SUCCESS");
                    mAct.showCompleteCharging();
                }
            } else if (s[2].equals("NOTIFIERSTOPPOS") && s[3].equals("RESULT")) {
                if (s[4].equals("CMPL")) {
                    mLocation.setLocationMessage(2, "STOP_SUCCESS");
                }

            } else if (s[2].equals("NOTIFIGEPLACE") && s[3].equals("EVENT")) {
                if (s[4].equals("GET_PLACE")) {
                    // After padding s[5] is "" when the frame has no place field, and that empty
                    // value is still passed to setPlace.
                    if (s[5] != null) {
                        if (s[5].equals("UNKNOWN"))
                            mLocationManager.showLocationUnknownDialog();
                    }
                    mLocation.setPlace(s[5]);
                }
            } else if (s[2].equals("GET_SPEED") && s[3].equals("EVENT")) {
                try {
                    // Rounds and then divides as integers: "123.6" becomes 124, which becomes 12.
                    int speed = Math.round(Float.parseFloat(s[4]))/10;
                    mLocation.setSpeed(speed);
                    if (DEBUG) {
                        Log.d(TAG, "@@@@@@@@@@@@ GET SPEED :" + speed);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (s[2].equals("GET_BATT") && s[3].equals("EVENT")) {
                if (DEBUG) {
                    Log.d(TAG, "@@@@@@@@@@@@ GET BATTERY :" + s[4]);
                }
            }

        } else if (s[1].equals("H264")) {
            // Only DISCONNECT_SUCCESS acts, ending a recording in progress; a TR_VIDEO FAIL is
            // only logged.
            if (s[2].equals("RESULT")) {
                if (!s[3].equals("CONNECT_SUCCESS")) {
                    if (s[3].equals("DISCONNECT_SUCCESS")) {

                        if (mMonitoringManager != null) {
                            if (mMonitoringManager.isRec()) {
                                mMonitoringManager.processRec();
                            }
                        }
                    } else if (s[3].equals("TR_VIDEO")) {
                        if (!s[4].equals("START")) {
                            if (!s[4].equals("STOP")) {
                                if (s[4].equals("FAIL")) {
                                    if (DEBUG) {
                                        Log.d(TAG, "Network H264 Transfer Video Fail :" + s[5]);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (s[1].equals("FILE_EVENT")) {
            if (s[2].equals("RESULT")) {
                s[3].equals("DEL");
            }
        } else if (s[1].equals("HWERROR")) {
            // All four values must parse; a missing field padded to "" throws
            // NumberFormatException, so partial frames are printed and ignored.
            if (s[2].equals("PSD")) {
                try {
                    mLocation.setDrop(Integer.parseInt(s[3]), Integer.parseInt(s[4]), Integer.parseInt(s[5]), Integer.parseInt(s[6]));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the same array when it is already long enough; otherwise ["a","b"] with count 4
     * becomes ["a","b","",""].
     */
    private static String[] padFields(String[] fields, int count) {
        if (fields.length >= count) {
            return fields;
        }
        String[] padded = Arrays.copyOf(fields, count);
        Arrays.fill(padded, fields.length, count, "");
        return padded;
    }

    /**
     * With no acks, pings go out at 5, 10 and 15 s, raising the count to 3; the run at 20 s shows
     * ping-timeout and stops rescheduling.
     */
    private Runnable mPingRunnable = new Runnable() {

        @Override
        public void run() {
            Log.e(TAG, "PingRunnable : run() : mUpdatePingCount = " + mUpdatePingCount);
            if (mUpdatePingCount >= 3) {
                mAct.showFinishMessageDialog(R.string.ping_timeout);
                return;

            }

            Iop.sendCommand("[" + SRT_TAG + "][SEND][PING][" + EOP_TAG + "]");
            mUpdatePingCount++;
            startPing();
        }
    };
    /**
     * Null while the ping loop is stopped; startPing creates it on demand.
     */
    private Handler mPingHandler;

    /**
     * doInBackground polls until it is cancelled or all four init flags are set, which is why they
     * are volatile. onPostExecute runs on the UI thread and tells IntroActivity only after a
     * normal finish; a cancel calls onCancelled instead.
     */
    private class InitDataWaitingTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void result) {
            if (DEBUG) {
                Log.d(TAG, "InitDataWaitingTask@onPostExecute()");
            }
            super.onPostExecute(result);
            mInitDataWaitingTask = null;
            if (mAct != null && (mAct instanceof IntroActivity)) {
                ((IntroActivity) mAct).onInitDataComplete();
            }
        }

        @Override
        protected Void doInBackground(Void... unused) {
            Thread.currentThread().setName("InitDataWaitingTask");
            if (DEBUG) {
                Log.d(TAG, "doInBackground@doInBackground()");
            }
            while (!isCancelled() && !(mInitDataLocation && mInitDataIot && mInitDataVol && mInitRobotVersion)) ;
            mInitWaiting = 0;

            return null;
        }

        @Override
        protected void onCancelled() {
            if (DEBUG) {
                Log.d(TAG, "InitDataWaitingTask@onCancelled()");
            }
            super.onCancelled();
        }
    }

    /**
     * Sends the location-list request directly through the unthrottled sendCommand, then asks for
     * the cradle setting that the GET_CRADLE reply turns into autoChargingEnabled.
     */
    private void requestInitRoppData() {
        mInitWaiting++;
        sendCommand(COMMAND_PREFIX + "[__]PING[__]START_NOTIFIERCAST[__]NK"
                + "[__]NOTIFIERGETLIST[__]24008[__]3[__]REQ_POINTINFO[__]0[__]0[__]0[__]0[__] ");
        requestGetCradle();
    }

    private void requestGetCradle() {


        reqCommand("[GET_CRADLE]");
    }

    public String getServerType() {
        return serverType;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public long getClientID() {
        return clientID;
    }

    public void setClientID(long clientID) {
        this.clientID = clientID;
    }

    public void setGoCradle(boolean goCradle) {
        this.goCradle = goCradle;
    }
    
    /**
     * Sends the flag as 1 or 0: true produces "[SRT][REQ][SET_KEEP_JOINT][1][EOP]".
     */
    public void reqKeepSettingJoint(boolean keepFlag) {

        
		int ires;
		int flag = 0;
		if(keepFlag) flag = 1;
		
        String requestMessage = "[" + SRT_TAG + "][REQ][SET_KEEP_JOINT][" + flag + "][" + EOP_TAG + "]";
        ires = Iop.sendCommand(requestMessage);
        if (DEBUG) {
            Log.d(TAG, "REQ ret : " + ires +", CMD : " + requestMessage);
        }
    }

}
