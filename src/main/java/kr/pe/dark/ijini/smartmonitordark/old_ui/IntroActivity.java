/*
 * Startup screen that plays three loading animations while it prepares the robot connection, then
 * hands over to MonitoringActivity. onCreate restores any logged-in user into a LoginRepository
 * and calls initSystem, which reads the optional robot index from the launching intent and
 * branches on mIop's connected state. From the initial state, registUID4CID fetches the
 * reliable-link list, takes its first entry as this client's own index, and reports that index
 * through the repository on a worker thread. On success it either connects directly or, when a
 * robot index was given, goes through checkRobotInList. Each failure path ends in a finish-message
 * dialog.
 */
package kr.pe.dark.ijini.smartmonitordark.old_ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;

import ipl.darsapi.Iop;

import java.util.ArrayList;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

import kr.pe.dark.ijini.smartmonitordark.App;
import kr.pe.dark.ijini.smartmonitordark.Debug;
import kr.pe.dark.ijini.smartmonitordark.R;
import kr.pe.dark.ijini.smartmonitordark.darsapi.IopControl;
import kr.pe.dark.ijini.smartmonitordark.data.LoggedInUser;
import kr.pe.dark.ijini.smartmonitordark.data.LoginRepository;

/**
 * Intro 액티비티
 */

public class IntroActivity extends BaseActivity 
{
    private static boolean DEBUG = Debug.USE_DEBUG;

    // UI variables
    private LoginRepository mLoginRepository;
    /**
     * Set only when initSystem finds the target-selection state, and kept so onDestroy can dismiss
     * it if it is still showing.
     */
    private Dialog mTargetSelectorDialog;

    /**
     * Backgrounds of the three loading icons, fetched in initLoadingAnimation and started or
     * stopped by onWindowFocusChanged.
     */
    private AnimationDrawable mLoadingAnimation1;
    private AnimationDrawable mLoadingAnimation2;
    private AnimationDrawable mLoadingAnimation3;

    // Other variables
    private int mRetryCount;
    /**
     * Robot index from the launching intent, or -1 when none was given. After registration it
     * decides whether to connect at once or to search the link list first.
     */
    private int mSelectedRobotIndex;
    /**
     * This client's own index, taken from the first reliable-link entry and sent with both
     * repository calls.
     */
    private int mMyClientIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    if ( DEBUG )
        {
            Log.d(TAG, "onCreate()");
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // Must follow setContentView, because it looks up the icon views in that layout.
        initLoadingAnimation();

        mLoginRepository = new LoginRepository(getApplicationContext());

        // Restore logged-in user
        LoggedInUser loggedInUser = App.getInstance().getLoggedInUser();
        // A user already held by App is copied into the new repository; otherwise the repository
        // starts without one.
        if (loggedInUser != null) {
            mLoginRepository.setLoggedInUser(loggedInUser);
        }

        // Back on this screen calls finishApp instead of the default back handling.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishApp();
            }
        });

        // Counts fetches of the reliable-link list that came back null; registUID4CID gives up
        // once this count passes 3.
        mRetryCount = 0;

		initSystem();
	}

    @Override
    protected void onStart() {
        if ( DEBUG )
        {
            Log.d(TAG, "onStart()");
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        if ( DEBUG )
        {
            Log.d(TAG, "onResume()");
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if ( DEBUG )
        {
            Log.d(TAG, "onPause()");
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if ( DEBUG )
        {
            Log.d(TAG, "onStop()");
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if ( DEBUG )
        {
            Log.d(TAG, "onDestroy()");
        }

        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // closed first.
        if ( mTargetSelectorDialog != null && mTargetSelectorDialog.isShowing() )
        {
            mTargetSelectorDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) 
    {
        if ( DEBUG )
        {
            Log.i(TAG, "onRestoreInstanceState()");
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);

        if ( DEBUG )
        {
            Log.i(TAG, "onSaveInstanceState()");
        }
    }



    /**
     * Each icon's background must be an AnimationDrawable, or the casts fail.
     */
    private void initLoadingAnimation() {
        ImageView imageView1 = (ImageView) findViewById(R.id.loading_icon1);
        mLoadingAnimation1 = (AnimationDrawable)imageView1.getBackground();

        ImageView imageView2 = (ImageView) findViewById(R.id.loading_icon2);
        mLoadingAnimation2 = (AnimationDrawable)imageView2.getBackground();

        ImageView imageView3 = (ImageView) findViewById(R.id.loading_icon3);
        mLoadingAnimation3 = (AnimationDrawable)imageView3.getBackground();
    }

    //----------- 시스템 초기화  ------------//
    /**
     * 시스템에 필요한 내부 Class 초기화
     */
    private void initSystem()
    {
        Intent intent = getIntent();
        mIsIntro = true;

        if ( intent != null )
        {
            // A missing "robotIndex" extra yields -1: no external robot, any linked one is a target.
            mSelectedRobotIndex = intent.getIntExtra("robotIndex", -1);
            mIop.setExternalRobot(mSelectedRobotIndex >= 0, mSelectedRobotIndex);
        } else {
            mSelectedRobotIndex = -1;
        }

        // 연결 상태를 초기 상태로 초기화 한다.
        if ( mIop.getConnectedState() == IopControl.CONNECTED_STATE_NONE )
        {
            // Only a fresh connection state initializes the API and starts registration. In the
            // target-selection state the selector dialog is shown instead, and any other state
            // does neither.
            mIop.initializeDARSAPI( IopControl.SMARTMONITOR_APPLICATION_ID, IopControl.SMARTMONITOR_CONTENTS_ID, 0L);
            registUID4CID();
        } else if ( mIop.getConnectedState() == IopControl.CONNECTED_STATE_SELECT_TARGET ) {
            mTargetSelectorDialog = mIop.showTargetSelector();
        }

        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        // 디바이스 스피커를 Call Speaker로 변경
        am.setSpeakerphoneOn(true);
    }

    /**
     * 화면 출력이 준비될 때 callback
     * @param hasFocus 화면에 포커스가 있을 때 TRUE
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
        super.onWindowFocusChanged(hasFocus);

        // The animations run only while the window has focus, so they start once the screen is
        // shown and pause when it loses focus.
        if (hasFocus) {
            mLoadingAnimation1.start();
            mLoadingAnimation2.start();
            mLoadingAnimation3.start();
        }
        else {
            mLoadingAnimation1.stop();
            mLoadingAnimation2.stop();
            mLoadingAnimation3.stop();
        }
    }


    /**
     * Finishing after starting the monitoring screen removes this intro from the back stack, so
     * Back there does not return here.
     */
    public void onInitDataComplete()
    {
        Intent intent = new Intent(this, MonitoringActivity.class);
        startActivity(intent);

        // intro 액티비티를 종료시킨다.
        finish();
    }

    void registUID4CID()
    {
        // A null list means no reliable link exists yet, so one is requested. A list that is
        // present skips straight to the self-index checks.
        ArrayList<Iop.ReliableLinkInfo> relLinkIndexList = mIop.getRelLinkList();
        if( relLinkIndexList == null)
        {
            Log.i(TAG, "Request Reliable link to server: " + mRetryCount);
            // Post-increment trace: calls made with a count of 0 to 3 pass and request a link, so
            // the fifth null fetch (count 4) stops with an error dialog.
            if(mRetryCount++ > 3) {
                showFinishMessageDialog("시스템 오류: System must provide self Index!");
                return;
            }

            int curState = mIop.requestReliableLink();
            // A result of 0 re-runs this method after 200 ms, which re-checks the retry limit. A
            // negative result ends with the server-failure dialog, and a positive one fetches the
            // list again right away.
            if( curState == 0 ) {
                new Handler().postDelayed(this::registUID4CID, 200);
                return;
            } else if( curState < 0 ) {
                if (DEBUG)
                {
                    Log.d(TAG, "Server connection failed");
                }

                showFinishMessageDialog(R.string.server_fail);
                return;
            }
            relLinkIndexList = mIop.getRelLinkList();
        }
                
        // An empty list leaves the screen waiting, with only a log entry.
        if( relLinkIndexList.isEmpty() ){
            Log.e(TAG, "System must provide self Index!");
            return;
        }

        // The first entry is treated as this client's own link.
        Iop.ReliableLinkInfo selfRelLinkInfo = relLinkIndexList.get(0);

        // An entry with a level below 900 is rejected and, as in the empty case, processing stops
        // here without a dialog.
        if ( selfRelLinkInfo.m_iLevel < 900 ){
            Log.e(TAG, "Self index level should be 999 but " + selfRelLinkInfo.m_iLevel);
            return;
        }

        mMyClientIndex = selfRelLinkInfo.m_iIndex;

        // relLinkIndexList is reassigned above, so it is not effectively final; this copy lets the
        // lambdas capture it.
        final ArrayList<Iop.ReliableLinkInfo> linkList = relLinkIndexList;
        // The IO call runs on a worker thread so the screen keeps going; its result is handled on
        // the UI thread.
        new Thread(() -> {
        try {
            // runBlocking holds the worker thread until the IO call returns. A null result throws
            // on unboxing and is handled by the catch below.
            boolean isSuccess = BuildersKt.runBlocking(Dispatchers.getIO(), new Function2<CoroutineScope, Continuation<? super Boolean>, Object>() {
                @Override
                public Object invoke(CoroutineScope coroutineScope, Continuation<? super Boolean> continuation) {
                    return mLoginRepository.updateUID4CID(mMyClientIndex, continuation);
                }
            });

            runOnUiThread(() -> {
            // The activity may have started finishing while the worker waited, so in that case the
            // result is dropped.
            if (isFinishing()) return;
            if (isSuccess) {
                Log.i(TAG, "updateUID4CID completed successfully. Result: true");

                // With no robot index, connection is attempted at once; otherwise the chosen robot
                // must first be found among the links.
                if (mSelectedRobotIndex < 0) {
                    mIop.tryConnect();
                } else {
                    checkRobotInList(linkList);
                }
            } else {
                Log.w(TAG, "updateUID4CID completed. Result: false");
                // Handle the failure scenario
                showFinishMessageDialog("시스템 오류: updateUID4CID 실패");
            }
            });
        } catch (Exception e) {
            Log.e(TAG, "Failed to call updateUID4CID", e);
            // Also checks isFinishing, because the exception may arrive after the screen has
            // closed.
            runOnUiThread(() -> { if (!isFinishing()) showFinishMessageDialog("시스템 오류: Exception on updateUID4CID"); });
        }
        }).start();
    }

    void checkRobotInList(ArrayList<Iop.ReliableLinkInfo> relLinkIndexList)
    {
        // Matches m_iIndex against mSelectedRobotIndex; the list scanned is the same one whose
        // first entry was taken as this client's own link.
        for (Iop.ReliableLinkInfo linkInfo: relLinkIndexList) {
            if( linkInfo.m_iIndex == mSelectedRobotIndex ){
                mIop.tryConnect();
                return;
            }
        }

        // When no link to the chosen robot is found, the repository is asked to link it from a
        // worker thread, in the same way registUID4CID reports the client index.
        new Thread(() -> {
        try {
            boolean isSuccess = BuildersKt.runBlocking(Dispatchers.getIO(), new Function2<CoroutineScope, Continuation<? super Boolean>, Object>() {
                @Override
                public Object invoke(CoroutineScope coroutineScope, Continuation<? super Boolean> continuation) {
                    return mLoginRepository.linkMyRobot(mMyClientIndex, mSelectedRobotIndex, continuation);
                }
            });

            runOnUiThread(() -> {
            if (isFinishing()) return;
            // Even a successful link does not connect here; the user is told to start the app
            // again later.
            if (isSuccess) {
                Log.i(TAG, "linkMyRobot completed successfully. Result: true");
                showFinishMessageDialog("최초 연결 - 선택하신 로봇과의 최초 연결과정을 수행 중 입니다. 1분 후 앱을 다시 실행해 주세요");
            } else {
                Log.w(TAG, "linkMyRobot completed. Result: false");
                // Handle the failure scenario
                showFinishMessageDialog("시스템 오류: linkMyRobot 실패");
            }
            });
        } catch (Exception e) {
            Log.e(TAG, "Failed to call linkMyRobot", e);
            runOnUiThread(() -> { if (!isFinishing()) showFinishMessageDialog("시스템 오류: Exception on linkMyRobot"); });
        }
        }).start();
    }

}
