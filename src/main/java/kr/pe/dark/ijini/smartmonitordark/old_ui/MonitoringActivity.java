/*
 * Runs the robot monitoring screen: a remote camera view, two touch sticks for driving and head
 * control, overlay bars for media, recording and docking, and a side drawer whose list switches
 * between top menu, IoT devices, music, movies, locations and voice commands. The App singleton
 * supplies MonitoringManager, LocationManager, MediaManager and IopControl, and initData registers
 * this activity with each of them so they can call back into its public show, hide and update
 * methods. onCreate must run initData, then initViews, then restoreState, because views need the
 * managers and settings and restored state needs the views. mDrawerLevel and the selected-position
 * fields are shared by every drawer listener and by DrawerListAdapter.getView, which draws check
 * and stop icons from them. onPause returns the overlay to its initial layout and switches off
 * flash, recording, the camera call feature and the mic.
 */
package kr.pe.dark.ijini.smartmonitordark.old_ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.drawerlayout.widget.DrawerLayout;

import global.ipl.daris.t1.iplcomponent.component.IplMessageDialog;

import ipl.darsapi.Iop;
import ipl.darsapi.Logger;
import ipl.darsapi.media.MediaController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import kr.pe.dark.ijini.smartmonitordark.App;
import kr.pe.dark.ijini.smartmonitordark.Debug;
import kr.pe.dark.ijini.smartmonitordark.R;
import kr.pe.dark.ijini.smartmonitordark.darsapi.BaseItem;
import kr.pe.dark.ijini.smartmonitordark.darsapi.HeadStick;
import kr.pe.dark.ijini.smartmonitordark.darsapi.IopControl;
import kr.pe.dark.ijini.smartmonitordark.darsapi.IotDeviceItem;
import kr.pe.dark.ijini.smartmonitordark.darsapi.LocationItem;
import kr.pe.dark.ijini.smartmonitordark.darsapi.LocationManager;
import kr.pe.dark.ijini.smartmonitordark.darsapi.MediaManager;
import kr.pe.dark.ijini.smartmonitordark.darsapi.MonitoringManager;
import kr.pe.dark.ijini.smartmonitordark.darsapi.RecycleUtils;
import kr.pe.dark.ijini.smartmonitordark.darsapi.WheelStick;

/**
 * Extends BaseActivity, whose mInflater and TAG fields are used throughout. All drawer lists share
 * one ListView; changeDrawItem and changeTopDrawItem swap its adapter and item click listener
 * together.
 */
public class MonitoringActivity extends BaseActivity {

    /**
     * Copied from Debug.USE_DEBUG when the class loads; it gates only the extra Log output in
     * lifecycle and dialog methods.
     */
    private static boolean DEBUG = Debug.USE_DEBUG;

    /**
     * Name of the private SharedPreferences file that holds the tips show flag and completed-tips
     * count under the TAG_TIPS_* keys.
     */
    public static final String PREFERENCES = "monitoring.preferences";
    /**
     * Bundle keys written by onSaveInstanceState and read back by initData, initViews and
     * restoreState after the activity is recreated.
     */
    private static final String RUNTIME_STATE_TIPS = "monitoring.tips";
    private static final String RUNTIME_STATE_TIPS_PAGE = "monitoring.tips_page";
    private static final String RUNTIME_STATE_VT = "monitoring.vt";
    private static final String RUNTIME_STATE_DRAWER_LEVEL = "monitoring.drawer_level";
    private static final String RUNTIME_STATE_SELECTED_LOCATION_POSITION = "monitoring.selected_location_position";
    private static final String RUNTIME_STATE_SELECTED_IOT_POSITION = "monitoring.selected_iot_position";
    private static final String RUNTIME_STATE_SELECTED_MUSIC_POSITION = "monitoring.selected_music_position";
    private static final String RUNTIME_STATE_SELECTED_MOVIE_POSITION = "monitoring.selected_movie_position";

    public static final String TAG_TIPS_SHOW = "tips.show";
    public static final String TAG_TIPS_COUNT = "tips.count";
    /**
     * Request code passed to startActivityForResult in onSettingClick; onActivityResult only acts
     * on this code.
     */
    private static final int REQUEST_SETTING_ACTIVITY = 1;

    private App mApp;
    private MonitoringManager mMonitoringManager;
    private LocationManager mLocationManager;
    private MediaManager mMediaManager;
    private IopControl mIop;   // TCP/IP control class
    /**
     * Shared through App, so a recreated activity picks up the same settings object instead of
     * reading the settings again.
     */
    public SettingItems mSettingItems;

    private boolean mTips = false;    // flag for showing tips
    /**
     * Number of completed tips runs, loaded from preferences only when tips are on; onTipsDone
     * increments and stores it.
     */
    private int mTipsCount;
    /**
     * Current tips page, 0 for none; saved in the Bundle so initViews can re-inflate the same page
     * after recreation.
     */
    private int mTipsPage = 0;
    /**
     * Held so that initData, initViews and restoreState can all see the Bundle passed to onCreate;
     * null on a fresh start and cleared in onDestroy.
     */
    private Bundle mSavedState;
    private OverlayView mOverlayView;
    private ListView mNavList;

    private FrameLayout mWheelCanvasView;
    private WheelStick mWheelStick;
    private FrameLayout mHeadCanvasView;
    private HeadStick mHeadStick;
    private TextView mRunningSpeed;
    private TextView mRunningLocation;

    private RelativeLayout mDropView;
    private FrameLayout mMenuTips;
    private FrameLayout mControlTips;
    private LinearLayout mPlayerView;
    private RelativeLayout mRecView;
    private RelativeLayout mDockingView;

    private TextureView mRoppCameraView;

    /**
     * Parallel arrays: index i gives the icon and text of top drawer row i. Rows 0 to 7 equal the
     * DRAWER_LEVEL_* values, which is why DrawerItemClickListener can pass a row position straight
     * to changeDrawItem.
     */
    private final int[] mNavIconItems        = {R.drawable.list_icon_device, R.drawable.list_icon_music, R.drawable.list_icon_movie, R.drawable.list_icon_location, R.drawable.list_icon_emotion, R.drawable.list_icon_tts, R.drawable.list_icon_guide, R.drawable.list_icon_setting, };
    private final int[] mNavTextItems      = {R.string.drawer_more_iot, R.string.drawer_more_music, R.string.drawer_more_movie, R.string.drawer_more_location, R.string.drawer_more_emotion, R.string.drawer_more_tts, R.string.drawer_more_guide, R.string.drawer_more_settings, };

    /**
     * The ropp list is built with as many rows as there are text items, one, so only the first
     * icon is used.
     */
    private final int[] mNavRoppIconItems = {R.drawable.list_icon_security, R.drawable.list_icon_baby, R.drawable.list_icon_pet};
    private final int[] mNavRoppTextItems = {R.string.drawer_home_guard};

    private DrawerLayout mDrawer;
    private LinearLayout mNavigation;
    /**
     * Set by the drawer listener when the drawer settles; onRecClick, onPictureClick and
     * onOpenNavigation ignore taps while it is true.
     */
    private boolean mDrawerOpened = false;

    // Navigation menu
    private static final int DRAWER_LEVEL_TOP = -1;             // top menu
    /**
     * Values 0 to 7 must stay equal to the row order of the top drawer list.
     */
    private static final int DRAWER_LEVEL_IOT = 0;              // iot menu
    private static final int DRAWER_LEVEL_MUSIC = 1;            // music menu
    private static final int DRAWER_LEVEL_MOVIE = 2;            // movie menu
    private static final int DRAWER_LEVEL_LOCATION = 3;         // location menu
    private static final int DRAWER_LEVEL_EMOTION = 4;          // emotion bar
    private static final int DRAWER_LEVEL_TTS = 5;              // tts dialog
    private static final int DRAWER_LEVEL_GUIDE = 6;            // usage tips
    private static final int DRAWER_LEVEL_SETTING = 7;          // Settings activity
    private static final int DRAWER_LEVEL_ROPP = 8;             // Ropp menu
    private static final int DRAWER_LEVEL_VOICE = 9;            // Voice Command Guide
    /**
     * Which list the drawer currently shows; DrawerListAdapter.getView reads it to choose icons,
     * and it is saved across recreation.
     */
    private int mDrawerLevel = DRAWER_LEVEL_TOP;
    /**
     * Row positions currently selected in each list, DRAWER_LIST_POSITION_NONE when none; adapters
     * mark the matching row with a check icon.
     */
    private int mSelectedLocation = DRAWER_LIST_POSITION_NONE;
    private int mSelectedIot = DRAWER_LIST_POSITION_NONE;
    private int mSelectedMusic = DRAWER_LIST_POSITION_NONE;
    private int mSelectedMovie = DRAWER_LIST_POSITION_NONE;

    private LinearLayout mEmotionBar;
    private boolean mEmotionOpened = false;
    /**
     * Index of the highlighted emotion button, -1 before any is chosen; 0 to 4 live in the first
     * row and 5 to 9 in the second.
     */
    private int mEmotionIndex = -1;

    /**
     * Adapters are built on the first visit to their level and then reused, so their rows hold the
     * lists as they were at that moment; onDestroy clears them.
     */
    private DrawerListAdapter mTopDrawerListAdapter;
    private DrawerListAdapter mLocationDrawerListAdapter;
    private DrawerListAdapter mIotDrawerListAdapter;
    private DrawerListAdapter mMusicDrawerListAdapter;
    private DrawerListAdapter mMovieDrawerListAdapter;
    private DrawerListAdapter mRoppDrawerListAdapter;
    private DrawerListAdapter mVoiceCommandDrawerListAdapter;

    private TextView mTextVoiceCommand;
    /**
     * Holds the inflated preview layout so hideMyCamera can remove the same view that showMyCamera
     * added.
     */
    private RelativeLayout vt_layout;
    /**
     * Created with one stream, so a new sound may cut off one still playing; loaded in initData
     * and released in onDestroy.
     */
    private SoundPool pool;
    private int soundButton;
    private int soundShutter;
    /**
     * Time of the last accepted record click; seeded at creation, so a record press within 2000 ms
     * of startup is also ignored.
     */
    private long mRecClickStartTime = 0;
    private final static int DRAWER_LIST_POSITION_NONE = -1;

    /**
     * Shown while a current-point request for a location row is pending; see showProgressDialog
     * and initSelLocPos.
     */
    private ProgressDialog progressDialog = null;    //Progress Dialog

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (DEBUG) Log.i(TAG, "onCreate()");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitoring);
        // Turns off logging inside the ipl.darsapi library for this session.
        Logger.DEBUG = false;
        Iop.EnableLog(false);

        this.mSavedState = savedInstanceState;

        initData();
        initViews();
        restoreState();

        // Hardware volume keys adjust the voice-call stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        // Lets the screen appear over the lock screen and switch the display on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		// Back press never finishes directly; it always opens a confirmation dialog, a different
		// one while the robot is moving to a location.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				if( mLocationManager.getMoving() ) {
					showMovingExitMessageDialog();
				} else {
					showExitMessageDialog();
				}
			}
		});
    }

    /**
     * Takes the managers from the App singleton, gives each one this activity for callbacks,
     * initializes monitoring, reuses or creates SettingItems, decides whether tips show, asks for
     * the current drop state and loads the two click sounds.
     */
    private void initData() {
        mApp = App.getInstance();
        if (mApp != null) {
            mMonitoringManager = mApp.getMonitoringManager();
            mLocationManager = mApp.getLocationManager();
            mMediaManager = mApp.getMediaManager();
        }
        // Each manager keeps this activity and later calls its public methods, such as
        // showRunningBar, setSelectedMedia or gotoLocPos.
        this.mMonitoringManager.setMonitoring(this);
        this.mLocationManager.setMonitoring(this);
        this.mMediaManager.setMonitoring(this);
        this.mMonitoringManager.init();

        mIop = this.mApp.getControl();
        this.mIop.setMonitoring(this);

        // Reusing the App's SettingItems keeps settings across activity recreation; only the first
        // creation builds a new one.
        if (mApp != null) {
            if (mApp.getSettingItems() == null) {
                mSettingItems = new SettingItems(this);
                mApp.setSettingItems(mSettingItems);
            } else {
                mSettingItems = mApp.getSettingItems();
            }
        }

        SharedPreferences sp = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // After recreation the saved flag wins, defaulting to false; on a fresh start preferences
        // decide, defaulting to true so tips show on first run.
        if (mSavedState != null) {
            this.mTips = mSavedState.getBoolean(RUNTIME_STATE_TIPS, false);
        } else {
            mTips = sp.getBoolean(TAG_TIPS_SHOW, true);
        }

        // The count is read only when tips will show; otherwise it stays 0.
        if (mTips) {
            mTipsCount = sp.getInt(TAG_TIPS_COUNT, 0);
        }

        this.mLocationManager.sendCurrentDrop();

        // One stream, music stream type; both sounds play through it from onRecClick and
        // onPictureClick.
        pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundButton = pool.load(this, R.raw.button, 1);
        soundShutter = pool.load(this, R.raw.shutter, 1);

        // Seeds the record-click debounce described at mRecClickStartTime.
        mRecClickStartTime = System.currentTimeMillis();    //시작 시간 얻어오기
    }

    /**
     * Sets immersive full screen, binds overlay, camera view and sticks, applies the initial bar
     * layout, inflates any tips page, builds the top drawer list and wires the wheel type toggle.
     */
    private void initViews() {
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        mOverlayView = findViewById(R.id.overlay_view);
        // The overlay view is told whether tips are showing.
        mOverlayView.setTips(mTips);

        mRoppCameraView = findViewById(R.id.ropp_cameraview);

        mTextVoiceCommand = findViewById(R.id.textVoiceCommand);

        // The camera texture is handed to the remote media controller as its player view before
        // the surface listener below is attached.
        if (mMonitoringManager != null) {
            MediaController mediaController = mMonitoringManager.getRemoteMediaController();
            if (mediaController != null) {
                mediaController.setPlayerView(mRoppCameraView, false);
            }
        }
        this.mDockingView = mOverlayView.findViewById(R.id.docking_bar);
        // Media starts only when the surface exists and the control link reports
        // CONNECTED_STATE_MEDIA_ABILITY; on destroy remote video and audio are requested off, the
        // player stops and the mic capturer stops if it was on. Returning true lets the
        // TextureView release its SurfaceTexture.
        mRoppCameraView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                Logger.d(TAG, "onSurfaceTextureAvailable");
                // 4 : connected
                if (mIop.getConnectedState() == IopControl.CONNECTED_STATE_MEDIA_ABILITY) {
                    startMediaControl();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                Logger.d(TAG, "onSurfaceTextureDestroyed");
                if (mMonitoringManager != null) {
                    MediaController mediaController = mMonitoringManager.getRemoteMediaController();
                    if (mediaController != null) {
                        mediaController.requestVideoOff();
                        mediaController.requestAudioOff();
                        mediaController.stopVideoPlayer();
                        if( mMonitoringManager.isMicOn() ) {
                            mediaController.stopAudioCapturer();
                        }
                    }
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });

        this.mEmotionBar = (LinearLayout) mOverlayView.findViewById(R.id.emotion_bar);

        // wheel(right) stick
        this.mWheelCanvasView = (FrameLayout) findViewById(R.id.wheel_canvas);
        this.mWheelStick = new WheelStick(this, this.mWheelCanvasView);
        // Each stick draws only while the other is not being touched, so only one stick moves at a
        // time; returning true keeps every touch event on the canvas.
        this.mWheelCanvasView.setOnTouchListener((v, e) -> {
            if (!mHeadStick.isTouch()) {
                mWheelStick.drawStick(e);
            }
            return true;
        });

        // speaker(left) stick
        this.mHeadCanvasView = (FrameLayout) findViewById(R.id.head_canvas);
        this.mHeadStick = new HeadStick(this, this.mHeadCanvasView);
        this.mHeadCanvasView.setOnTouchListener((v, e) -> {
            if (!mWheelStick.isTouch()) {
                mHeadStick.drawStick(e);
            }
            return true;
        });
        // The wheel stick holds the head stick so the two can coordinate.
        this.mWheelStick.setHeadStick(this.mHeadStick);

        this.mRunningSpeed = (TextView) findViewById(R.id.running_speed);
        this.mRunningLocation = (TextView) findViewById(R.id.running_location);

        // Same starting layout that resetLayout applies on pause.
        showMenuBar();
        hideDockingView();
        hideRunningBar();
        hideDropInfo();
        changeSimulBar();
        hideLocationInfoView();

        // Tips pages: 1 is the menu bar tips, 2 the first control tips, 3 the second control tips,
        // 0 none. After recreation pages 1 to 3 are inflated again from the saved page number. On
        // a fresh start page 1 is shown.
        if (mTips) {
            // tips for menu bar (1st)
            if (mSavedState != null) {
                // getInt returns 0 when the key is absent, which means no page is inflated.
                mTipsPage = mSavedState.getInt(RUNTIME_STATE_TIPS_PAGE);
                if (mTipsPage == 1) {
                    FrameLayout mainLayout = findViewById(R.id.main_layout);

                    // Inflated with the main layout for layout parameters but not attached, then
                    // added explicitly; the menu bar is hidden while this page covers it.
                    mMenuTips = (FrameLayout) mInflater.inflate(R.layout.tips_menu_bar_layout, mainLayout, false);
                    hideMenuBar();
                    mainLayout.addView(mMenuTips);
                } else if (mTipsPage == 2 || mTipsPage == 3) {
                    FrameLayout mainLayout = findViewById(R.id.main_layout);

                    // Page 2 and page 3 use different layouts but both live in mControlTips, which
                    // onTipsNext2 and onTipsDone expect.
                    mControlTips = (FrameLayout) mInflater.inflate(mTipsPage == 2 ? R.layout.tips_control_layout : R.layout.tips_control_layout2, mainLayout, false);
                    hideControlBar();
                    mainLayout.addView(mControlTips);
                }
            } else {
                FrameLayout mainLayout = findViewById(R.id.main_layout);

                mMenuTips = (FrameLayout) mInflater.inflate(R.layout.tips_menu_bar_layout, mainLayout, false);
                hideMenuBar();
                mainLayout.addView(mMenuTips);
                mTipsPage = 1;
            }
        }

        // navigation menu
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A scrim color of 0 leaves content behind the open drawer undimmed.
        mDrawer.setScrimColor(0);
        // The listener keeps mDrawerOpened in step with the drawer's settled state.
        mDrawer.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                mDrawerOpened = false;
                Log.d(TAG, "onDrawerClosed");
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                mDrawerOpened = true;
                Log.d(TAG, "onDrawerOpened");
            }
        });
        mNavigation = (LinearLayout) mDrawer.findViewById(R.id.navigation_layout);
        ((TextView) mNavigation.findViewById(R.id.drawer_title_text)).setText(R.string.drawer_title_more);
        ((RelativeLayout) mNavigation.findViewById(R.id.drawer_title_icon)).setVisibility(View.GONE);

        // 0. make navigation item
        BaseItem[] navItems = new BaseItem[mNavTextItems.length];
        // Builds one BaseItem per top entry from the parallel icon and text arrays.
        for (int i = 0; i < navItems.length; i++) {
            BaseItem item = new BaseItem();
            item.setIconId(mNavIconItems[i]);
            item.setText(this.getResources().getString(mNavTextItems[i]));
            navItems[i] = item;
        }
        // 1. make list adaptor
        ArrayList<BaseItem> items = new ArrayList<BaseItem>(Arrays.asList(navItems));

        // 2. Top - Iot, Music, Movie, location, open drawer
        mNavList = findViewById(R.id.drawer_list);
        // The top adapter is reused if it already exists.
        if (mTopDrawerListAdapter == null) {
            mTopDrawerListAdapter = new DrawerListAdapter(this, R.layout.drawer_list_item, items);
        }
        mNavList.setAdapter(mTopDrawerListAdapter);
        mNavList.setOnItemClickListener(new DrawerItemClickListener());
        // initViews always starts at the top list; restoreState later switches to any saved level.
        mDrawerLevel = DRAWER_LEVEL_TOP;
        // The drawer cannot be opened while tips are running; onTipsDone unlocks it.
        if (mTips) {
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // setGyroMode runs 500 ms later on the main looper; onActivityResult calls it again when
        // the control mode changes.
        new Handler().postDelayed(this::setGyroMode, 500);

        ImageButton btnChangeWheel = findViewById(R.id.btn_change_wheel);
        // Toggles between complex and simple wheel; the button image shows the other type, the one
        // a tap would switch to.
        btnChangeWheel.setOnClickListener(v -> {
            if( mWheelStick.getWheelType() == WheelStick.Wheel.WheelComplex ) {
                mWheelStick.setWheelType(WheelStick.Wheel.WheelSimple);
                btnChangeWheel.setImageResource(R.drawable.selector_complex_wheel);
            } else {
                mWheelStick.setWheelType(WheelStick.Wheel.WheelComplex);
                btnChangeWheel.setImageResource(R.drawable.selector_simple_wheel);
            }
        });
    }

    /**
     * Starts remote audio, then remote video, then the local mic if it is on. Video is requested
     * in VGA when the definition setting is on and in QVGA otherwise. The capturer uses the same
     * codec and quality as requestAudioOn, as onMicClick does. Keep these call sites in step.
     */
    public void startMediaControl() {
        if (mMonitoringManager != null) {
            MediaController mediaController = mMonitoringManager.getRemoteMediaController();
            Logger.d(TAG, "startMediaControl() : mediaController : " + mediaController);
            if (mediaController != null) {
                Logger.d(TAG, "onSurfaceTextureAvailable requestAudio before");
                // Remote audio is requested in Opus, one channel, 16k quality, and the audio
                // player starts before video is requested.
                mediaController.requestAudioOn(MediaController.CODEC_OPUS, 1, MediaController.AUDIO_QUALITY_16K);
                Logger.d(TAG, "startMediaControl() : startAudioPlayer before");
                mediaController.startAudioPlayer(0);
                Logger.d(TAG, "isDefinition : " + App.getInstance().getSettingItems().isDefinition());
                if (App.getInstance().getSettingItems().isDefinition()) {
                    mediaController.requestVideoOn(MediaController.VIDEO_QUALITY_VGA);
                } else {
                    mediaController.requestVideoOn(MediaController.VIDEO_QUALITY_QVGA);
                }
                Logger.d(TAG, "startMediaControl() : startVideoPlayer before");
                mediaController.startVideoPlayer();

                // Sending is enabled before the capturer starts so captured audio goes out at
                // once.
                if( mMonitoringManager.isMicOn() ) {
                    mediaController.enableSendAudio(true);
                    mediaController.startAudioCapturer(0, MediaController.CODEC_OPUS, MediaController.AUDIO_QUALITY_16K);
                }
            }
        }
    }

    /**
     * Runs only after recreation: restores flash icon, selected positions, location info, player
     * view and the last drawer level from the Bundle and the managers.
     */
    private void restoreState() {
        if (mSavedState != null) {
            if (DEBUG) Log.i(TAG, "restoreState()");

            // The manager outlives the activity, so the new flash icon is set from its state.
            if( mMonitoringManager.isFlash() ) {
                ImageView iconFlash = mOverlayView.findViewById(R.id.menu_bar).findViewById(R.id.icon_falsh);
                iconFlash.setImageResource(R.drawable.selector_menu_bar_flash_on);
            }

            // navigation status : location
            mSelectedLocation = mSavedState.getInt(RUNTIME_STATE_SELECTED_LOCATION_POSITION);
            if (this.mLocationManager != null && this.mLocationManager.getMoving()) {
                if (DEBUG) Log.d(TAG, "restoreState() : moving");
                showLocationInfoView();
            }

            // navigation status : IoT
            mSelectedIot = mSavedState.getInt(RUNTIME_STATE_SELECTED_IOT_POSITION);
            if (this.mLocationManager != null && this.mLocationManager.getMoving()) {
                if (DEBUG) Log.d(TAG, "restoreState() : moving");
                showLocationInfoView();
            }

            // navigation status : music
            mSelectedMusic = mSavedState.getInt(RUNTIME_STATE_SELECTED_MUSIC_POSITION);
            mSelectedMovie = mSavedState.getInt(RUNTIME_STATE_SELECTED_MOVIE_POSITION);
            // player state 2 : paused, 1 : playing
            if (mMediaManager != null && (mMediaManager.getPlayerState() == MediaManager.PLAYER_STATE_PAUSE || mMediaManager.getPlayerState() == MediaManager.PLAYER_STATE_PLAY)) {
                if (DEBUG) Log.d(TAG, "restoreState() : music play");
                addPlayerView();
            }

            // last drawer status
            mDrawerLevel = mSavedState.getInt(RUNTIME_STATE_DRAWER_LEVEL);
            if (mDrawerLevel != DRAWER_LEVEL_TOP) {
                changeDrawItem(mDrawerLevel);
            }
        }
    }

	@Override
	protected void onStart() {
		if (DEBUG) Log.d(TAG, "onStart()");
		super.onStart();
	}

    @Override
    protected void onResume() {
        if (DEBUG) Log.i(TAG, "onResume()");
        // SettingActivity registered itself on creation; the robot's messages come here again.
        mIop.setActivity(this);
        super.onResume();
    }

	@Override
	protected void onPause() {
		if (DEBUG) Log.i(TAG, "onPause()");
		super.onPause();
        // resetLayout runs after super.onPause, so each pause leaves the screen in its starting
        // state.
        resetLayout();
	}

	/**
	 * Puts bars back to their starting state and stops the player and drop timer. Flash, record,
	 * the camera call feature and mic are toggled through the same handlers the buttons use, so
	 * each is called only when it is currently on, turning it off.
	 */
	private void resetLayout() {
		showMenuBar();
		hideDockingView();
		hideRunningBar();
		hideDropInfo();
		changeSimulBar();
		hideLocationInfoView();
		playerStop();
        stopDropTtsTimer();

		if (mMonitoringManager != null) {
			if (mMonitoringManager.isFlash()) {
				View v = mOverlayView.findViewById(R.id.icon_falsh);
				mMonitoringManager.processFlash(v);
			}
			if (mMonitoringManager.isRec()) {
				mMonitoringManager.processRec();
			}
		}

		if (mMonitoringManager != null) {
			if (mMonitoringManager.isVT()) {
				View v = mOverlayView.findViewById(R.id.btn_video_call);
				onVTClick(v);
			}
		}

		if (mMonitoringManager != null) {
			if (mMonitoringManager.isMicOn()) {
				View v = mOverlayView.findViewById(R.id.btn_audio_call);
				onMicClick(v);
			}
		}
	}

    @Override
    protected void onStop() {
        if (DEBUG) Log.d(TAG, "onStop()");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (DEBUG) Log.i(TAG, "onDestroy()");

        mMonitoringManager.unInit();
        mSettingItems = null;
        mMonitoringManager = null;
        mLocationManager = null;
        mIop = null;

        if (this.mRoppCameraView != null) {
            RecycleUtils.recursiveRecycle(this.mRoppCameraView);
            this.mRoppCameraView = null;
        }

        if (this.mWheelCanvasView != null) {
            RecycleUtils.recursiveRecycle(this.mWheelCanvasView);
            this.mWheelCanvasView = null;
            this.mWheelStick = null;
        }
        if (this.mHeadCanvasView != null) {
            RecycleUtils.recursiveRecycle(this.mHeadCanvasView);
            this.mHeadCanvasView = null;
            this.mHeadStick = null;
        }
        if (this.mDropView != null) {
            RecycleUtils.recursiveRecycle(this.mDropView);
            this.mDropView = null;
        }
        if (this.mMenuTips != null) {
            RecycleUtils.recursiveRecycle(this.mMenuTips);
            this.mMenuTips = null;
        }
        if (this.mControlTips != null) {
            RecycleUtils.recursiveRecycle(this.mControlTips);
            this.mControlTips = null;
        }

        this.mDropView = null;
        this.mRunningSpeed = null;
        this.mRunningLocation = null;

        // Must run before mOverlayView is nulled, because removePlayerView does nothing without
        // the overlay.
        removePlayerView();
        if (this.mOverlayView != null) {
            RecycleUtils.recursiveRecycle(this.mOverlayView);
            this.mOverlayView = null;
        }

        if (this.mMusicDrawerListAdapter != null) {
            this.mMusicDrawerListAdapter.clear();
            this.mMusicDrawerListAdapter = null;
        }

        if (this.mMovieDrawerListAdapter != null) {
            this.mMovieDrawerListAdapter.clear();
            this.mMovieDrawerListAdapter = null;
        }

        if (this.mRoppDrawerListAdapter != null) {
            this.mRoppDrawerListAdapter.clear();
            this.mRoppDrawerListAdapter = null;
        }

        if (this.mLocationDrawerListAdapter != null) {
            this.mLocationDrawerListAdapter.clear();
            this.mLocationDrawerListAdapter = null;
        }
        if (this.mIotDrawerListAdapter != null) {
            this.mIotDrawerListAdapter.clear();
            this.mIotDrawerListAdapter = null;
        }
        if (this.mTopDrawerListAdapter != null) {
            this.mTopDrawerListAdapter.clear();
            this.mTopDrawerListAdapter = null;
        }
        if (this.mNavList != null) {
            // The adapter is detached before the list view is recycled.
            mNavList.setAdapter(null);
            RecycleUtils.recursiveRecycle(this.mNavList);
            this.mNavList = null;
        }
        if (this.mNavigation != null) {
            RecycleUtils.recursiveRecycle(this.mNavigation);
            this.mNavigation = null;
        }
        if (this.mDrawer != null) {
            RecycleUtils.recursiveRecycle(this.mDrawer);
            this.mDrawer = null;
        }

        // Sounds are unloaded before the pool is released; the pool cannot be used afterwards.
        pool.unload(soundButton);
        pool.unload(soundShutter);
        pool.release();

        this.mSavedState = null;
        super.onDestroy();
    }

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (DEBUG) Log.i(TAG, "onRestoreInstanceState()");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (DEBUG) Log.i(TAG, "onSaveInstanceState()");

		// save states
		outState.putBoolean(RUNTIME_STATE_TIPS, this.mTips);
		outState.putInt(RUNTIME_STATE_TIPS_PAGE, this.mTipsPage);
		outState.putBoolean(RUNTIME_STATE_VT, mMonitoringManager.isVT());
		// The VT branch only logs.
		if (mMonitoringManager.isVT()) {
			if (DEBUG) Log.d(TAG, "VT ON -> VT OFF");
		}
		outState.putInt(RUNTIME_STATE_DRAWER_LEVEL, mDrawerLevel);
		outState.putInt(RUNTIME_STATE_SELECTED_LOCATION_POSITION, mSelectedLocation);
		outState.putInt(RUNTIME_STATE_SELECTED_IOT_POSITION, mSelectedIot);
		outState.putInt(RUNTIME_STATE_SELECTED_MUSIC_POSITION, mSelectedMusic);
		outState.putInt(RUNTIME_STATE_SELECTED_MOVIE_POSITION, mSelectedMovie);

		super.onSaveInstanceState(outState);
	}

	public OverlayView getOverlayView() {
        return mOverlayView;
    }

    public WheelStick getWheelStick() {
        return this.mWheelStick;
    }

    /**
     * Returns null once the overlay is gone; showSimulBar and hideSimulBar check for that.
     */
    public RelativeLayout getHeadPreviewLayout() {
        return (this.mOverlayView == null) ? null : (RelativeLayout) this.mOverlayView.findViewById(R.id.preview_layout);
    }

    public App getApp() {
        return this.mApp;
    }

    public MonitoringManager getManager() {
        return this.mMonitoringManager;
    }

    public LocationManager getLocationManager() {
        return this.mLocationManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (DEBUG) Log.i(TAG, "onActivityResult() requestCode=" + requestCode + ", resultCode=" + resultCode);

        switch (requestCode) {
            case REQUEST_SETTING_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    int mode = data.getIntExtra(SettingItems.SETTING_PREFS_COTROL_MODE_ID, SettingItems.DEFAULT_CONTROL_MODE);
                    if (mSettingItems.getControlMode() != mode) {
                        mSettingItems.setControlMode(mode);
                        setGyroMode();
                    }

                    boolean isRunning = data.getBooleanExtra(SettingItems.SETTING_PREFS_RUNNING_ID, true);
                    if (mSettingItems.isRunning() != isRunning) {
                        mSettingItems.setRunning(isRunning);
                    }

                    boolean isDrop = data.getBooleanExtra(SettingItems.SETTING_PREFS_DROP_ID, true);
                    if (mSettingItems.isDrop() != isDrop) {
                        mSettingItems.setDrop(isDrop);
                        if (isDrop) {
                            mIop.sendCommand("SMARTMONITOR[__]DROP[__]POWER[__]ON");
                        } else {
                            mIop.sendCommand("SMARTMONITOR[__]DROP[__]POWER[__]OFF");
                        }
                    }

                    boolean isSimul = data.getBooleanExtra(SettingItems.SETTING_PREFS_SIMUL_ID, true);
                    if (mSettingItems.isSimul() != isSimul) {
                        mSettingItems.setSimul(isSimul);
                        changeSimulBar();
                    }

                    boolean isDefinition = data.getBooleanExtra(SettingItems.SETTING_PREFS_DEFINITION_ID, true);
                    if (mSettingItems.isDefinition() != isDefinition) {
                        mSettingItems.setDefinition(isDefinition);
                    }

                    // The rotation extra is stored as gain and also passed to the wheel stick as
                    // its rotation sensitivity.
                    int gain = data.getIntExtra(SettingItems.SETTING_PREFS_ROTATION_ID, SettingItems.DEFAULT_ROTATION);
                    if (mSettingItems.getRotation() != gain) {
                        mSettingItems.setRotation(gain);
                        mWheelStick.setRotationSensitive(gain);
                    }
                }
                break;
        }
    }

	// callback methods for menu and control bar
	public void onFlashClick(View v) {
        mMonitoringManager.processFlash(v);
    }

    public void onVoiceCommandClick(View v) {
        mMonitoringManager.processVoiceCommand(v);
    }

    /**
     * While at the cradle only a toast appears. When the location is known or there are no
     * locations, the docking view opens; otherwise the location list opens and its first row is
     * clicked, which starts the current-point request. Example: three locations and unknown
     * location leads to DRAWER_LEVEL_LOCATION and a click on row 0.
     */
    public void onDockingClick(View v) {
		if (mLocationManager.isCradleState()) {
			DarkToast.show(R.string.location_cradle);
			return;
		}

		Vector<LocationItem> locations = mLocationManager.getLocationList();
		if (mLocationManager.isLocationKnown() || locations == null || locations.size() <= 0) {
			showDockingView();
		} else {
			changeDrawItem(DRAWER_LEVEL_LOCATION);
			// getView builds a fresh row just to satisfy performItemClick; the listener does not
			// use it.
			mNavList.performItemClick(mNavList.getAdapter().getView(0, null, null), 0, mNavList.getAdapter().getItemId(0));
		}
	}

    /**
     * Refused while recording. processVT toggles the state, and the new state decides whether the
     * local preview is added or removed and the preview stopped.
     */
    public void onVTClick(View v) {
        if (mMonitoringManager.isRec()) {
			DarkToast.show(R.string.rec_using);
			return;
		}
        mMonitoringManager.processVT(v);

        if (mMonitoringManager.isVT()) {
            showMyCamera();
		} else {
            hideMyCamera();

            MediaController mediaController = mMonitoringManager.getRemoteMediaController();
            if (mediaController != null)
                mediaController.stopVideoPreview();
        }
    }

    /**
     * processMic toggles the mic flag and the send switch follows it. Turning on restarts remote
     * audio, off then on, before starting the capturer with the same codec and quality; turning
     * off only stops the capturer.
     */
    public void onMicClick(View v) {
        this.mMonitoringManager.processMic(v);
        MediaController mediaController = mMonitoringManager.getRemoteMediaController();
        if (mediaController != null) {
            boolean isOn = mMonitoringManager.isMicOn();
            mediaController.enableSendAudio(isOn);
            if (isOn) {
                mediaController.requestAudioOff();
                mediaController.requestAudioOn(MediaController.CODEC_OPUS, 1, MediaController.AUDIO_QUALITY_16K);
                mediaController.startAudioCapturer(0, MediaController.CODEC_OPUS, MediaController.AUDIO_QUALITY_16K);
            } else {
                mediaController.stopAudioCapturer();
            }
        }
    }

    /**
     * Ignored while the drawer is open, during a VT session, or within 2000 ms of the last
     * accepted click. Example: accepted at 10000 ms, a click at 11500 ms gives 1500 < 2000 and is
     * dropped, and a click at 12000 ms is accepted.
     */
    public void onRecClick(View v) {
        if (mDrawerOpened) return;

        if (mMonitoringManager.isVT()) {
            DarkToast.show(R.string.vt_using);
            return;
        }

        long recClickCurrentTime = System.currentTimeMillis();
        if( recClickCurrentTime - mRecClickStartTime < 2000 ) {
            Log.e(TAG, "Rec Button Click Time is Short !!");
            return;
        }
        // Only accepted clicks move the timestamp, so rejected taps do not extend the wait.
        mRecClickStartTime = recClickCurrentTime;

        // Volume 1 on both sides, priority 1, no loop, normal rate.
        pool.play(soundButton, 1, 1, 1, 0, 1);
        this.mMonitoringManager.processRec();
    }

    /**
     * Plays the shutter sound and takes a picture; ignored while the drawer is open.
     */
    public void onPictureClick(View v) {
        if (mDrawerOpened) return;
        pool.play(soundShutter, 1, 1, 1, 0, 1);
        this.mMonitoringManager.processPicture(v);
    }

    /**
     * The emotion bar and the control bar are shown one at a time; each call flips which one is
     * visible.
     */
    public void onEmotionClick() {
        mEmotionOpened = !mEmotionOpened;
        if (mEmotionOpened) {
            mEmotionBar.setVisibility(View.VISIBLE);
            hideControlBar();
        } else {
            mEmotionBar.setVisibility(View.INVISIBLE);
            showControlBar();
        }
    }

    /**
     * Clears the previous highlight, then highlights button i. Indexes 0 to 4 are children of the
     * first row and 5 to 9 of the second; example: 7 maps to child 2 of the second row.
     */
    private void changeEmoticonButton(int i) {
        if (mEmotionIndex >= 0) {
            if (mEmotionIndex < 5) {
                LinearLayout line1 = (LinearLayout) mEmotionBar.findViewById(R.id.emotion_line_1);
                ImageView oldBtn = (ImageView) line1.getChildAt(mEmotionIndex);
                oldBtn.setBackground(null);
            } else {
                LinearLayout line2 = (LinearLayout) mEmotionBar.findViewById(R.id.emotion_line_2);
                ImageView oldBtn = (ImageView) line2.getChildAt(mEmotionIndex - 5);
                oldBtn.setBackground(null);
            }
        }

        if (i < 5) {
            LinearLayout line1 = (LinearLayout) mEmotionBar.findViewById(R.id.emotion_line_1);
            ImageView curBtn = (ImageView) line1.getChildAt(i);
            curBtn.setBackgroundResource(R.drawable.icon_emotion_press);
        } else {
            LinearLayout line2 = (LinearLayout) mEmotionBar.findViewById(R.id.emotion_line_2);
            ImageView curBtn = (ImageView) line2.getChildAt(i - 5);
            curBtn.setBackgroundResource(R.drawable.icon_emotion_press);
        }

        mEmotionIndex = i;
    }

    /**
     * Each onEmotionN highlights button N and sends SET_EMOTION with N as text.
     */
    public void onEmotion0(View v) {
        changeEmoticonButton(0);
        this.mIop.reqCommand("SET_EMOTION", "0");
    }

    public void onEmotion1(View v) {
        changeEmoticonButton(1);
        this.mIop.reqCommand("SET_EMOTION", "1");
    }

    public void onEmotion2(View v) {
        changeEmoticonButton(2);
        this.mIop.reqCommand("SET_EMOTION", "2");
    }

    public void onEmotion3(View v) {
        changeEmoticonButton(3);
        this.mIop.reqCommand("SET_EMOTION", "3");
    }

    public void onEmotion4(View v) {
        changeEmoticonButton(4);
        this.mIop.reqCommand("SET_EMOTION", "4");
    }

    public void onEmotion5(View v) {
        changeEmoticonButton(5);
        this.mIop.reqCommand("SET_EMOTION", "5");
    }

    public void onEmotion6(View v) {
        changeEmoticonButton(6);
        this.mIop.reqCommand("SET_EMOTION", "6");
    }

    public void onEmotion7(View v) {
        changeEmoticonButton(7);
        this.mIop.reqCommand("SET_EMOTION", "7");
    }

    public void onEmotion8(View v) {
        changeEmoticonButton(8);
        this.mIop.reqCommand("SET_EMOTION", "8");
    }

    public void onEmotion9(View v) {
        changeEmoticonButton(9);
        this.mIop.reqCommand("SET_EMOTION", "9");
    }

    public void onTTSClick() {
        showTTSDialog();
    }

    /**
     * An empty text shows a hint and sends nothing, though a null text passes the check. Only the
     * right button sends PLAY_TTS with the entered text.
     */
    TTSDialog.OnDialogListener mTTSDialogListener = new TTSDialog.OnDialogListener() {
        @Override
        public void onButtonClick(int which, String reason) {
            if (DEBUG) Log.d(TAG, "onButtonClick() button : " + which);
            if (reason != null && reason.length() <= 0) {
                DarkToast.show(R.string.hint_tts);
                return;
            }
            // 1 : positive button
            if (which == TTSDialog.RIGHT_BUTTON_CLICK) {
                mIop.reqCommand("PLAY_TTS", reason);
            }
        }
    };

    private void showTTSDialog() {
        // The listener is attached after show; clicks before that line are not delivered.
        TTSDialog dg = new TTSDialog(this);
        dg.setMessage("TTS");
        dg.setButtonType(TTSDialog.LEFT_BUTTON_CANCEL, TTSDialog.RIGHT_BUTTON_OK);
        dg.show();
        dg.setDialogListener(mTTSDialogListener);
    }

    public void onOpenNavigation(View v) {
        if (mDrawerOpened) return;
        mDrawer.openDrawer(mNavigation);
    }

	/**
	 * Acts only when a last thumbnail URI exists: opens it with ACTION_VIEW, makes the drawer icon
	 * visible and hides the tapped view 500 ms later.
	 */
	public void onGotoGallery(View v) {
		if (mMonitoringManager.getLastThumbnailUri() != null) {
			final ImageView lastThumb = (ImageView) getOverlayView().findViewById(R.id.icon_drawer);
			startActivity(new Intent(Intent.ACTION_VIEW, mMonitoringManager.getLastThumbnailUri()));
            lastThumb.setVisibility(View.VISIBLE);
			v.postDelayed(() -> {
                v.setVisibility(View.GONE);
            }, 500);
		}
	}

    /**
     * The settings result comes back through onActivityResult under REQUEST_SETTING_ACTIVITY.
     */
    public void onSettingClick() {
        mMonitoringManager.processSetting();
        startActivityForResult(new Intent(this, SettingActivity.class), REQUEST_SETTING_ACTIVITY);
    }

    /**
     * Moves tips from page 1 to page 2: removes and recycles the menu tips, shows the menu bar,
     * hides the control bar and adds the first control tips. Does nothing when no menu tips are
     * showing, so repeated taps are harmless.
     */
    public void onTipsNext(View v) {
        Log.e(TAG, "onTipsNext");
        FrameLayout mainLayout = findViewById(R.id.main_layout);
        if (mainLayout != null && mMenuTips != null) {
            mainLayout.removeView(mMenuTips);
            RecycleUtils.recursiveRecycle(mMenuTips);
            mMenuTips = null;

            mControlTips = (FrameLayout) mInflater.inflate(R.layout.tips_control_layout, mainLayout, false);
            showMenuBar();
            hideControlBar();
            mainLayout.addView(mControlTips);
            mTipsPage = 2;
        }
    }

    /**
     * Moves tips from page 2 to page 3 by replacing the control tips view with the second control
     * layout.
     */
    public void onTipsNext2(View v) {
        Log.e(TAG, "onTipsNext2");
        FrameLayout mainLayout = findViewById(R.id.main_layout);
        if (mainLayout != null && mControlTips != null) {
            mainLayout.removeView(mControlTips);
            RecycleUtils.recursiveRecycle(mControlTips);
            mControlTips = null;

            mControlTips = (FrameLayout) mInflater.inflate(R.layout.tips_control_layout2, mainLayout, false);
            showMenuBar();
            hideControlBar();
            mainLayout.addView(mControlTips);
            mTipsPage = 3;
        }
    }

    /**
     * Ends the tips: restores both bars, unlocks the drawer, clears the tips flag and stores one
     * more completed run. When the stored count passes 3, tips are turned off for later fresh
     * starts; example: counts 1, 2 and 3 keep them on and the fourth completion gives 4 and turns
     * them off.
     */
    public void onTipsDone(View v) {
        Log.e(TAG, "onTipsDone");
        FrameLayout mainLayout = findViewById(R.id.main_layout);
        if (mainLayout != null && mControlTips != null) {
            mainLayout.removeView(mControlTips);
            RecycleUtils.recursiveRecycle(mControlTips);
            mControlTips = null;
            showMenuBar();
            showControlBar();
            mTips = false;
            mOverlayView.setTips(false);
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            SharedPreferences sp = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt(TAG_TIPS_COUNT, ++mTipsCount);
                if (mTipsCount > 3)
                    editor.putBoolean(TAG_TIPS_SHOW, false);
                // apply writes the preferences asynchronously.
                editor.apply();
            }
            mTipsPage = 0;
        }
    }

    public void onTransCamera(View v) {
        if (mOverlayView != null && mMonitoringManager != null) {
            if (mMonitoringManager.getRemoteMediaController() != null)
                mMonitoringManager.getRemoteMediaController().switchCamera();
        }
    }

	/**
	 * Paused resumes at the selected position of the current player type; playing pauses; stopped
	 * does nothing. Requires the player view to exist.
	 */
	public void onPlayerPlay(View v) {
		if (mPlayerView != null) {
            int playerState = mMediaManager.getPlayerState();
            if (playerState == MediaManager.PLAYER_STATE_PAUSE) {
                // paused : resume the selected item
                int selectedType = mMediaManager.getPlayerType();
                int curPosition;
                if (selectedType == MediaManager.PLAYER_TYPE_MUSIC) {
                    curPosition = mSelectedMusic;
                } else {
                    curPosition = mSelectedMovie;
                }
                mMediaManager.play(curPosition);
			} else if (playerState == MediaManager.PLAYER_STATE_PLAY) {
                mMediaManager.pause();
			}
		}
	}

	/**
	 * Works only while playing or paused. A list of one file shows a toast; otherwise rewind
	 * returns the new index, which becomes the selected row and the list is redrawn.
	 */
	public void onPlayerRewind(View v) {
		if (mPlayerView != null && mMediaManager != null) {
			if (mMediaManager.getPlayerState() == MediaManager.PLAYER_STATE_PLAY || mMediaManager.getPlayerState() == MediaManager.PLAYER_STATE_PAUSE) {
				if (mMediaManager.getPlayerType() == MediaManager.PLAYER_TYPE_MUSIC) {
					if (mMediaManager.getMusicFileCount() == 1) {
						DarkToast.show(R.string.there_is_no_previous_song);
						return;
					}
					mSelectedMusic = mMediaManager.rewind();
					if (this.mMusicDrawerListAdapter != null)
						this.mMusicDrawerListAdapter.notifyDataSetChanged();
				} else if (mMediaManager.getPlayerType() == MediaManager.PLAYER_TYPE_MOVIE) {
					if (mMediaManager.getMovieFileCount() == 1) {
						DarkToast.show(R.string.there_is_no_previous_video);
						return;
					}
					mSelectedMovie = mMediaManager.rewind();
					if (this.mMovieDrawerListAdapter != null)
						this.mMovieDrawerListAdapter.notifyDataSetChanged();
				}
			}
		}
	}

    public void onPlayerStop(View v) {
        playerStop();
    }

    /**
     * Clears both the music and movie selections, whatever type was playing, and redraws whichever
     * adapters exist.
     */
    private void playerStop() {
        if (mPlayerView != null) {
            int playerState = mMediaManager.getPlayerState();
            if (playerState == MediaManager.PLAYER_STATE_PAUSE || playerState == MediaManager.PLAYER_STATE_PLAY) {
                mSelectedMusic = mSelectedMovie = DRAWER_LIST_POSITION_NONE;
                mMediaManager.stop();
                if (mMusicDrawerListAdapter != null)
                    mMusicDrawerListAdapter.notifyDataSetChanged();
                if (mMovieDrawerListAdapter != null)
                    mMovieDrawerListAdapter.notifyDataSetChanged();
            }
        }
    }

	/**
	 * Mirror of onPlayerRewind, moving forward with its own no-next toasts.
	 */
	public void onPlayerForward(View v) {
		if (mPlayerView != null && mMediaManager != null) {
			if (mMediaManager.getPlayerState() == MediaManager.PLAYER_STATE_PLAY || mMediaManager.getPlayerState() == MediaManager.PLAYER_STATE_PAUSE) {
				if (mMediaManager.getPlayerType() == MediaManager.PLAYER_TYPE_MUSIC) {
					if (mMediaManager.getMusicFileCount() == 1) {
						DarkToast.show(R.string.there_is_no_next_song);
						return;
					}
					mSelectedMusic = mMediaManager.forward();
					if (this.mMusicDrawerListAdapter != null)
						this.mMusicDrawerListAdapter.notifyDataSetChanged();
				} else if (mMediaManager.getPlayerType() == MediaManager.PLAYER_TYPE_MOVIE) {
					if (mMediaManager.getMovieFileCount() == 1) {
						DarkToast.show(R.string.there_is_no_next_video);
						return;
					}
					mSelectedMovie = mMediaManager.forward();
					if (this.mMovieDrawerListAdapter != null)
						this.mMovieDrawerListAdapter.notifyDataSetChanged();
				}
			}
		}
	}

    /**
     * Skipped while the docking view is visible. Adds a local preview layout to the overlay; when
     * its surface appears the robot is told to start H264 transfer and the preview starts in VGA
     * with sending on if definition is set, or QVGA with sending off otherwise. Destroying the
     * surface stops the preview and transfer.
     */
    public void showMyCamera() {
        if (mOverlayView != null) {
            if (mDockingView != null && mDockingView.getVisibility() == View.VISIBLE) {
                return;
            }
            vt_layout = (RelativeLayout) mInflater.inflate(R.layout.vt_layout, mOverlayView, false);
            MediaController mediaController = mMonitoringManager.getRemoteMediaController();
            TextureView myCameraView = vt_layout.findViewById(R.id.my_camera_view);
            if (mediaController != null)
                mediaController.setPreView(myCameraView);
            mOverlayView.addView(vt_layout);
            // The listener is attached after addView; the surface becomes available later on the
            // main thread, once the view is laid out.
            myCameraView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                    Log.d(TAG, "mMyCameraView onSurfaceTextureAvailable");
                    mIop.sendCommand("VIDEO_H264_TRANS_START");
                    if (mMonitoringManager != null) {
                        MediaController mediaController = mMonitoringManager.getRemoteMediaController();
                        if (App.getInstance().getSettingItems().isDefinition()) {
                            if (mediaController != null) {
                                mediaController.enableSendVideo(true);
                                mediaController.startVideoPreview(MediaController.VIDEO_QUALITY_VGA);
                            }
                        } else {
                            if (mediaController != null) {
                                mediaController.enableSendVideo(false);
                                mediaController.startVideoPreview(MediaController.VIDEO_QUALITY_QVGA);
                            }
                        }
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    Log.d(TAG, "mMyCameraView onSurfaceTextureDestroyed");
                    if (mMonitoringManager != null) {
                        MediaController mediaController = mMonitoringManager.getRemoteMediaController();
                        if (mediaController != null) {
                            mediaController.stopVideoPreview();
                            mIop.sendCommand("VIDEO_H264_TRANS_STOP");
                        }
                    }
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                }
            });
        }
    }

    public void hideMyCamera() {
        if (mOverlayView != null) {
            mOverlayView.removeView(vt_layout);
        }
    }

    /**
     * Like the other show methods guarded this way, it refuses while the docking view is visible,
     * so the docking view stays alone until hideDockingView.
     */
    public void showMenuBar() {
        if (mOverlayView != null) {
            if (mDockingView != null && mDockingView.getVisibility() == View.VISIBLE) {
                return;
            }
            RelativeLayout menuBar = (RelativeLayout) mOverlayView.findViewById(R.id.menu_bar);
            menuBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideMenuBar() {
        if (mOverlayView != null) {
            RelativeLayout menuBar = (RelativeLayout) mOverlayView.findViewById(R.id.menu_bar);
            // INVISIBLE keeps the bar's space in the layout, unlike GONE.
            menuBar.setVisibility(View.INVISIBLE);
        }
    }

    public void showVideoBar() {
        if (mOverlayView != null) {
            if (mDockingView != null && mDockingView.getVisibility() == View.VISIBLE) {
                return;
            }
            LinearLayout videoBar = (LinearLayout) mOverlayView.findViewById(R.id.video_bar);
            videoBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideVideoBar() {
        if (mOverlayView != null) {
            LinearLayout videoBar = (LinearLayout) mOverlayView.findViewById(R.id.video_bar);
            videoBar.setVisibility(View.INVISIBLE);
        }
    }

    public void showControlBar() {
        if (mOverlayView != null) {
            RelativeLayout controlBar = mOverlayView.findViewById(R.id.control_bar_layout);
            controlBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideControlBar() {
        if (mOverlayView != null) {
            RelativeLayout controlBar = (RelativeLayout) mOverlayView.findViewById(R.id.control_bar_layout);
            controlBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shown only while the player is stopped and docking is hidden; speed and place text are
     * refreshed from the location manager each time.
     */
    public void showRunningBar() {
        if (mDockingView != null && mDockingView.getVisibility() == View.VISIBLE) {
            return;
        }

        if (mOverlayView != null) {
            // only while the player is stopped
            if (mMediaManager.getPlayerState() != MediaManager.PLAYER_STATE_STOP) {
                return;
            }
            RelativeLayout runningBar = (RelativeLayout) mOverlayView.findViewById(R.id.running_bar);
            if (mRunningSpeed != null)
                mRunningSpeed.setText(mLocationManager.getSpeedText());
            if (mRunningLocation != null)
                mRunningLocation.setText(mLocationManager.getPlaceText());
            runningBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideRunningBar() {
        if (mOverlayView != null) {
            RelativeLayout runningBar = (RelativeLayout) mOverlayView.findViewById(R.id.running_bar);
            runningBar.setVisibility(View.INVISIBLE);
        }
    }

    public void setRunningSpeedText(String speed) {
        if (mRunningSpeed != null)
            mRunningSpeed.setText(speed);
    }

    /**
     * The text "unknown", in any case, is replaced by the localized unknown-location string.
     */
    public void setRunningLocationText(String location) {
        if (mRunningLocation != null) {
            if (location.equalsIgnoreCase("unknown")) {
                location = this.getResources().getString(R.string.location_unknown);
            }
            mRunningLocation.setText(location);
        }
    }

    /**
     * True from a drop announcement until its 5000 ms timer fires; it is cleared on the Timer
     * thread.
     */
    private boolean mIsSpeakingDropTts = false;
    private Timer mSpeakDropTtsTimer;

    /**
     * Sends the drop warning as PLAY_TTS at most once per 5 s, and never while docking is shown,
     * the overlay is gone or the robot is charging. Example: calls at 0 s, 3 s and 6 s speak at 0
     * s and 6 s only.
     */
    public void speakDropInfo() {
        if (mDockingView != null && mDockingView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (mOverlayView == null) return;
        if (mIsSpeakingDropTts) return;
        if (App.getInstance().isCharging()) {
            return;
        }

        String dropTts = getResources().getString(R.string.drop_tts);
        mIop.reqCommand("PLAY_TTS", dropTts);
        startDropTtsTimer();
    }

    /**
     * Cancels any earlier timer so only one is pending, then sets the flag that speakDropInfo
     * checks.
     */
    private void startDropTtsTimer() {
        if (mSpeakDropTtsTimer != null) {
            mSpeakDropTtsTimer.cancel();
            mSpeakDropTtsTimer.purge();
            mSpeakDropTtsTimer = null;
        }
        mIsSpeakingDropTts = true;
        mSpeakDropTtsTimer = new Timer();
        mSpeakDropTtsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mIsSpeakingDropTts = false;
            }
        }, 5000);
    }

    /**
     * Cancels the pending timer and clears the flag; a later startDropTtsTimer replaces the
     * cancelled timer instance.
     */
    private void stopDropTtsTimer() {
        if (mSpeakDropTtsTimer != null) {
            mSpeakDropTtsTimer.cancel();
            mSpeakDropTtsTimer.purge();
            mIsSpeakingDropTts = false;
        }
    }

    /**
     * Replaces any drop view with a new one. When the drop text is null or empty it returns before
     * adding, leaving the inflated view in mDropView unattached until hideDropInfo clears the
     * field.
     */
    public void showDropInfo() {
        if (mDockingView != null && mDockingView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (mOverlayView == null) return;
        if (mDropView != null) {
            hideDropInfo();
        }

        mDropView = (RelativeLayout) mInflater.inflate(R.layout.drop_info_layout, mOverlayView, false);

        TextView dropInfo = (TextView) mDropView.findViewById(R.id.drop_info_text);
        String drop = mLocationManager.getDropText();
        if( drop == null || drop.isEmpty() ) {
            return;
        }
        dropInfo.setText(drop);

        mOverlayView.addView(mDropView);
    }

    public void hideDropInfo() {
        if (mOverlayView == null) return;
        if (mDropView != null) {
            mOverlayView.removeView(mDropView);
            mDropView = null;
        }
    }

    /**
     * Shows or hides the head preview to match the simul setting.
     */
    public void changeSimulBar() {
        if (mSettingItems.isSimul()) {
            showSimulBar();
        } else {
            hideSimulBar();
        }
    }

    public void showSimulBar() {
        RelativeLayout previewLayout = getHeadPreviewLayout();
        if (previewLayout != null)
            previewLayout.setVisibility(View.VISIBLE);
    }

    public void hideSimulBar() {
        RelativeLayout previewLayout = getHeadPreviewLayout();
        if (previewLayout != null)
            previewLayout.setVisibility(View.INVISIBLE);
    }

    public void showLocationInfoView() {
        if (mOverlayView != null) {
            RelativeLayout menuBar = (RelativeLayout) mOverlayView.findViewById(R.id.location_info);
            menuBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideLocationInfoView() {
        if (mOverlayView != null) {
            RelativeLayout menuBar = (RelativeLayout) mOverlayView.findViewById(R.id.location_info);
            menuBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the control bar and wheel toggle and shows the voice guide with sample sentences. The
     * location sample uses the second location when there are two or more and the first otherwise,
     * for example kitchen from home, kitchen, room; with none a single space is used. The device
     * sample uses the first IoT device.
     */
    public void showVoiceLayout() {
        if (mOverlayView != null) {
            hideControlBar();

            ImageButton mBtnChangeWheel = findViewById(R.id.btn_change_wheel);
            mBtnChangeWheel.setVisibility(View.INVISIBLE);

            RelativeLayout voiceLayout = (RelativeLayout) mOverlayView.findViewById(R.id.voice_layout);
            voiceLayout.setVisibility(View.VISIBLE);

            TextView locationName = voiceLayout.findViewById(R.id.location_name);
            String location_sample = getString(R.string.nlu_guide_4, " ");
            Vector<LocationItem> locations = mLocationManager.getLocationList();
            if (locations != null && !locations.isEmpty()) {
                int spotSize = locations.size();
                int index = spotSize <= 1 ? 0 : 1;

                LocationItem item = locations.get(index);
                location_sample = getString(R.string.nlu_guide_4, item.getPlace());
            }
            locationName.setText(location_sample);

            TextView deviceName = voiceLayout.findViewById(R.id.device_name);
            String device_sample = getString(R.string.nlu_guide_5, " ");
            ArrayList<IotDeviceItem> iots = mLocationManager.getIotDeviceList();
            if( iots != null && !iots.isEmpty() ) {
                device_sample = getString(R.string.nlu_guide_5, iots.get(0).getDeviceName());
            }
            deviceName.setText(device_sample);
        }
    }

    public void hideVoiceLayout() {
        if (mOverlayView != null) {
            showControlBar();

            ImageButton mBtnChangeWheel = findViewById(R.id.btn_change_wheel);
            mBtnChangeWheel.setVisibility(View.VISIBLE);
            
            RelativeLayout voiceLayout = (RelativeLayout) mOverlayView.findViewById(R.id.voice_layout);
            voiceLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces any existing player view so only one is ever attached.
     */
    public void addPlayerView() {
        if (mPlayerView != null) {
            removePlayerView();
        }
        if (mOverlayView != null) {
            mPlayerView = (LinearLayout) mInflater.inflate(R.layout.player_layout, mOverlayView, false);

            mOverlayView.addView(mPlayerView);
        }
    }

    public void removePlayerView() {
        if (mOverlayView != null) {
            if (mPlayerView != null) {
                mOverlayView.removeView(mPlayerView);
                RecycleUtils.recursiveRecycle(mPlayerView);
                mPlayerView = null;
            }
        }
    }

	/**
	 * Replaces any existing record indicator, as addPlayerView does.
	 */
	public void addRecView() {
		if (mRecView != null) {
			removeRecView();
		}
		if (mOverlayView != null) {
			mRecView = (RelativeLayout) mInflater.inflate(R.layout.rec_layout, mOverlayView, false);

			mOverlayView.addView(mRecView);
		}
	}

    public void removeRecView() {
        if (mOverlayView != null) {
            if (mRecView != null) {
                mOverlayView.removeView(mRecView);
                RecycleUtils.recursiveRecycle(mRecView);
                mRecView = null;
            }
        }
    }

    public void onDockingError() {
        showDockingView();
    }

    /**
     * Closes the drawer first so the docking view is not hidden behind it.
     */
    public void onLocationUnknown() {
        mDrawer.closeDrawer(mNavigation);
        showDockingView();
    }

    /**
     * Hides the docking view, then asks the robot to go docking.
     */
    public void onDocking(View v) {
        hideDockingView();
        mIop.reqCommand("[GO_DOCKING]");
    }

    public void onDockingCancel(View v) {
        hideDockingView();
    }

    /**
     * Shows the docking bar with its highlighted guide, hides the menu, simul and video bars,
     * stops the player and ends any recording.
     */
    public void showDockingView() {
        if (mDockingView != null) {
            mDockingView.setVisibility(View.VISIBLE);
            setDockingSpans();

            hideMenuBar();
            hideSimulBar();
            hideVideoBar();

            onPlayerStop(null);

            if (mMonitoringManager.isRec()) {
                mMonitoringManager.processRec();
            }
        }
    }

    /**
     * Visibility becomes GONE before showMenuBar and showVideoBar run, because both refuse while
     * docking is visible. The location manager's known-location flag is also cleared here.
     */
    public void hideDockingView() {
        if (mDockingView != null) {
            mDockingView.setVisibility(View.GONE);

            mLocationManager.disableLocationKnown();

            showMenuBar();
            showVideoBar();

            if (mSettingItems.isSimul()) {
                showSimulBar();
            }
        }
    }

    /**
     * Colors characters 5 through 10 of the guide text; the string must be at least 11 characters
     * long or setSpan throws.
     */
    private void setDockingSpans() {
        String docking = this.getResources().getString(R.string.docking_guide);
        TextView dockingGuide = mDockingView.findViewById(R.id.docking_guide);
        SpannableStringBuilder str = new SpannableStringBuilder(docking);
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#00B0F0")), 5, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dockingGuide.setText(str);
    }

    /**
     * Gyro mode hides both stick canvases and switches the wheel stick to gyro input; any other
     * mode shows the sticks. Returns early until settings exist.
     */
    public void setGyroMode() {
        if (mSettingItems == null) {
            return;
        }

        if (DEBUG) Log.d(TAG, "setGyroMode() : " + mSettingItems.getControlMode());

        if (mSettingItems.getControlMode() == SettingItems.GYRO_MODE) {
            this.mWheelCanvasView.setVisibility(View.GONE);
            this.mHeadCanvasView.setVisibility(View.GONE);
            mWheelStick.setGyroMode(true);
        } else {
            this.mWheelCanvasView.setVisibility(View.VISIBLE);
            this.mHeadCanvasView.setVisibility(View.VISIBLE);
            mWheelStick.setGyroMode(false);
        }
    }

    /**
     * Top-level rows; the position is also the drawer level passed to changeDrawItem.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (position) {
                case 0: // IoT
                    ArrayList<IotDeviceItem> devices = mLocationManager.getIotDeviceList();
                    // A null device list passes this check and opens the IoT level; an empty one
                    // shows a toast.
                    if (devices != null && devices.size() <= 0) {
                        DarkToast.show(R.string.no_Iot);
                        return;
                    }
                    changeDrawItem(position);
                    break;

                case 1: // Music
                    if (mMediaManager.getMusicFileCount() <= 0) {
                        DarkToast.show(R.string.no_file);
                        return;
                    }
                    changeDrawItem(position);
                    break;

                case 2: // Movie
                    if (mMediaManager.getMovieFileCount() <= 0) {
                        DarkToast.show(R.string.no_file);
                        return;
                    }
                    changeDrawItem(position);
                    break;

                case 3: // Location, Waypoint
                    Vector<LocationItem> points = mLocationManager.getLocationList();
                    if (points != null && points.size() <= 0) {
                        DarkToast.show(R.string.no_location);
                        return;
                    }
                    changeDrawItem(position);
                    break;

                // Emotion, TTS and Setting run their action and close the drawer, clearing
                // mDrawerOpened at once rather than waiting for the listener.
                case 4: // Emotion
                    onEmotionClick();

                    mDrawer.closeDrawer(mNavigation);
                    mDrawerOpened = false;
                    break;

                case 5: // TTS
                    onTTSClick();

                    mDrawer.closeDrawer(mNavigation);
                    mDrawerOpened = false;
                    break;

                case 6: // Guide
                    // Reopens the tips from page 1; the drawer listener clears mDrawerOpened when
                    // it settles closed.
                    showHowToUse();
                    mDrawer.closeDrawer(mNavigation);
                    break;

                case 7: // Setting
                    onSettingClick();

                    mDrawer.closeDrawer(mNavigation);
                    mDrawerOpened = false;
                    break;

                case 8: // Ropp
                    changeDrawItem(position);
                    break;

                case 9: // Voice Command
                    mDrawerLevel = DRAWER_LEVEL_VOICE;
                    changeDrawItem(position);
                    break;
            }
		}
	}

    /**
     * Tapping the selected row stops IoT movement. Another row shows the charging dialog, or the
     * unknown-location dialog, or starts movement only when nothing is selected; so with row 1
     * moving, tapping row 2 changes nothing and tapping row 1 stops it.
     */
    private class DrawerIotItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mSelectedIot == position) {
                mSelectedIot = DRAWER_LIST_POSITION_NONE;
                mIotDrawerListAdapter.notifyDataSetChanged();
                mLocationManager.stopIotMoving();
            } else {
                if (App.getInstance().isCharging()) {
                    if (chargingDialog == null) {
                        chargingDialog = showMessageDialog(getString(R.string.robot_is_charging));
                        // Clearing the field on dismiss lets a later tap show the dialog again;
                        // while it is showing, further taps return early.
                        chargingDialog.setOnDismissListener((DialogInterface dlg) -> chargingDialog = null);
                    } else {
                        return;
                    }
                } else if (!mLocationManager.isLocationKnown()) {
                    mLocationManager.showLocationUnknownDialog();
                } else if (mSelectedIot == DRAWER_LIST_POSITION_NONE) {
                    mSelectedIot = position;
                    mIotDrawerListAdapter.notifyDataSetChanged();
                    mLocationManager.startIotMoving(position);
                }
            }
        }
    }

	/**
	 * Tapping the playing track stops it. Another row stops any playback, which clears both
	 * selections, then plays the row as music and closes the drawer.
	 */
	private class DrawerMusicItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mSelectedMusic == position) {
				mMediaManager.stop();
				mSelectedMusic = DRAWER_LIST_POSITION_NONE;
				mMusicDrawerListAdapter.notifyDataSetChanged();
			} else {
				onPlayerStop(null);

				mMediaManager.setPlayerType(MediaManager.PLAYER_TYPE_MUSIC);
				mMediaManager.play(position);
				mSelectedMusic = position;
				mMusicDrawerListAdapter.notifyDataSetChanged();

				mDrawer.closeDrawer(mNavigation);
			}
		}
	}

	private class DrawerMovieItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mSelectedMovie == position) {
                mMediaManager.stop();
                mSelectedMovie = DRAWER_LIST_POSITION_NONE;
                mMovieDrawerListAdapter.notifyDataSetChanged();
            } else {
                onPlayerStop(null);

                mMediaManager.setPlayerType(MediaManager.PLAYER_TYPE_MOVIE);
                mMediaManager.play(position);
                mSelectedMovie = position;
                mMovieDrawerListAdapter.notifyDataSetChanged();

                mDrawer.closeDrawer(mNavigation);
            }
        }
    }

    /**
     * Does not move at once: sends a current-point request, shows a dialog that blocks touches,
     * tells the control link a reply is expected and stores the row, which gotoLocPos later acts
     * on.
     */
    private class DrawerLocationItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.e(TAG, "DrawerLocationItemClickListener onItemClick");
            String REQUEST_CURRENT_POINT = "SMARTMONITOR[__]PING[__]START_NOTIFIERCAST[__]NK[__]NOTIFIERGETPLACE[__]24007[__]3[__]REQ_CURRENT_POINT[__]0[__]0[__]0[__]0[__]REQ_CURRENT_POINT";
            mIop.sendCommand(REQUEST_CURRENT_POINT);
            showProgressDialog();
            mIop.setReqCurrentLoc(true);
            setSelLocPos(position);
        }
    }

	/**
	 * Row 0 sets the package and activity to launch; other rows keep the previous names. An
	 * installed package leads to a confirmation dialog, otherwise a toast.
	 */
	private class DrawerRoppItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                mRoppPackageName = "global.ipl.daris.t1.location2";
                mRoppActivityName = "global.ipl.daris.t1.location2.homeguardian.HGLoadingActivity";
            }

			// run ropp service app...
            if (isPackageInstalled(mRoppPackageName, getPackageManager())) {
                showRoppStartMessageDialog();
            } else {
                DarkToast.show(R.string.not_found_package);
            }
		}
	}

    /**
     * One adapter type serves every level. getView reads the activity's mDrawerLevel and selection
     * fields, so a row's icons depend on the current level rather than on which adapter is drawing
     * it.
     */
    private class DrawerListAdapter extends ArrayAdapter<BaseItem> {
		private final Context mContext;
		private final ArrayList<BaseItem> mItems;
        /**
         * When false, every row consumes its touches, so item clicks never fire; the voice list
         * uses this.
         */
        private boolean mTouchMode;

		public DrawerListAdapter(Context context, int layoutResourceId, ArrayList<BaseItem> objects) {
			super(context, layoutResourceId, objects);
			this.mContext = context;
			this.mItems = objects;
            mTouchMode = true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;

			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Rows are inflated with no parent and are reused when convertView is passed in.
				rowView = inflater.inflate(R.layout.drawer_list_item, null);
			}

            Log.e(TAG, "mDrawerLevel : " + mDrawerLevel + " mSelectedMusic : " + mSelectedMusic + " mSelectedMovie : " + mSelectedMovie);

			BaseItem item = mItems.get(position);
			if (item != null) {
				// Set Icon
				ImageView iconView = (ImageView) rowView.findViewById(R.id.list_front_icon);
                if (iconView != null) {
                    // Music and movie rows show a check on the selected row and their own icon
                    // elsewhere; an icon id of 0 or less shows none.
                    if (mDrawerLevel == DRAWER_LEVEL_MUSIC) {
                        int imgResId = item.getIconId();
                        if (imgResId > 0) {
                            if (mSelectedMusic == position) {
                                iconView.setImageResource(R.drawable.list_icon_check);
                            } else {
                                iconView.setImageResource(imgResId);
                            }
                        } else {
                            iconView.setImageDrawable(null);
                        }
                    } else if (mDrawerLevel == DRAWER_LEVEL_MOVIE) {
                        int imgResId = item.getIconId();
                        if (imgResId > 0) {
                            if (mSelectedMovie == position) {
                                iconView.setImageResource(R.drawable.list_icon_check);
                            } else {
                                iconView.setImageResource(imgResId);
                            }
                        } else {
                            iconView.setImageDrawable(null);
                        }
                    } else if (mDrawerLevel == DRAWER_LEVEL_IOT) {
                        if (mSelectedIot < 0) {
                            int imgResId = item.getIconId();
                            if (imgResId > 0) {
                                iconView.setImageResource(imgResId);
                            } else {
                                iconView.setImageDrawable(null);
                            }
                        } else {
                            if (mSelectedIot == position) {
                                iconView.setImageResource(R.drawable.list_icon_check);
                            } else {
                                iconView.setImageDrawable(null);
                            }
                        }
                    } else {
                        // Other levels, such as location, ropp and voice, mark the selected
                        // location row with a check and blank the rest; at the top level or with
                        // no selection each row shows its own icon.
                        if (mSelectedLocation >= 0 && mDrawerLevel != DRAWER_LEVEL_TOP) {
                            if (mSelectedLocation == position) {
                                iconView.setImageResource(R.drawable.list_icon_check);
                            } else {
                                iconView.setImageDrawable(null);
                            }
                        } else {
                            int imgResId = item.getIconId();
                            if (imgResId > 0) {
                                iconView.setImageResource(imgResId);
                            } else {
                                iconView.setImageDrawable(null);
                            }
                        }
                    }
                }

				// Set Title
				TextView titleTextView = (TextView) rowView.findViewById(R.id.list_text);
				if (titleTextView != null) {
					String title = item.getText();
					if (title != null) {
						titleTextView.setText(title);
					} else {
						titleTextView.setText(item.getTextId());
					}
				}

				// Set back Icon
				RelativeLayout iconFrame = (RelativeLayout) rowView.findViewById(R.id.list_back_icon_layout);
                if (iconFrame != null) {
                    ImageView backIconView = (ImageView) rowView.findViewById(R.id.list_back_icon);
                    if (backIconView != null) {
                        // The stop button appears only on the selected IoT row, or on the selected
                        // location row at levels other than top, music and movie; it is hidden
                        // everywhere else.
                        if (mDrawerLevel == DRAWER_LEVEL_IOT) {
                            if (mSelectedIot < 0) {
                                iconFrame.setVisibility(View.GONE);
                            } else {
                                if (mSelectedIot == position) {
                                    backIconView.setImageResource(R.drawable.selector_drawer_list_stop);
                                    iconFrame.setVisibility(View.VISIBLE);
                                } else {
                                    backIconView.setImageDrawable(null);
                                    iconFrame.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            if (mSelectedLocation >= 0 && mDrawerLevel != DRAWER_LEVEL_TOP && mDrawerLevel != DRAWER_LEVEL_MUSIC && mDrawerLevel != DRAWER_LEVEL_MOVIE) {
                                if (mSelectedLocation == position) {
                                    backIconView.setImageResource(R.drawable.selector_drawer_list_stop);
                                    iconFrame.setVisibility(View.VISIBLE);
                                } else {
                                    backIconView.setImageDrawable(null);
                                    iconFrame.setVisibility(View.GONE);
                                }
                            } else {
                                iconFrame.setVisibility(View.GONE);
                            }
                        }
                    }
                }
			}
            if (rowView != null) {
                // A new listener is set each time a row is drawn, so the adapter's touch mode is
                // applied to reused rows too.
                rowView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return mTouchMode ? false : true;
                    }
                });
            }
			return rowView;
		}

        public void setTouchMode(boolean mode) { mTouchMode = mode; }
	}

    /**
     * Row whose location move waits for the current-point reply; DRAWER_LIST_POSITION_NONE when no
     * request is pending.
     */
    private int m_SelLocPos = DRAWER_LIST_POSITION_NONE;

	@SuppressLint("NotifyDataSetChanged")
    public void initSelLocPos() {
        if(m_SelLocPos != DRAWER_LIST_POSITION_NONE) {
            mIop.setReqCurrentLoc(false);
            dismissProgressDialog();
            m_SelLocPos = DRAWER_LIST_POSITION_NONE;
        }
    }

    /**
     * Completes a pending location tap with the same toggle rules as the IoT list: the selected
     * row stops, charging or unknown location shows a dialog, and a new move starts only when no
     * location is selected.
     */
    public void gotoLocPos() {
        // keep the position, initSelLocPos() resets it
        int selLocPos = m_SelLocPos;
        if (selLocPos != DRAWER_LIST_POSITION_NONE) {
            initSelLocPos();
            if (mSelectedLocation == selLocPos) {
                mSelectedLocation = DRAWER_LIST_POSITION_NONE;
                mLocationDrawerListAdapter.notifyDataSetChanged();
                mLocationManager.stopLocationMoving();
            } else {
                if (App.getInstance().isCharging()) {
                    if (chargingDialog == null) {
                        chargingDialog = showMessageDialog(getString(R.string.robot_is_charging));
                        chargingDialog.setOnDismissListener((DialogInterface dlg) -> chargingDialog = null);
                    } else {
                        return;
                    }
                } else if (!mLocationManager.isLocationKnown()) {
                    mLocationManager.showLocationUnknownDialog();
                } else if (mSelectedLocation == DRAWER_LIST_POSITION_NONE) {
                    mSelectedLocation = selLocPos;
                    mLocationDrawerListAdapter.notifyDataSetChanged();
                    mLocationManager.startLocationMoving(selLocPos);
                }
            }
        }
    }

    public void setSelLocPos(int pos) {
        m_SelLocPos = pos;
    }

    /**
     * Blocks touches on the activity window until dismissProgressDialog clears the flag. The
     * three-argument ProgressDialog.show is not cancelable, so initSelLocPos is the way it closes.
     */
    private void showProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        setTouchDisable();
        progressDialog = ProgressDialog.show(this,getResources().getString(R.string.req_current_location_title),getResources().getString(R.string.req_current_location_description));
    }

    /**
     * Touches are restored before the dialog is dismissed.
     */
    private void dismissProgressDialog() {
        clearTouchDisable();
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private void setTouchDisable() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void clearTouchDisable() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateDrawerLocation(boolean home) {
        if (!home) {
            mSelectedLocation = DRAWER_LIST_POSITION_NONE;
            if (mLocationDrawerListAdapter != null) {
                mLocationDrawerListAdapter.notifyDataSetChanged();
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateDrawerIoT() {
        mSelectedIot = DRAWER_LIST_POSITION_NONE;
        if (mIotDrawerListAdapter != null) {
            mIotDrawerListAdapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void changeTopDrawItem() {
		mDrawerLevel = DRAWER_LEVEL_TOP;

		((TextView) mNavigation.findViewById(R.id.drawer_title_text)).setText(R.string.drawer_title_more);
        ((RelativeLayout) mNavigation.findViewById(R.id.drawer_title_icon)).setVisibility(View.GONE);
		mNavList.setAdapter(mTopDrawerListAdapter);
		mNavList.setOnItemClickListener(new DrawerItemClickListener());
		mTopDrawerListAdapter.notifyDataSetChanged();
	}

    /**
     * Uninitializes remote media and stops the control link, then after 1000 ms launches the other
     * app in a new task with the robot index, server type and client id, and kills this process.
     */
    public void startRoppService(String pkg, String cls) {
        MonitoringManager manager = mApp.getMonitoringManager();
        if(manager != null) {
            MediaController mediaController = manager.getRemoteMediaController();
            if(mediaController != null) {
                mediaController.unInitialize();
            }
        }
        mIop.stopDARSAPI();
        new Handler().postDelayed(() -> {
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName(pkg, cls);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("EXTERNAL_APP", true);
                intent.putExtra("connect_robot_info", App.getInstance().m_TargetInfo.m_iIndex);
                intent.putExtra("connect_server_type", App.getInstance().getControl().getServerType());
                intent.putExtra("client_id", App.getInstance().getControl().getClientID());
                startActivity(intent);
            } catch(Exception e) {
                Log.e(TAG, "Start Activity failed:" + e);
            }
            // The process is killed whether or not the launch succeeded, since this follows the
            // catch.
            android.os.Process.killProcess(android.os.Process.myPid());
        }, 1000);
    }

	@SuppressLint("NotifyDataSetChanged")
    private void changeDrawItem(int toLevel) {
        if (DEBUG) Log.d(TAG, "changeDrawItem() : toLevel=" + toLevel);

		switch (toLevel) {
            case DRAWER_LEVEL_IOT:
                ((TextView) mNavigation.findViewById(R.id.drawer_title_text)).setText(R.string.drawer_more_iot);
                RelativeLayout titleIcon = (RelativeLayout) mNavigation.findViewById(R.id.drawer_title_icon);
                titleIcon.setVisibility(View.VISIBLE);
                titleIcon.setOnClickListener(v -> changeTopDrawItem());

                if (DEBUG) Log.d(TAG, "changeDrawItem() : mIotDrawerListAdapter=" + mIotDrawerListAdapter);

                if (mIotDrawerListAdapter == null) {
                    ArrayList<IotDeviceItem> iotDevices = mLocationManager.getIotDeviceList();
                    // One row per IoT device, named by device name and without an icon.
                    BaseItem[] iotItems = new BaseItem[iotDevices.size()];
                    for (int i = 0; i < iotItems.length; i++) {
                        BaseItem item = new BaseItem();
                        item.setIconId(-1);    // no icon
                        item.setText(iotDevices.get(i).getDeviceName());
                        iotItems[i] = item;
                    }
                    ArrayList<BaseItem> items = new ArrayList<BaseItem>(Arrays.asList(iotItems));
                    mIotDrawerListAdapter = new DrawerListAdapter(this, R.layout.drawer_list_item, items);
                }
                mNavList.setAdapter(mIotDrawerListAdapter);
                mNavList.setOnItemClickListener(new DrawerIotItemClickListener());
                mIotDrawerListAdapter.notifyDataSetChanged();
                break;

            case DRAWER_LEVEL_MUSIC:
                ((TextView) mNavigation.findViewById(R.id.drawer_title_text)).setText(R.string.drawer_more_music);
                titleIcon = (RelativeLayout) mNavigation.findViewById(R.id.drawer_title_icon);
                titleIcon.setVisibility(View.VISIBLE);
                titleIcon.setOnClickListener(v -> changeTopDrawItem());

                if (DEBUG) Log.d(TAG, "changeDrawItem() : mMusicDrawerListAdapter=" + mMusicDrawerListAdapter);

                if (mMusicDrawerListAdapter == null) {
                    // One row per music file, titled from the media manager; the voice and
                    // location cases follow the same pattern.
                    BaseItem[] musicItems = new BaseItem[mMediaManager.getMusicFileCount()];
                    for (int i = 0; i < musicItems.length; i++) {
                        BaseItem item = new BaseItem();
                        item.setIconId(R.drawable.list_icon_music);
                        item.setText(mMediaManager.getMusicTitle(i));
                        musicItems[i] = item;
                    }
                    ArrayList<BaseItem> items = new ArrayList<BaseItem>(Arrays.asList(musicItems));
                    mMusicDrawerListAdapter = new DrawerListAdapter(this, R.layout.drawer_list_item, items);
                }
                mNavList.setAdapter(mMusicDrawerListAdapter);
                mNavList.setOnItemClickListener(new DrawerMusicItemClickListener());
                mMusicDrawerListAdapter.notifyDataSetChanged();
                break;

            case DRAWER_LEVEL_MOVIE:
                ((TextView) mNavigation.findViewById(R.id.drawer_title_text)).setText(R.string.drawer_more_movie);
                titleIcon = (RelativeLayout) mNavigation.findViewById(R.id.drawer_title_icon);
                titleIcon.setVisibility(View.VISIBLE);
                titleIcon.setOnClickListener(v -> changeTopDrawItem());

                if (DEBUG) Log.d(TAG, "changeDrawItem() : mMovieDrawerListAdapter=" + mMovieDrawerListAdapter);

                if (mMovieDrawerListAdapter == null) {
                    BaseItem[] movieItems = new BaseItem[mMediaManager.getMovieFileCount()];
                    for (int i = 0; i < movieItems.length; i++) {
                        BaseItem item = new BaseItem();
                        item.setIconId(R.drawable.list_icon_movie);
                        item.setText(mMediaManager.getMovieTitle(i));
                        movieItems[i] = item;
                    }
                    ArrayList<BaseItem> items = new ArrayList<BaseItem>(Arrays.asList(movieItems));
                    mMovieDrawerListAdapter = new DrawerListAdapter(this, R.layout.drawer_list_item, items);
                }
                mNavList.setAdapter(mMovieDrawerListAdapter);
                mNavList.setOnItemClickListener(new DrawerMovieItemClickListener());
                mMovieDrawerListAdapter.notifyDataSetChanged();
                break;

            case DRAWER_LEVEL_LOCATION:
                ((TextView) mNavigation.findViewById(R.id.drawer_title_text)).setText(R.string.drawer_more_location);
                titleIcon = (RelativeLayout) mNavigation.findViewById(R.id.drawer_title_icon);
                titleIcon.setVisibility(View.VISIBLE);
                titleIcon.setOnClickListener(v -> changeTopDrawItem());

                if (DEBUG) Log.d(TAG, "changeDrawItem() : mLocationDrawerListAdapter=" + mLocationDrawerListAdapter);

                if (mLocationDrawerListAdapter == null) {
                    Vector<LocationItem> locationItems = mLocationManager.getLocationList();
                    BaseItem[] locItems = new BaseItem[locationItems.size()];
                    for (int i = 0; i < locItems.length; i++) {
                        BaseItem item = new BaseItem();
                        item.setIconId(-1);    // no icon
                        item.setText(locationItems.get(i).getPlace());
                        locItems[i] = item;
                    }
                    ArrayList<BaseItem> items = new ArrayList<BaseItem>(Arrays.asList(locItems));
                    mLocationDrawerListAdapter = new DrawerListAdapter(this, R.layout.drawer_list_item, items);
                }
                mNavList.setAdapter(mLocationDrawerListAdapter);
                mNavList.setOnItemClickListener(new DrawerLocationItemClickListener());
                mLocationDrawerListAdapter.notifyDataSetChanged();
                break;

            case DRAWER_LEVEL_ROPP:
                ((TextView) mNavigation.findViewById(R.id.drawer_title_text)).setText(R.string.drawer_more_ropp);
                titleIcon = (RelativeLayout) mNavigation.findViewById(R.id.drawer_title_icon);
                titleIcon.setVisibility(View.VISIBLE);
                titleIcon.setOnClickListener(v -> changeTopDrawItem());
                if (DEBUG) Log.d(TAG, "changeDrawItem() : mRoppDrawerListAdapter=" + mRoppDrawerListAdapter);
                if (mRoppDrawerListAdapter == null) {
                    BaseItem[] roppItems = new BaseItem[mNavRoppTextItems.length];
                    for (int i = 0; i < roppItems.length; i++) {
                        BaseItem item = new BaseItem();
                        item.setIconId(mNavRoppIconItems[i]);
                        item.setText(this.getResources().getString(mNavRoppTextItems[i]));
                        roppItems[i] = item;
                    }
                    ArrayList<BaseItem> items = new ArrayList<BaseItem>(Arrays.asList(roppItems));
                    mRoppDrawerListAdapter = new DrawerListAdapter(this, R.layout.drawer_list_item, items);
                }
                mNavList.setAdapter(mRoppDrawerListAdapter);
                mNavList.setOnItemClickListener(new DrawerRoppItemClickListener());
                mRoppDrawerListAdapter.notifyDataSetChanged();
                break;

            case DRAWER_LEVEL_VOICE:
                ((TextView) mNavigation.findViewById(R.id.drawer_title_text)).setText(R.string.drawer_more_voice);
                titleIcon = (RelativeLayout) mNavigation.findViewById(R.id.drawer_title_icon);
                titleIcon.setVisibility(View.VISIBLE);
                titleIcon.setOnClickListener(v -> changeTopDrawItem());
                if (DEBUG) Log.d(TAG, "changeDrawItem() : mVoiceCommandDrawerListAdapter=" + mVoiceCommandDrawerListAdapter);
                if (mVoiceCommandDrawerListAdapter == null) {
                    List<String> voices = getVoiceCommandList();
                    BaseItem[] voiceItems = new BaseItem[voices.size()];
                    for (int i = 0; i < voiceItems.length; i++) {
                        BaseItem item = new BaseItem();
                        item.setIconId(-1);    // no icon
                        item.setText(voices.get(i));
                        voiceItems[i] = item;
                    }
                    ArrayList<BaseItem> items = new ArrayList<BaseItem>(Arrays.asList(voiceItems));
                    mVoiceCommandDrawerListAdapter = new DrawerListAdapter(this, R.layout.drawer_list_item, items);
                    // Voice rows consume touches and no click listener is set, so this list is
                    // display-only.
                    mVoiceCommandDrawerListAdapter.setTouchMode(false);
                }
                mNavList.setAdapter(mVoiceCommandDrawerListAdapter);
                mNavList.setOnItemClickListener(null);
                mVoiceCommandDrawerListAdapter.notifyDataSetChanged();
                break;
        }

		// Set after the adapter swap, so getView calls triggered by notifyDataSetChanged above may
		// still see the previous level until the next layout pass.
		mDrawerLevel = toLevel;
	}

    /**
     * getPackageInfo throws NameNotFoundException when the package is missing, which maps to
     * false.
     */
    private boolean isPackageInstalled(String packageName, PackageManager pm) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

	@Override
	public void goCradle() {
		mLocationManager.gotoCradleOnExit();

		DarkToast.show(R.string.robot_stopped_goto_station);
		mDrawer.postDelayed(() -> {
            finishApp();
        }, 1000);
	}

    /**
     * Any touch on the screen closes an open emotion bar and brings back the control bar.
     */
    public void onScreenTouched(View v) {
        Log.d(TAG, "onScreenTouched");
        if (mEmotionOpened) {
            onEmotionClick();
        }
    }

	/**
	 * Yes while moving does not exit: it sets the control link's go-cradle flag and stops the
	 * location move.
	 */
	IplMessageDialog.OnDialogListener mRoppMovingExitMessageDialogListener = new IplMessageDialog.OnDialogListener() {
		@Override
		public void onButtonClick(int which) {
			if (DEBUG) Log.d(TAG, "onButtonClick() button : " + which);
			// 1 : positive button
			if (which == IplMessageDialog.RIGHT_BUTTON_CLICK) {
				mIop.setGoCradle(true);
				mLocationManager.stopLocationMoving();
			}
		}
	};

    /**
     * At most one charging dialog is shown; null when none is open.
     */
    private Dialog chargingDialog = null;
    /**
     * Yes finishes the app; no leaves the screen as it is.
     */
    IplMessageDialog.OnDialogListener mRoppExitMessageDialogListener = which -> {
        if (DEBUG) Log.d(TAG, "onButtonClick() button : " + which);
        if (which == IplMessageDialog.RIGHT_BUTTON_CLICK) {
            finishApp();
        }
    };

    /**
     * Yes launches the package and activity chosen in the ropp list.
     */
    IplMessageDialog.OnDialogListener mRoppStartMessageDialogListener = new IplMessageDialog.OnDialogListener() {
        @Override
        public void onButtonClick(int which) {
            if (DEBUG) Log.d(TAG, "onButtonClick() button : " + which);
            if (which == IplMessageDialog.RIGHT_BUTTON_CLICK) {
                startRoppService(mRoppPackageName, mRoppActivityName);
            }
        }
    };

    private String mRoppPackageName;
    private String mRoppActivityName;

    private void showRoppStartMessageDialog() {
        IplMessageDialog dg = new IplMessageDialog(this);
        dg.setMessage(R.string.ropp_start_message);
        dg.setButtonType(IplMessageDialog.LEFT_BUTTON_NO, IplMessageDialog.RIGHT_BUTTON_YES);
        dg.show();
        dg.setDialogListener(mRoppStartMessageDialogListener);
    }

	private void showMovingExitMessageDialog() {
		IplMessageDialog dg = new IplMessageDialog(this);
		dg.setMessage(R.string.ask_moving_exit_app);
		dg.setButtonType(IplMessageDialog.LEFT_BUTTON_NO, IplMessageDialog.RIGHT_BUTTON_YES);
		dg.show();
		dg.setDialogListener(mRoppMovingExitMessageDialogListener);
	}

    private void showExitMessageDialog() {
        IplMessageDialog dg = new IplMessageDialog(this);
        dg.setMessage(R.string.ask_exit_app);
        dg.setButtonType(IplMessageDialog.LEFT_BUTTON_NO, IplMessageDialog.RIGHT_BUTTON_YES);
        dg.show();
        dg.setDialogListener(mRoppExitMessageDialogListener);
    }

    /**
     * Redraws the list for the current player type so the check follows the playing item, when
     * that type's adapter exists.
     */
    public void setSelectedMedia(int position) { // refresh for radio button
        // Only the current player type's selection changes; example: in movie mode a position of 3
        // updates mSelectedMovie and leaves mSelectedMusic alone.
        int selectedType = mMediaManager.getPlayerType();
        if (selectedType == MediaManager.PLAYER_TYPE_MUSIC) {
            mSelectedMusic = position;
            if (mMusicDrawerListAdapter != null)
                mMusicDrawerListAdapter.notifyDataSetChanged();
        } else if (selectedType == MediaManager.PLAYER_TYPE_MOVIE) {
            mSelectedMovie = position;
            if (mMovieDrawerListAdapter != null)
                mMovieDrawerListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the location list and clicks the given row, which goes through the current-point
     * request; the position must exist in that list.
     */
    public void startLocation(int position) {
        Log.d(TAG, "startLocation position : " + position);
        changeDrawItem(DRAWER_LEVEL_LOCATION);
        mNavList.performItemClick(mNavList.getAdapter().getView(position, null, null), position, mNavList.getAdapter().getItemId(position));
    }

    /**
     * Opens the IoT list and clicks the given row, so the IoT toggle rules decide whether movement
     * starts or stops.
     */
    public void startIOT(int position) {
        Log.d(TAG, "startIOT position : " + position);
        changeDrawItem(DRAWER_LEVEL_IOT);
        mNavList.performItemClick(mNavList.getAdapter().getView(position, null, null), position, mNavList.getAdapter().getItemId(position));
    }

    public void stopIOT() {
        Log.d(TAG, "stopIOT");
        changeDrawItem(DRAWER_LEVEL_TOP);
    }

    // voice command
    public void onVoiceCommandResult(String command, boolean isSuccess) {
        if (isSuccess) {
            mTextVoiceCommand.setText(command);
            if (!command.isEmpty()) {
                mTextVoiceCommand.setVisibility(View.VISIBLE);
            } else {
                mTextVoiceCommand.setVisibility(View.INVISIBLE);
            }
        } else {
            mTextVoiceCommand.setVisibility(View.INVISIBLE);
            DarkToast.show(command);
        }
    }

    public void onLocationCompleted() {
        mTextVoiceCommand.setText("");
        mTextVoiceCommand.setVisibility(View.INVISIBLE);
    }

    public void onMotionCompleted() {
        mTextVoiceCommand.setText("");
        mTextVoiceCommand.setVisibility(View.INVISIBLE);
    }

    /**
     * Five fixed commands followed by three templates whose placeholder is the point or device
     * word in brackets; example: a point word P gives the go-to-place sentence with [P] inserted.
     */
    public List<String> getVoiceCommandList() {
        List<String> commands = new ArrayList<>();

        commands.add(getString(R.string.nlu_standup));
        commands.add(getString(R.string.nlu_go_forward));
        commands.add(getString(R.string.nlu_go_back));
        commands.add(getString(R.string.nlu_go_right));
        commands.add(getString(R.string.nlu_go_left));

        String point = getString(R.string.point);
        commands.add(getString(R.string.nlu_go_to_place, "[" + point + "]"));

        String device = getString(R.string.device);
        commands.add(getString(R.string.nlu_turn_on_device, "[" + device + "]"));
        commands.add(getString(R.string.nlu_turn_off_device, "[" + device + "]"));

        return commands;
    }

    /**
     * Shows tips page 1 from the drawer's guide row without changing mTips, so the drawer stays
     * unlocked and the normal next and done handlers finish the run.
     */
    private void showHowToUse() {
        FrameLayout mainLayout = findViewById(R.id.main_layout);

        mMenuTips = (FrameLayout) mInflater.inflate(R.layout.tips_menu_bar_layout, mainLayout, false);
        hideMenuBar();
        mainLayout.addView(mMenuTips);
        mTipsPage = 1;
    }
}
