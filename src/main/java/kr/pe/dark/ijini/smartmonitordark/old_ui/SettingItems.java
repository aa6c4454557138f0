/*
 * Loads a fixed set of user settings from the "setting_prefs" shared preferences once, when the
 * object is built, and keeps them in fields that the getters return. Each setter for a stored
 * setting updates its field and writes the value back through one shared editor, committing at
 * once so a later instance reads the new value. The two volume levels live only in memory and
 * start at zero in every instance.
 */
package kr.pe.dark.ijini.smartmonitordark.old_ui;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingItems {
	public static final int TOUCH_MODE = 0;
	public static final int GYRO_MODE = 1;

	public static final int DEFAULT_CONTROL_MODE = TOUCH_MODE;
	public static final int DEFAULT_ROTATION = 2;

	private Context mContext;
	
	private SharedPreferences mPrefs;
	/**
	 * Created once in init and reused by every setter; since each setter commits right away, each
	 * commit carries only the key that setter just put.
	 */
	private SharedPreferences.Editor mEditor;

	private int mControlMode;
	private boolean mRunning;
	private boolean mDrop;
	private boolean mSimul;
	private boolean mDefinition;
	private int mRotation;
	/**
	 * Neither volume level is read from or written to preferences, so both are 0 until their
	 * setters are called.
	 */
	private int mVolLevel;
	private int mMaxVolLevel;

	/**
	 * Keys are the file name plus a suffix, for example "setting_prefs.rotation".
	 */
	public static final String SETTING_PREFERENCES = "setting_prefs";
	public static final String SETTING_PREFS_COTROL_MODE_ID = SETTING_PREFERENCES+".control_mode";
	public static final String SETTING_PREFS_RUNNING_ID = SETTING_PREFERENCES+".running";
	public static final String SETTING_PREFS_DROP_ID = SETTING_PREFERENCES+".drop";
	public static final String SETTING_PREFS_SIMUL_ID = SETTING_PREFERENCES+".simul";
	public static final String SETTING_PREFS_DEFINITION_ID = SETTING_PREFERENCES+".definition";
	public static final String SETTING_PREFS_ROTATION_ID = SETTING_PREFERENCES+".rotation";

	public SettingItems(Context context) {
		mContext = context;
		init();
	}
	
	private void init() {
		// Mode 0 is Context.MODE_PRIVATE.
		mPrefs = mContext.getSharedPreferences(SETTING_PREFERENCES, 0);
		mEditor = mPrefs.edit();
		
		mControlMode = mPrefs.getInt(SETTING_PREFS_COTROL_MODE_ID, DEFAULT_CONTROL_MODE);
		// Keys that are absent fall back to defaults: true for all four booleans, TOUCH_MODE (0)
		// for the control mode and DEFAULT_ROTATION (2) for rotation.
		mRunning = mPrefs.getBoolean(SETTING_PREFS_RUNNING_ID, true);
		mDrop =  mPrefs.getBoolean(SETTING_PREFS_DROP_ID, true);
		mSimul =  mPrefs.getBoolean(SETTING_PREFS_SIMUL_ID, true);
		mDefinition =  mPrefs.getBoolean(SETTING_PREFS_DEFINITION_ID, true);
		mRotation = mPrefs.getInt(SETTING_PREFS_ROTATION_ID, DEFAULT_ROTATION);
	}

	public int getControlMode() {
		return mControlMode;
	}

	/**
	 * Any int is stored as given; nothing limits it to TOUCH_MODE or GYRO_MODE.
	 */
	public void setControlMode(int mControlMode) {
		this.mControlMode = mControlMode;
		mEditor.putInt(SETTING_PREFS_COTROL_MODE_ID, mControlMode);
		// commit writes to storage on the calling thread, and its boolean result is ignored.
		mEditor.commit();
	}
	
	public boolean isRunning() {
		return mRunning;
	}
	
	public void setRunning(boolean running) {
		this.mRunning = running;
		mEditor.putBoolean(SETTING_PREFS_RUNNING_ID, running);
		mEditor.commit();
	}

	public boolean isDrop() {
		return mDrop;
	}

	public void setDrop(boolean drop) {
		this.mDrop = drop;
		mEditor.putBoolean(SETTING_PREFS_DROP_ID, drop);
		mEditor.commit();
	}

	public boolean isSimul() {
		return mSimul;
	}

	public void setSimul(boolean simul) {
		this.mSimul = simul;
		mEditor.putBoolean(SETTING_PREFS_SIMUL_ID, simul);
		mEditor.commit();
	}

	public boolean isDefinition() {
		return mDefinition;
	}

	public void setDefinition(boolean definition) {
		this.mDefinition = definition;
		mEditor.putBoolean(SETTING_PREFS_DEFINITION_ID, definition);
		mEditor.commit();
	}

	public int getRotation() {
		return mRotation;
	}

	public void setRotation(int rotation) {
		this.mRotation = rotation;
		mEditor.putInt(SETTING_PREFS_ROTATION_ID, rotation);
		mEditor.commit();
	}
	
	public int getVolLevel() {
		return mVolLevel;
	}

	public void setVolLevel(int mVolLevel) {
		this.mVolLevel = mVolLevel;
	}

	public int getMaxVolLevel() {
		return mMaxVolLevel;
	}

	public void setMaxVolLevel(int mMaxVolLevel) {
		this.mMaxVolLevel = mMaxVolLevel;
	}

}
