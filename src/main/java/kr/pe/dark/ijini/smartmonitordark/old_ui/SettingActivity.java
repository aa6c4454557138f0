/*
 * Settings screen that edits setting values held in fields and returns them to its caller as
 * result extras. onCreate takes SettingItems from App. initViews then loads each value from the
 * saved-instance Bundle when one exists, otherwise from SettingItems, and draws the matching
 * icons, toggles and seek bars. Both back paths call setResultItems before finish. Volume is
 * handled differently: it is written to SettingItems and sent as a command when its seek bar is
 * released, and it is never saved or returned.
 */
package kr.pe.dark.ijini.smartmonitordark.old_ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import kr.pe.dark.ijini.smartmonitordark.App;
import kr.pe.dark.ijini.smartmonitordark.Debug;
import kr.pe.dark.ijini.smartmonitordark.R;

/**
 * 설정 화면
 * 
 * <p>
 * 로봇 설정 리스트 등을 제공한다.
 * </p>
 */

public class SettingActivity extends BaseActivity 
{
	// Constants
	private final static boolean DEBUG = Debug.USE_DEBUG;

	/**
	 * Bundle keys shared by onSaveInstanceState and initViews; there is no key for volume.
	 */
	private static final String RUNTIME_STATE_CONTROL_MODE = "setting.control_mode";
    private static final String RUNTIME_STATE_RUNNING = "setting.running";
    private static final String RUNTIME_STATE_DROP = "setting.drop";
    private static final String RUNTIME_STATE_SIMUL = "setting.simul";
    private static final String RUNTIME_STATE_DEFINITION = "setting.definition";
    private static final String RUNTIME_STATE_ROTATION = "setting.rotation";
    private static final String RUNTIME_STATE_VOLUME = "setting.volume";

	// Variables
    private int mControlMode;
    private boolean mRunning;
    private boolean mDrop;
    private boolean mSimul;
    private boolean mDefinition;
    /**
     * Rotation seek bar position, updated on every progress change.
     */
    private int mRotation;
    /**
     * Volume level, read from SettingItems on each creation rather than from saved state.
     */
    private int mVolLevel;
    private App mApp;
    /**
     * Bundle from onCreate, kept so initViews can prefer restored values; it is null on a fresh
     * start.
     */
    private Bundle mSavedState;

    /**
     * Its getters supply starting values when nothing was restored; only volume is written back to
     * it.
     */
    SettingItems mSettingItems;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        if ( DEBUG) Log.d(TAG, "onCreate()");

        setContentView(R.layout.activity_setting);

        mApp = App.getInstance();
        mSavedState = savedInstanceState;

        readPrefs();
        initViews();

        // System Back and the onBack button both set the result before finishing, because a result
        // set after finish does not reach the caller.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                setResultItems();
                finish();
            }
        });

	}

    /**
     * Only fetches SettingItems, and must run before initViews, which reads from it.
     */
    private void readPrefs()
    {
        mSettingItems = mApp.getSettingItems();
    }

	/**
	 * Activity 화면 구성
	 */
	private void initViews()
	{
        ImageView imv_Touch = (ImageView)findViewById(R.id.setting_touch_image);
        ImageView imv_Gyro = (ImageView)findViewById(R.id.setting_gyro_image);
        // Restored values take precedence over stored settings, so an unsaved edit survives a
        // rotation. A missing key reads as 0 or false.
        if (mSavedState != null) {
            mControlMode = mSavedState.getInt(RUNTIME_STATE_CONTROL_MODE);
        } else {
            mControlMode = mSettingItems.getControlMode();
        }
        // A mode other than TOUCH_MODE or GYRO_MODE leaves both icons as the layout drew them.
        if ( mControlMode == SettingItems.TOUCH_MODE ){
            imv_Touch.setImageResource(R.drawable.setting_icon_touchmode_focus);
            imv_Gyro.setImageResource(R.drawable.setting_icon_gyromode);

        } else if ( mControlMode == SettingItems.GYRO_MODE ){
            imv_Touch.setImageResource(R.drawable.setting_icon_touchmode);
            imv_Gyro.setImageResource(R.drawable.setting_icon_gyromode_focus);
        }

        ImageView imv_Run = (ImageView)findViewById(R.id.setting_image_running);
        if (mSavedState != null) {
            mRunning = mSavedState.getBoolean(RUNTIME_STATE_RUNNING);
        } else {
            mRunning = mSettingItems.isRunning();
        }
        if ( mRunning == true ){
            imv_Run.setImageResource(R.drawable.toggle_on);
        } else {
            imv_Run.setImageResource(R.drawable.toggle_off);
        }

        ImageView imv_Drop = (ImageView)findViewById(R.id.setting_image_drop);
        if (mSavedState != null) {
            mDrop = mSavedState.getBoolean(RUNTIME_STATE_DROP);
        } else {
            mDrop = mSettingItems.isDrop();
        }
        if ( mDrop == true ){
            imv_Drop.setImageResource(R.drawable.toggle_on);
        } else {
            imv_Drop.setImageResource(R.drawable.toggle_off);
        }

        ImageView imv_Simul = (ImageView)findViewById(R.id.setting_image_simul);
        if (mSavedState != null) {
            mSimul = mSavedState.getBoolean(RUNTIME_STATE_SIMUL);
        } else {
            mSimul = mSettingItems.isSimul();
        }
        if ( mSimul == true ){
            imv_Simul.setImageResource(R.drawable.toggle_on);
        } else {
            imv_Simul.setImageResource(R.drawable.toggle_off);
        }

        ImageView imv_Def = (ImageView)findViewById(R.id.setting_image_definition);
        if (mSavedState != null) {
            mDefinition = mSavedState.getBoolean(RUNTIME_STATE_DEFINITION);
        } else {
            mDefinition = mSettingItems.isDefinition();
        }
        if ( mDefinition == true ){
            imv_Def.setImageResource(R.drawable.toggle_on);
        } else {
            imv_Def.setImageResource(R.drawable.toggle_off);
        }

        SeekBar rotation_seekbar = (SeekBar)findViewById(R.id.rot_seekbar);
        if (mSavedState != null) {
            mRotation = mSavedState.getInt(RUNTIME_STATE_ROTATION);
        } else {
            mRotation = mSettingItems.getRotation();
        }
        rotation_seekbar.setProgress(mRotation);
        // Only records the value; the rotation leaves this screen with the result extras.
        rotation_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if( DEBUG ) Log.d(TAG, "Seekbar progress = "+progress);
                mRotation = progress;
            }
        });

        SeekBar volume_seekbar = (SeekBar)findViewById(R.id.vol_seekbar);
        mVolLevel = mSettingItems.getVolLevel();
        TextView tvVolMax = (TextView)findViewById(R.id.tvVol3);
        tvVolMax.setText(""+mSettingItems.getMaxVolLevel());
        Log.e(TAG, "mVolLevel : "+mVolLevel+" maxVolLevel : "+mSettingItems.getMaxVolLevel());
        // The maximum is set before the progress, so a level above the seek bar's default maximum
        // is not clamped.
        volume_seekbar.setMax(mSettingItems.getMaxVolLevel());
        volume_seekbar.setProgress(mVolLevel);
        // Volume is applied on release, not during the drag. onProgressChanged only records the
        // level, and onStopTrackingTouch stores and sends it; for example, releasing at 7 sends
        // [SET_VOL_LEVEL][7].
        volume_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if( DEBUG ) Log.d(TAG, "Seekbar onStopTrackingTouch() : mVolLevel="+mVolLevel);
                String scommand = "[SET_VOL_LEVEL]["+String.valueOf(mVolLevel)+"]";
                mSettingItems.setVolLevel(mVolLevel);
                App.getInstance().getControl().reqCommand(scommand);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if( DEBUG ) Log.d(TAG, "Seekbar progress = "+progress);
                mVolLevel = progress;
            }
        });

        // The separator is shown only in portrait; in other orientations it keeps its layout
        // visibility.
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT )
        {
            View sepLine = findViewById(R.id.separate_line);
            sepLine.setVisibility(View.VISIBLE);
        }
	}


	
	/**
	 * 이전버튼 - 이전 SubActivity 이동
	 */
	public void onBack (View v) 
	{
        // Same order as the Back callback: the result is set first, then the activity finishes.
        setResultItems();
		finish();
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
        if ( DEBUG )
        {
            Log.i(TAG, "onSaveInstanceState()");
        }

        // Saves every edited field except volume; initViews reads these back through mSavedState.
        outState.putInt(RUNTIME_STATE_CONTROL_MODE, mControlMode);
        outState.putBoolean(RUNTIME_STATE_RUNNING, mRunning);
        outState.putBoolean(RUNTIME_STATE_DROP, mDrop);
        outState.putBoolean(RUNTIME_STATE_SIMUL, mSimul);
        outState.putBoolean(RUNTIME_STATE_DEFINITION, mDefinition);
        outState.putInt(RUNTIME_STATE_ROTATION, mRotation);
    }

    /**
     * Packs each edited field except volume into the result under SettingItems key names, marked
     * RESULT_OK.
     */
    private void setResultItems()
    {
        Intent intent = new Intent();
        intent.putExtra(SettingItems.SETTING_PREFS_COTROL_MODE_ID, mControlMode);
        intent.putExtra(SettingItems.SETTING_PREFS_RUNNING_ID, mRunning);
        intent.putExtra(SettingItems.SETTING_PREFS_DROP_ID, mDrop);
        intent.putExtra(SettingItems.SETTING_PREFS_SIMUL_ID, mSimul);
        intent.putExtra(SettingItems.SETTING_PREFS_DEFINITION_ID, mDefinition);
        intent.putExtra(SettingItems.SETTING_PREFS_ROTATION_ID, mRotation);
        setResult(RESULT_OK, intent);
    }

	/**
	 * Does nothing if touch mode is already selected; otherwise it switches the mode and swaps the
	 * focus icons.
	 */
	public void onTouchModeClick(View v)
    {
        if( mControlMode != SettingItems.TOUCH_MODE ) {
            ImageView imv_Touch = (ImageView) findViewById(R.id.setting_touch_image);
            ImageView imv_Gyro = (ImageView) findViewById(R.id.setting_gyro_image);
            mControlMode = SettingItems.TOUCH_MODE;
            imv_Touch.setImageResource(R.drawable.setting_icon_touchmode_focus);
            imv_Gyro.setImageResource(R.drawable.setting_icon_gyromode);
        }
    }

    /**
     * Mirror of onTouchModeClick for gyro mode.
     */
    public void onGyroModeClick(View v)
    {
        if( mControlMode != SettingItems.GYRO_MODE ) {
            ImageView imv_Touch = (ImageView) findViewById(R.id.setting_touch_image);
            ImageView imv_Gyro = (ImageView) findViewById(R.id.setting_gyro_image);
            mControlMode = SettingItems.GYRO_MODE;
            imv_Touch.setImageResource(R.drawable.setting_icon_touchmode);
            imv_Gyro.setImageResource(R.drawable.setting_icon_gyromode_focus);
        }
    }

    /**
     * The clicked view must be the toggle ImageView, since its image is swapped directly. The
     * change stays in the field until the result is set.
     */
    public void onRunningClick(View v)
    {
        ImageView imv = (ImageView)v;
        if(mRunning == true){
            mRunning = false;
            imv.setImageResource(R.drawable.toggle_off);
        }
        else{
            mRunning = true;
            imv.setImageResource(R.drawable.toggle_on);
        }
    }

    /**
     * Same toggle pattern for the drop setting.
     */
    public void onDropClick(View v)
    {
        ImageView imv = (ImageView)v;
        if(mDrop == true){
            mDrop = false;
            imv.setImageResource(R.drawable.toggle_off);
        }
        else{
            mDrop = true;
            imv.setImageResource(R.drawable.toggle_on);
        }
    }

    /**
     * Same toggle pattern for the simul setting.
     */
    public void onSimulClick(View v)
    {
        ImageView imv = (ImageView)v;
        if(mSimul == true){
            mSimul = false;
            imv.setImageResource(R.drawable.toggle_off);
        }
        else{
            mSimul = true;
            imv.setImageResource(R.drawable.toggle_on);
        }
    }

    /**
     * Same toggle pattern for the definition setting.
     */
    public void onDefinitionClick(View v)
    {
        ImageView imv = (ImageView)v;
        if(mDefinition == true){
            mDefinition = false;
            imv.setImageResource(R.drawable.toggle_off);
        }
        else{
            mDefinition = true;
            imv.setImageResource(R.drawable.toggle_on);
        }
    }

}
