package kr.pe.dark.ijini.smartmonitordark;

import android.app.Application;

import ipl.darsapi.Iop;
import kr.pe.dark.ijini.smartmonitordark.darsapi.IopControl;
import kr.pe.dark.ijini.smartmonitordark.darsapi.LocationManager;
import kr.pe.dark.ijini.smartmonitordark.darsapi.MediaManager;
import kr.pe.dark.ijini.smartmonitordark.darsapi.MonitoringManager;
import kr.pe.dark.ijini.smartmonitordark.data.LoggedInUser;
import kr.pe.dark.ijini.smartmonitordark.old_ui.SettingItems;

/**
 * The process singleton: holds the one IopControl and the managers that share it, the settings,
 * the chosen robot and the logged-in user across activities.
 */
public class App extends Application {
    private static App mInstance;

    /** The robot chosen to connect to; null until one is picked. */
    public Iop.ReliableLinkInfo m_TargetInfo = null;

    private IopControl mControl;
    private MonitoringManager mMonitoringManager;
    private LocationManager mLocationManager;
    private MediaManager mMediaManager;
    private SettingItems mSettingItems;
    private boolean mCharging = false;
    private LoggedInUser mLoggedInUser = null;

    public static App getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // The managers read getControl() in their constructors, and IopControl's handlers use the
        // managers, so the order is fixed.
        mControl = new IopControl();
        mMonitoringManager = new MonitoringManager();
        mMediaManager = new MediaManager();
        mLocationManager = new LocationManager();
        mControl.setManager();
        mSettingItems = new SettingItems(this);
    }

    public IopControl getControl() {
        return mControl;
    }

    public MonitoringManager getMonitoringManager() {
        return mMonitoringManager;
    }

    public LocationManager getLocationManager() {
        return mLocationManager;
    }

    public MediaManager getMediaManager() {
        return mMediaManager;
    }

    public SettingItems getSettingItems() {
        return mSettingItems;
    }

    public void setSettingItems(SettingItems settingItems) {
        mSettingItems = settingItems;
    }

    public boolean isCharging() {
        return mCharging;
    }

    public void setCharging(boolean charging) {
        mCharging = charging;
    }

    public LoggedInUser getLoggedInUser() {
        return mLoggedInUser;
    }

    public void setLoggedInUser(LoggedInUser user) {
        mLoggedInUser = user;
    }
}
