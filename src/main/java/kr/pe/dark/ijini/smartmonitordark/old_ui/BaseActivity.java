/*
 * A shared base for the app's screens. Creation registers the screen with the app-wide control,
 * keeps the display on and hides the system bars, and the bars are hidden again whenever focus
 * returns. Resume reconnects unless the screen is the intro, and pause tears down any connection
 * progress. The class also provides modal message dialogs, a low-battery charging prompt that
 * charges on its own after 60 s through `handler`, target selection from a list, and one exit path
 * that stops remote media and the API before closing the task.
 */
package kr.pe.dark.ijini.smartmonitordark.old_ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import global.ipl.daris.t1.iplcomponent.component.IplListDialog;
import global.ipl.daris.t1.iplcomponent.component.IplMessageDialog;
import global.ipl.daris.t1.iplcomponent.data.BaseItem;

import ipl.darsapi.Iop;
import ipl.darsapi.media.MediaController;

import java.util.List;

import kr.pe.dark.ijini.smartmonitordark.App;
import kr.pe.dark.ijini.smartmonitordark.Debug;
import kr.pe.dark.ijini.smartmonitordark.R;
import kr.pe.dark.ijini.smartmonitordark.darsapi.IopControl;
import kr.pe.dark.ijini.smartmonitordark.darsapi.MonitoringManager;

public class BaseActivity extends AppCompatActivity {
    /**
     * Uses the runtime subclass's simple name, so log lines show the concrete screen rather than
     * BaseActivity.
     */
    protected final String TAG = this.getClass().getSimpleName();
    private final boolean DEBUG = Debug.USE_DEBUG;
    /**
     * When true, onResume skips mIop.reconnect(); it defaults to false, so other screens reconnect
     * on every resume.
     */
    protected boolean mIsIntro;
    private App mApp;
    /**
     * The app-wide control taken from App; every screen built on this class shares the same
     * instance.
     */
    protected IopControl mIop;
    /**
     * At most one connection progress dialog is held here; showRobotConnectionProgress replaces it
     * and dismissRobotConnectionDialog clears it to null.
     */
    protected TimeOutProgressDialog mProgressDialog;
    protected LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hands this screen to the shared control as its activity before any other setup runs.
        App.getInstance().getControl().setActivity(this);
        mApp = App.getInstance();
        mIop = mApp.getControl();

        mInflater = getLayoutInflater();

        // 화면이 자동으로 off 되는것을 방지
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Immersive 모드 설정
        mDecorView = getWindow().getDecorView();
        // Hides the status and navigation bars, and lays content out as if they were hidden so it
        // does not shift. STICKY lets a swipe show the bars briefly before they hide again.
        mUiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        mDecorView.setSystemUiVisibility( mUiOption);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The intro screen is left out of automatic reconnection.
        if(!mIsIntro)
            mIop.reconnect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Also cancels the delayed API initialization posted by reconnect(), so a screen paused
        // within 1.5 s never starts it.
        dismissRobotConnectionDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A finished screen drops the charging alert's pending 60 s timeout.
        handler.removeMessages(0);
    }

    //Immersive 모드 설정
    private View mDecorView;
    private int mUiOption;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The system can clear these flags while focus is elsewhere, such as under a dialog, so
        // they are applied again once focus comes back.
        if(hasFocus)
            mDecorView.setSystemUiVisibility( mUiOption);
    }


    //-----------------------------------------------------------------------------------
    // region [msg]

    IplMessageDialog.OnDialogListener mFinishMessageDialogListener = new IplMessageDialog.OnDialogListener() {
        @Override
        public void onButtonClick(int button) {
            // The button value is ignored, so any button press exits the app.
            finishApp();
        }
    };

    /**
     * Shows a non-cancelable message with one OK button; pressing it ends the app through
     * finishApp.
     */
    public void showFinishMessageDialog(String msg) {
        IplMessageDialog msgDig = new IplMessageDialog(this);
        msgDig.setMessage(msg);
        msgDig.setButtonType(IplMessageDialog.LEFT_BUTTON_OK);
        msgDig.setCanceledOnTouchOutside(false);
        msgDig.setCancelable(false);
        msgDig.show();
        msgDig.setDialogListener(mFinishMessageDialogListener);
    }

    public void showFinishMessageDialog(int msgResId) {
        IplMessageDialog msgDig = new IplMessageDialog(this);
        msgDig.setMessage(msgResId);
        msgDig.setButtonType(IplMessageDialog.LEFT_BUTTON_OK);
        msgDig.setCanceledOnTouchOutside(false);
        msgDig.setCancelable(false);
        msgDig.show();
        msgDig.setDialogListener(mFinishMessageDialogListener);
    }

    /**
     * The extra text is appended to the resource string with no separator. For example, a resource
     * "Error: " plus "timeout" gives "Error: timeout". The dialog is returned so the caller can
     * dismiss it.
     */
    public IplMessageDialog showFinishMessageDialog(int msgResId, String translated) {
        String translatedMsg = getString(msgResId);
        translatedMsg += translated;
        IplMessageDialog msgDig = new IplMessageDialog(this);
        msgDig.setMessage(translatedMsg);
        msgDig.setButtonType(IplMessageDialog.LEFT_BUTTON_OK);
        msgDig.setCanceledOnTouchOutside(false);
        msgDig.setCancelable(false);
        msgDig.show();
        msgDig.setDialogListener(mFinishMessageDialogListener);

        return msgDig;
    }

    /**
     * No listener is attached here; the dialog is returned so the caller can close it.
     */
    public Dialog showMessageDialog(String msg) {
        IplMessageDialog msgDig = new IplMessageDialog(this);
        msgDig.setMessage(msg);
        msgDig.setButtonType(IplMessageDialog.LEFT_BUTTON_OK);
        msgDig.setCanceledOnTouchOutside(false);
        msgDig.setCancelable(false);
        msgDig.show();
        return msgDig;
    }

    public Dialog showMessageDialog(int msgResId) {
        IplMessageDialog msgDig = new IplMessageDialog(this);
        msgDig.setMessage(msgResId);
        msgDig.setButtonType(IplMessageDialog.LEFT_BUTTON_OK);
        msgDig.setCanceledOnTouchOutside(false);
        msgDig.setCancelable(false);
        msgDig.show();
        return msgDig;
    }

    IplMessageDialog.OnDialogListener mBattWarningDialogListener = new IplMessageDialog.OnDialogListener() {
        @Override
        public void onButtonClick(int button) {
            if(DEBUG) Log.d(TAG, "onButtonClick() button : " + button);

            // Only the right (Yes) button sends the charge command; No does nothing beyond the log
            // line.
            if(button == IplMessageDialog.RIGHT_BUTTON_CLICK)
                mIop.reqCommand("[GO_CHARGE]");
        }
    };

    public void showBattWarningDialog() {
        IplMessageDialog msgDig = new IplMessageDialog(this);
        msgDig.setMessage(R.string.low_batt);
        msgDig.setButtonType(IplMessageDialog.LEFT_BUTTON_NO, IplMessageDialog.RIGHT_BUTTON_YES);
        msgDig.setCanceledOnTouchOutside(false);
        msgDig.setCancelable(false);
        msgDig.show();
        msgDig.setDialogListener(mBattWarningDialogListener);
    }

    //     친절한 로봇 시나리오
    public void showRobotChargingAlert() {
        // The prompt ends in one of three ways. Yes starts charging, unless location is unknown,
        // in which case the failure notice is shown. Ignore shows the cancel notice. With no
        // answer for 60 s, `handler` does the same as Yes.
        final IplMessageDialog msgDig = new IplMessageDialog(this);
        msgDig.setTitle(R.string.alert_low_batt_title);
        msgDig.setMessage(R.string.alert_low_batt_content);
        msgDig.setButtonType(IplMessageDialog.LEFT_BUTTON_NO, IplMessageDialog.RIGHT_BUTTON_YES);
        msgDig.setLeftButtonText(getString(R.string.bt_ignore));
        msgDig.setRightButtonText(getString(R.string.bt_done));
        msgDig.setCanceledOnTouchOutside(false);
        msgDig.setCancelable(false);
        msgDig.show();
        //60초동안 응답이 없을경우 충전을 진행하고 알람창 종료시키기.
        handler.removeMessages(0);
        // The alert travels in obj so the timeout handler can dismiss it. Removing earlier what==0
        // messages first means only the newest alert's timer stays pending.
        Message m = Message.obtain();
        m.what = 0;
        m.obj = msgDig;
        // 60 * 1000 = 60000 ms before the automatic charge.
        handler.sendMessageDelayed(m, 60*1000);
        msgDig.setDialogListener(new IplMessageDialog.OnDialogListener() {
            @Override
            public void onButtonClick(int button) {
                // Cancelling the timer here stops the handler from also sending GO_CHARGE and
                // opening a second notice after the user has answered.
                handler.removeMessages(0);
                if(button == IplMessageDialog.RIGHT_BUTTON_CLICK) {
                    // Charging is only requested when the robot's location is known; otherwise the
                    // failure notice is shown instead.
                    if(!mApp.getLocationManager().isLocationKnown()) {
                        showRobotChargingFailed();
                    } else {
                        mIop.reqCommand("[GO_CHARGE]");
                        showStartCharging();
                    }
                } else {
                    // Any button other than the right one counts as Ignore.
                    showRobotChargingCanceled();
                }
                msgDig.dismiss();
            }
        });
    }

    //     로봇 충전 불가 안내 시나리오
    public void showRobotCannotChargingAlert() {
        // Informational only; OK just closes the dialog.
        final IplMessageDialog msgDig = new IplMessageDialog(this);
        msgDig.setTitle(R.string.alert_cannot_charging_title);
        msgDig.setMessage(R.string.alert_cannot_charging_content);
        msgDig.setButtonType(IplMessageDialog.LEFT_BUTTON_OK);
        msgDig.setCanceledOnTouchOutside(false);
        msgDig.setCancelable(false);
        msgDig.show();
        msgDig.setDialogListener(new IplMessageDialog.OnDialogListener() {
            @Override
            public void onButtonClick(int button) {
                msgDig.dismiss();
            }
        });
    }

    //     로봇 충전 중단 안내 시나리오
    public void showRobotChargingCanceled() {
        final IplMessageDialog msgDig = new IplMessageDialog(this);
        msgDig.setTitle(R.string.alert_cancel_low_batt_title);
        msgDig.setMessage(R.string.alert_cancel_low_batt_content);
        msgDig.setButtonType(IplMessageDialog.LEFT_BUTTON_OK);
        msgDig.setOneButtonText(getString(R.string.bt_done));
        msgDig.setCanceledOnTouchOutside(false);
        msgDig.setCancelable(false);
        msgDig.show();
        msgDig.setDialogListener(new IplMessageDialog.OnDialogListener() {
            @Override
            public void onButtonClick(int button) {
                msgDig.dismiss();
            }
        });
    }

    //     로봇 종료 안내 시나리오
    public void showRobotSystemExit() {
        final IplMessageDialog msgDig = new IplMessageDialog(this);
        msgDig.setTitle(R.string.alert_system_exit_title);
        msgDig.setMessage(R.string.alert_system_exit_content);
        msgDig.setButtonType(IplMessageDialog.LEFT_BUTTON_OK);
        msgDig.setOneButtonText(getString(R.string.bt_done));
        msgDig.setCanceledOnTouchOutside(false);
        msgDig.setCancelable(false);
        msgDig.show();
        msgDig.setDialogListener(new IplMessageDialog.OnDialogListener() {
            @Override
            public void onButtonClick(int button) {
                msgDig.dismiss();
                // After closing, this stops media and the API and ends the task through finishApp.
                finishApp();
            }
        });
    }

    //     로봇 충전 실패 안내 시나리오
    public void showRobotChargingFailed() {
        final IplMessageDialog msgDig = new IplMessageDialog(this);
        msgDig.setTitle(R.string.alert_fail_charging_title);
        msgDig.setMessage(R.string.alert_fail_charging_content);
        msgDig.setButtonType(IplMessageDialog.LEFT_BUTTON_OK);
        msgDig.setOneButtonText(getString(R.string.bt_done));
        msgDig.setCanceledOnTouchOutside(false);
        msgDig.setCancelable(false);
        msgDig.show();
        msgDig.setDialogListener(new IplMessageDialog.OnDialogListener() {
            @Override
            public void onButtonClick(int button) {
                msgDig.dismiss();
                // Done also calls locationUnknown on the location manager after the dialog closes.
                mApp.getLocationManager().locationUnknown();
            }
        });
    }

    /**
     * This path stops remote media before finishAffinity, but unlike finishApp it does not call
     * stopDARSAPI.
     */
    public void showDisconnectedMessageDialog() {
        IplMessageDialog msgDig = new IplMessageDialog(this);
        msgDig.setMessage(R.string.robot_connection_closed);
        msgDig.setButtonType(IplMessageDialog.LEFT_BUTTON_OK);
        msgDig.setOneButtonText(getString(R.string.bt_done));
        msgDig.setCanceledOnTouchOutside(false);
        msgDig.setCancelable(false);
        msgDig.show();
        msgDig.setDialogListener(new IplMessageDialog.OnDialogListener() {
            @Override
            public void onButtonClick(int button) {
                msgDig.dismiss();
                //영상모니터링 정지
                MonitoringManager monitoringManager = mApp.getMonitoringManager();
                if (monitoringManager != null) {
                    MediaController remoteMediaController = monitoringManager.getRemoteMediaController();
                    if (remoteMediaController != null)
                        remoteMediaController.unInitialize();
                }
                // Closes this activity and every activity below it in the task that shares its
                // affinity.
                finishAffinity();
            }
        });
    }

    //     로봇 충전 스타트 안내 시나리오
    public void showStartCharging() {
        IplMessageDialog msgDig = new IplMessageDialog(this);
        msgDig.setTitle(R.string.alert_start_charging_title);
        msgDig.setMessage(R.string.alert_start_charging_content);
        msgDig.setButtonType(IplMessageDialog.LEFT_BUTTON_OK);
        msgDig.setOneButtonText(getString(R.string.bt_done));
        msgDig.setCanceledOnTouchOutside(false);
        msgDig.setCancelable(false);
        msgDig.show();
        msgDig.setDialogListener(new IplMessageDialog.OnDialogListener() {
            @Override
            public void onButtonClick(int button) {
                msgDig.dismiss();
            }
        });
    }

    //     로봇 충전 완료 안내 시나리오
    private IplMessageDialog mCompleteMessageDialog;
    /**
     * Keeps only one completion dialog: a repeat call dismisses the previous one before showing
     * the new one.
     */
    public void showCompleteCharging() {
        if(mCompleteMessageDialog != null) {
            mCompleteMessageDialog.dismiss();
            mCompleteMessageDialog = null;
        }

        mCompleteMessageDialog = new IplMessageDialog(this);
        mCompleteMessageDialog.setTitle(R.string.alert_complete_charging_title);

        // Uses the text for disabled auto-charging unless the location manager reports the
        // auto-charging state.
        int resId = R.string.alert_complete_charging_disable;
        if(mApp.getLocationManager().isAutoChargingState())
            resId = R.string.alert_complete_charging_content;
        mCompleteMessageDialog.setMessage(resId);

        mCompleteMessageDialog.setButtonType(IplMessageDialog.LEFT_BUTTON_OK);
        mCompleteMessageDialog.setOneButtonText(getString(R.string.bt_done));
        mCompleteMessageDialog.setCanceledOnTouchOutside(false);
        mCompleteMessageDialog.setCancelable(false);
        mCompleteMessageDialog.show();
        mCompleteMessageDialog.setDialogListener(new IplMessageDialog.OnDialogListener() {
            @Override
            public void onButtonClick(int button) {
                mCompleteMessageDialog.dismiss();
            }
        });
    }


    // endregion
    //-----------------------------------------------------------------------------------
    // region [list dialog]

    IplListDialog.OnDialogListener mListDialogListener = new IplListDialog.OnDialogListener()
    {
        @Override
        public void onSelectedItem(List<BaseItem> listDataSet, int select)
        {
            if(DEBUG) Log.d(TAG, "onSelectedItem() select : " + select);
            // `select` indexes the shown items, and only links with category 1 are counted. For
            // example, with link categories [1, 2, 1] and select=1, the first link moves selIdx to
            // 1, the second is skipped, and the third matches.
            int selIdx = 0;
            // Cleared first, so when no link matches the target stays null and no connection is
            // attempted.
            App.getInstance().m_TargetInfo = null;
            // 로봇 카테고리 항목만 목록 순서에 포함
            for(Iop.ReliableLinkInfo con : mIop.getRelLinkList()) {
                if(con.m_iSystemCategory != 1)
                    continue;

                if(selIdx++ == select) {
                    App.getInstance().m_TargetInfo = con;
                    break;
                }
            }

            if(App.getInstance().m_TargetInfo != null)
                mIop.connectToTarget();
        }

        @Override
        public void onButtonClick()
        {
            if(DEBUG) Log.d(TAG, "onButtonClick()");
            // The list's button exits the app instead of closing only the list.
            finishApp();
        }
    };

    /**
     * The item order must match the category-1 links of getRelLinkList, because the listener maps
     * the chosen index onto them. An empty array gives an empty list.
     */
    public Dialog showSelectTargetListDialog(String[] items) {
        IplListDialog listDig = new IplListDialog(this);
        listDig.setTitle(R.string.title_select_target);
        int size = items.length;
        BaseItem[] listItems = new BaseItem[size];
        for (int i = 0; i < size; ++i) {
            BaseItem bi = new BaseItem();
            bi.setText(items[i]);
            listItems[i] = bi;
        }
        listDig.setListItems(listItems);
        listDig.setCanceledOnTouchOutside(false);
        listDig.setCancelable(false);
        listDig.show();
        listDig.setDialogListener(mListDialogListener);
        return listDig;
    }

    //endregion
    //-----------------------------------------------------------------------------------
    // region [finish]

    public void goCradle() {
    }

    /**
     * Stops remote monitoring media first, then the API, and only then closes the activities of
     * the task.
     */
    public void finishApp() {
        if(DEBUG) Log.d(TAG, "finishApp()");
        //영상모니터링 정지
        MonitoringManager monitoringManager = mApp.getMonitoringManager();
        if (monitoringManager != null) {
            MediaController remoteMediaController = monitoringManager.getRemoteMediaController();
            if (remoteMediaController != null) {
                remoteMediaController.unInitialize();
            }
        }
        mIop.stopDARSAPI();

        finishAffinity();
    }

    // endregion
    //-----------------------------------------------------------------------------------
    // region [robot connect dialog]

    private final Handler mDialogHandler = new Handler();
    public void reconnect() {
        // Runs only when no connection state is set; in any other state nothing is shown or
        // scheduled.
        if(mIop.getConnectedState() == IopControl.CONNECTED_STATE_NONE) {
            // The progress dialog must be shown before the post below, because showing it calls
            // dismissRobotConnectionDialog, which clears every pending callback on mDialogHandler.
            showRobotConnectionProgress();
            // Waits 1500 ms before initializing. If dismissRobotConnectionDialog runs first, for
            // example from onPause, the initialization is cancelled.
            mDialogHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The client ID is read when the delayed task runs, not when it is posted.
                    long lClientID = mIop.getClientID();
                    mIop.initializeDARSAPI(IopControl.SMARTMONITOR_APPLICATION_ID, IopControl.SMARTMONITOR_CONTENTS_ID, lClientID);
                }
            }, 1500);
        }
    }

    /**
     * Replaces any earlier progress dialog; if the connection times out, the app exits.
     */
    public void showRobotConnectionProgress() {
        String msg = getResources().getString(R.string.connecting_to_robot);
        dismissRobotConnectionDialog();
        Log.d(TAG, "showRobotConnectionProgress() : isFinishing = " +  isFinishing());
        // No dialog is created for an activity that is already finishing.
        if(!isFinishing()) {
            mProgressDialog = TimeOutProgressDialog.show(BaseActivity.this, "", msg, new TimeOutProgressDialog.OnTimeOutListener() {
                @Override
                public void onTimeOut() {
                    // finishApp touches the UI, so the timeout callback posts it to the main
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "robot connection time out");
                            finishApp();
                        }
                    });
                }
            });
        }
    }

    public void dismissRobotConnectionDialog() {
        // A null token removes every pending callback and message on this handler, including the
        // initialization posted by reconnect().
        mDialogHandler.removeCallbacksAndMessages(null);

        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    //endregion


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Fires when the 60 s charging timer expires and takes the same path as pressing Yes;
            // obj holds the unanswered alert.
            Dialog msgDig = (Dialog)msg.obj;
            if(!mApp.getLocationManager().isLocationKnown()) {
                showRobotChargingFailed();
            } else {
                mIop.reqCommand("[GO_CHARGE]");
                showStartCharging();
            }
            // The alert is closed after the charge request or failure notice, so only the
            // follow-up dialog stays on screen.
            if(msgDig != null)
                msgDig.dismiss();
        }
    };
}
