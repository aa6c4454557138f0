/*
 * Sends movement commands to the robot (to a saved place, the cradle or an IoT device) and mirrors
 * their progress on the monitoring screen. Commands go out through the IopControl from App, and
 * results come back through the LocationListener callbacks. Those callbacks update mLocationState,
 * mMoving and the display strings, then call updateLocationMoving to switch the screen's bars.
 * mMoving gates new moves: start methods do nothing while it is set, and only success responses in
 * onResponse clear it. reqKeepSettingJoint(false) is sent when a move starts and true when it
 * ends. setMonitoring must be called before screen updates happen, and several methods require
 * that screen to be set.
 */
package kr.pe.dark.ijini.smartmonitordark.darsapi;

import android.app.Dialog;
import android.util.Log;

import global.ipl.daris.t1.iplcomponent.component.IplMessageDialog;

import java.util.ArrayList;
import java.util.Vector;

import kr.pe.dark.ijini.smartmonitordark.App;
import kr.pe.dark.ijini.smartmonitordark.Debug;
import kr.pe.dark.ijini.smartmonitordark.R;
import kr.pe.dark.ijini.smartmonitordark.old_ui.MonitoringActivity;

public class LocationManager implements LocationListener
{
	private static String TAG = "LocationManager";
	private static final boolean DEBUG = Debug.USE_DEBUG;
	
	/**
	 * Progress stages of a location request or move, stored in mLocationState by init and the
	 * listener callbacks.
	 */
	private static final int LOCATION_STATE_NONE = 0;
	private static final int LOCATION_STATE_RECEIVING = 1;
	private static final int LOCATION_STATE_RECEIVED  = 2;
	private static final int LOCATION_STATE_MOVING = 3;
	private static final int LOCATION_STATE_STOP = 4;

	/**
	 * Screen being driven; null until setMonitoring is called, and the UI helpers then skip their
	 * work.
	 */
	private MonitoringActivity mMonitering;
	private LocationController mLocation;
	/**
	 * Slider entries; a slider position is not the robot's place index, which comes from each
	 * item's getIndex.
	 */
	private Vector<LocationItem> mLocationList;
	
	// Result
	private boolean mDrop;
	/**
	 * Only meaningful while mDrop is true; otherwise it keeps whatever value the last detected
	 * drop left.
	 */
	private boolean mIsDropFront;
	private String mDropInfoText;
	private String mSpeedText;
	private String mLocationText;
	private boolean mMoving;
	private boolean mMovingIoT;

	// Location Response Message
	private String CONST_GET_READY = "GET_RADY";
	/**
	 * Messages from the controller, matched with equals in onReady and onResponse.
	 */
	private String CONST_GET_LOCATION = "GET_LOCATION";
	private String CONST_GET_FAIL = "GET_FAIL";
	private String CONST_GO_SUCCESS = "GO_SUCCESS";
	private String CONST_GOHOME_ING = "GOHOME_ING";
	private String CONST_GOHOME_SUCCESS = "GOHOME_SUCCESS";
	private String CONST_STOP_SUCCESS = "STOP_SUCCESS";

	private IopControl mIop = null;
	private int mLocationState = LOCATION_STATE_NONE;

	// IoT Moving
	private ArrayList<IotDeviceItem> mIotDeviceList = new ArrayList<IotDeviceItem>();
	/**
	 * Becomes true once the unknown-location dialog has been shown, which blocks repeats until
	 * disableLocationKnown or a non-YES click clears it.
	 */
	private boolean mLocationKnown = false;
	private IplMessageDialog mLocationUnknownDialog;
	private boolean mInitPos = false;
	
	/**
	 * While true, showLocationUnknownDialog does nothing.
	 */
	private boolean mCradleState = false;
	private boolean mAutoCharging = false;
	
	// docking dialog
    private Dialog chargingDialog = null;
	
	public LocationManager()
	{
		// mIop must be assigned before init, because init calls mIop.reqKeepSettingJoint.
		mIop = App.getInstance().getControl();
		init();
	}
	
	private void init()
	{
		mLocation = getLocation();

		// Registers this object for callbacks; every new LocationManager registers itself again on
		// the shared controller.
		mLocation.addLocationListener(this);
		mLocationList = new Vector<LocationItem>();
		mLocationState = LOCATION_STATE_NONE;
		mMoving = false;
		mMovingIoT = false;
		// True while idle; onSelectedPlace and startIotMoving send false for the length of a move.
		mIop.reqKeepSettingJoint(true);
		mLocation.setLocationMessage(LOCATION_STATE_NONE, CONST_GET_READY);
		// Location known
		mLocationKnown = false;
		mInitPos = false;
		
		mCradleState = false;
		mAutoCharging = false;
	}
	
	// Monitering
	public void setMonitoring(MonitoringActivity monitering)
	{
		mMonitering = monitering;
	}
	
	public boolean getDrop()
	{
		return mDrop;
	}

	public String getDropText()
	{
		return mDropInfoText;
	}
	
	public boolean isDropFront()
	{
		return mIsDropFront;
	}
	
	public String getSpeedText()
	{
		return mSpeedText;	
	}
	
	public String getPlaceText()
	{
		return mLocationText;
	}

	public boolean getMoving()
	{
		return mMoving;
	}
	
	public boolean getMovingIoT()
	{
		return mMovingIoT;
	}

	// Location
	public LocationController getLocation()
	{
		return App.getInstance().getControl().getLocation();
	}
	
	public Vector<LocationItem> getLocationList()
	{
		return mLocationList;
	}
	
	public void setLocationList(Vector<LocationItem> list)
	{
		mLocationList	= list;
	}

	/**
	 * Ignored while a move is running; onSelectedPlace sets mMoving, so a second tap cannot queue
	 * another move.
	 */
	public void startLocationMoving(int which)
	{
		if(mMoving == false)
		{
			onSelectedPlace(which);
			// UI
			showLocationMoving();
		}
	}
	
	/**
	 * Sends the stop only while moving; mMoving stays true until the STOP_SUCCESS response clears
	 * it.
	 */
	public void stopLocationMoving()
	{
		if(mMoving)
		{
			hideLocationMoving();
			// 이동중단 메시지 보내기
			mIop.sendCommand("SMARTMONITOR[__]NOTIFIERCAST[__]NOTIFIERSTOPPOS[__]24002[__]3[__]MOVESTOP[__]0[__]0[__]0[__]0[__]GOTOPOS MOVESTOP");
		}
	}
	
	public void showLocationMoving()
	{
		if(mMonitering != null)
		{
			mMonitering.hideMenuBar();
			mMonitering.showRunningBar();
			mMonitering.hideSimulBar();
			mMonitering.showLocationInfoView();
		}
	}
	
	public void hideLocationMoving()
	{
		if(mMonitering != null)
		{
			mMonitering.showMenuBar();
			mMonitering.hideRunningBar();
			mMonitering.showSimulBar();
			mMonitering.hideLocationInfoView();
		}
	}
	
	/**
	 * Picks the layout from mMoving. The idle branch also refreshes the drawer and reports
	 * completion, so GOHOME_ING, which leaves mMoving as it was, only reaches that branch if no
	 * move was running.
	 */
	public void updateLocationMoving()
	{
		if(mMonitering != null)
		{
			if(mMoving)
			{
				mMonitering.hideMenuBar();
				mMonitering.showRunningBar();
				mMonitering.hideSimulBar();
				mMonitering.showLocationInfoView();
			}
			else
			{
				mMonitering.showMenuBar();
				mMonitering.hideRunningBar();
				mMonitering.showSimulBar();
				mMonitering.hideLocationInfoView();
				mMonitering.updateDrawerLocation(false);
				mMonitering.onLocationCompleted();
			}
		}
	}
	
	/**
	 * Turns a slider position into a robot index. For example, if which=2 and that item's
	 * getIndex() is 5, the command ends in "GOTOPOS SMART 5". An index of 0 or less sends the
	 * cradle command instead. A null item falls back to which itself, and a position outside the
	 * list throws from Vector.get.
	 */
	public void onSelectedPlace(final int which)
	{
		// Slider List index
		int index = which;
		LocationItem item = mLocationList.get(which);
		if(item != null)
		{
			if(DEBUG) Log.d(TAG, "onSelectedPlace() : which=" + item.getPlace() + " index : " + item.getIndex());
			index = item.getIndex();
		}
		
		// The current time in milliseconds is passed as the command's source id.
		long sourceId = System.currentTimeMillis();
		String sCommand;
		// Position index, otherwise go to the cradle
		if(index > 0)
		{
			sCommand = "NOTIFIERCAST[__]NOTIFIERGOPOS[__]24002[__]3[__]MOVE[__]0[__]0[__]0[__]0[__]GOTOPOS SMART " + index;
		}
		else
		{
			sCommand = "NOTIFIERCAST[__]NOTIFIERGOHOME[__]24001[__]3[__] [__]0[__]0[__]0[__]0[__]GOTOCRADLE 0 0";
		}
		mIop.sendCommand(false, sCommand, sourceId, false, false);
		mMoving = true;
		mIop.reqKeepSettingJoint(false);
	}
	
	/**
	 * Sends the same cradle command as onSelectedPlace but leaves mMoving and the UI unchanged.
	 */
	public void gotoCradleOnExit()
	{
		long sourceId = System.currentTimeMillis();
		String sCommand = "NOTIFIERCAST[__]NOTIFIERGOHOME[__]24001[__]3[__] [__]0[__]0[__]0[__]0[__]GOTOCRADLE 0 0";
		mIop.sendCommand(false, sCommand, sourceId, false, false);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////	
	// LocationListener
	
	@Override
	public void onReady(String message)
	{
		if(DEBUG) Log.d(TAG, "onReady() : message=" + message);
		// READY
		if(message.equals(CONST_GET_READY))
		{
			mLocationState = LOCATION_STATE_RECEIVING;
		}
	}

	@Override
	public void onMoveComplete(String message)
	{
		if(DEBUG) Log.d(TAG, "onMoveComplete() : message=" + message);
	}
	
	/**
	 * Each branch matches one controller message. The three success branches clear mMoving and
	 * restore the joint setting before updateLocationMoving, so the screen drops back to its idle
	 * layout.
	 */
	@Override
	public void onResponse(String message)
	{
		if(DEBUG) Log.d(TAG, "onResponse() : message=" + message);
		////////////////////////////////////
		// Location
		if(message.equals(CONST_GET_LOCATION)) // Location received
		{
			mLocationState = LOCATION_STATE_RECEIVED;
		}
		else if(message.equals(CONST_GET_FAIL)) // Location Fail
		{
			mLocationState = LOCATION_STATE_NONE;
		}
		else if(message.equals(CONST_GO_SUCCESS)) // Move Success
		{
			mLocationState = LOCATION_STATE_STOP;
			mMoving = false;
			mIop.reqKeepSettingJoint(true);
			// 이동 완료창 종료
			updateLocationMoving();
		}
		else if(message.equals(CONST_GOHOME_ING)) // Moving to cradle
		{
			// mMoving is not cleared here; the move continues until GOHOME_SUCCESS.
			mLocationState = LOCATION_STATE_MOVING;
			updateLocationMoving();
		}
		else if(message.equals(CONST_GOHOME_SUCCESS)) // Cradle Success
		{
			mLocationState = LOCATION_STATE_STOP;
			mMoving = false;
			mIop.reqKeepSettingJoint(true);
			// 이동 완료창 종료
			updateLocationMoving();

			// First station name
			if(mLocationList != null && mLocationList.size() > 0)
			{
				LocationItem item = mLocationList.get(0);
				String station = "";
				if(item != null) station = item.getPlace();
				mLocation.setLastLocation(station);
			}
			else
			{
				String station = App.getInstance().getResources().getString(R.string.station);
				mLocation.setLastLocation(station);
			}
		}
		else if(message.equals(CONST_STOP_SUCCESS)) // Stop Success
		{
			// A stopped move is recorded as RECEIVED rather than STOP.
			mLocationState = LOCATION_STATE_RECEIVED;
			mMoving = false;
			mIop.reqKeepSettingJoint(true);
			// 이동 완료창 종료
			updateLocationMoving();
		}
	}
	
	@Override
	public void onChangePlace(String message)
	{
		if(DEBUG) Log.d(TAG, "onChangePlace() : place=" + message);
		String place;
		// Splits on single whitespace characters. "X Y" gives "Y", and a single word such as "X"
		// is kept whole. With two spaces, as in "X  Y", value[1] is empty, so the place text
		// becomes "".
		String []value = message.split("\\s");

		if(value.length >= 2) // Station Name
		{
			place = value[1];
		}
		else // Cradle
		{
			place = value[0];
		}
		
		mLocationText = place;
		if(mMonitering != null) mMonitering.setRunningLocationText(place);
	}
	
	@Override
	public void onChangeSpeed(int speed)
	{
		if(DEBUG) Log.d(TAG, "onChangeSpeed() : speed=" + speed);
		// For example, 25 becomes "25cm/s".
		mSpeedText = String.valueOf(speed) + "cm/s";
		if(mMonitering != null) mMonitering.setRunningSpeedText(mSpeedText);
	}
	
	@Override
	public void onDrop(boolean left, boolean right, boolean rear, boolean bumper)
	{
		if(DEBUG) Log.d(TAG, "onDrop() : left=" + left + ", right=" + right + ", rear=" + rear + ", bumper=" + bumper);
		// mDrop is cleared first, so each early return below reports no drop. mIsDropFront and
		// mDropInfoText keep their previous values in that case.
		mDrop = false;
		if(mMonitering == null) return;
		if(mMonitering != null && mMonitering.mSettingItems == null) return;
		if(mMonitering != null && mMonitering.mSettingItems.isDrop() == false) return;

		if(mMonitering != null)
		{
			String text = "";
			// Front sensors win: left plus rear together still reports a front drop. With no
			// sensor set, the text becomes "".
			if(left || right || bumper)
			{
				mDrop = true;
				text = mMonitering.getResources().getString(R.string.drop_front);
				mIsDropFront = true;
			}
			else if(rear)
			{
				mDrop = true;
				text = mMonitering.getResources().getString(R.string.drop_back);
				mIsDropFront = false;
			}
			else
			{
				mDrop = false;
			}
			
			mDropInfoText = text;
		}
	}
	
	@Override
	public void onH264OnOff(boolean on)
	{
		if(DEBUG) Log.d(TAG, "onH264OnOff() : on=" + on);
	}

	/**
	 * Turns drop sensing on or off to match the screen's setting; both mMonitering and its
	 * mSettingItems must be non-null.
	 */
	public void sendCurrentDrop()
	{
		if(mMonitering.mSettingItems.isDrop())
		{
			// command
			mIop.sendCommand("SMARTMONITOR[__]DROP[__]POWER[__]ON");
		}
		else
		{
			// command
			mIop.sendCommand("SMARTMONITOR[__]DROP[__]POWER[__]OFF");
		}
	}

	// Entries are separated by '|', fields by ':'; the device name is the part before '_'
	public void makeIotDeviceList(String message)
	{
		// A null message leaves the old list in place. Otherwise the list is rebuilt from scratch;
		// for example, "3:ab_x|4:cd" gives index "3" with name "ab" and index "4" with name "cd".
		// An entry without ':' throws ArrayIndexOutOfBoundsException.
		if(message != null && mIotDeviceList != null)
		{
			mIotDeviceList.clear();
			String [] strList = message.split("\\|");
			String [] strInfo;
			IotDeviceItem iotItem;
			for(int i=0; i<strList.length; i++)
			{
				strInfo = strList[i].split(":");
				iotItem = new IotDeviceItem();
				iotItem.setIndex(strInfo[0]);
				String [] strDiv = strInfo[1].split("\\_");
				iotItem.setDeviceName(strDiv[0]);
				mIotDeviceList.add(iotItem);
			}
		}
	}
	
	public ArrayList<IotDeviceItem> getIotDeviceList()
	{
		return mIotDeviceList;
	}
	
	/**
	 * Sets both flags. Only setIoTComplete clears mMovingIoT, while mMoving is cleared by the
	 * responses in onResponse.
	 */
	public void startIotMoving(int which)
	{
		if(mMoving == false)
		{
			IotDeviceItem iotItem = mIotDeviceList.get(which);
			
			// command
			mIop.reqCommand("RUN_IOT", iotItem.getIndex());
			// UI
			showLocationMoving();
			mMoving = true;
			mMovingIoT = true;
			mIop.reqKeepSettingJoint(false);
		}
	}

	/**
	 * After the IoT stop request, stopLocationMoving sends the move-stop command and restores the
	 * menu bar, but only if mMoving is still set.
	 */
	public void stopIotMoving()
	{
		mIop.reqCommand("[STOP_IOT]");
		// UI
		stopLocationMoving();
		
	}

    /***********************************************************
     * 도킹에러 다이얼로그 표시
     ***********************************************************/
	IplMessageDialog.OnDialogListener mDokingErrorDialogListener = new IplMessageDialog.OnDialogListener()
	{
		// Only YES (the right button) hands off to the screen's docking error handling; other
		// buttons do nothing here.
		@Override
        public void onButtonClick(int clickedButton)
        {
            if(DEBUG) Log.d(TAG, "onButtonClick() button : " + clickedButton);
            switch(clickedButton)
            {
	            case IplMessageDialog.RIGHT_BUTTON_CLICK:
	            	// 도킹어러 처리
	            	mMonitering.onDockingError();
	            	break;
            }
        }
	};
	/**
	 * The dialog cannot be cancelled by touch or back, so the user must pick a button. The
	 * listener is attached right after show.
	 */
	public void showDockingErrorDialog()
	{
		IplMessageDialog dialog = new IplMessageDialog(mMonitering);
		dialog.setMessage(R.string.dialog_docking_error_message);
		dialog.setButtonType(IplMessageDialog.LEFT_BUTTON_NO, IplMessageDialog.RIGHT_BUTTON_YES);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		dialog.setDialogListener(mDokingErrorDialogListener);
	}

    /***********************************************************
     * Location 알수없음 다이얼로그 표시
     ***********************************************************/
	IplMessageDialog.OnDialogListener mLocationUnknownDialogListener = new IplMessageDialog.OnDialogListener()
	{
		@Override
        public void onButtonClick(int clickedButton)
        {
            if(DEBUG) Log.d(TAG, "onButtonClick() button : " + clickedButton);
            switch(clickedButton)
            {
	            // YES leaves mLocationKnown true so the dialog stays suppressed; any other button
	            // clears it so the dialog can appear again.
	            case IplMessageDialog.RIGHT_BUTTON_CLICK:
	            	// Location 접근불가 처리
	            	mMonitering.onLocationUnknown();
	            	break;
	            	
	            default:
	            	mLocationKnown = false;
	            	break;
            }
        }
	};
	
	/**
	 * Does nothing if the dialog was never created or is already hidden.
	 */
	public void dismissLocationUnknownDialog()
	{
		if(mLocationUnknownDialog != null && mLocationUnknownDialog.isShowing())
		{
			mLocationUnknownDialog.dismiss();
		}
	}
	
	/**
	 * Shows at most once until the flag is cleared, and never at the cradle or without a screen.
	 * Writing "UNKNOWN" as the last location is what makes isLocationKnown return false.
	 */
	public void showLocationUnknownDialog()
	{
		if(mLocationKnown == false)
		{
			if( mMonitering != null && mCradleState == false )
			{
				mLocationUnknownDialog = new IplMessageDialog(mMonitering);
				mLocationUnknownDialog.setMessage(R.string.dialog_unknown_location_message);
				mLocationUnknownDialog.setButtonType(IplMessageDialog.LEFT_BUTTON_NO, IplMessageDialog.RIGHT_BUTTON_YES);
				mLocationUnknownDialog.setCanceledOnTouchOutside(false);
				mLocationUnknownDialog.setCancelable(false);
				mLocationUnknownDialog.show();
				mLocationUnknownDialog.setDialogListener(mLocationUnknownDialogListener);
				mLocationKnown = true;
				mLocation.setLastLocation("UNKNOWN");
			}
		}
	}

	public void disableLocationKnown()
	{
		mLocationKnown = false;
	}
	
	/**
	 * Reads the controller's last location rather than mLocationKnown; it returns false only for
	 * the exact string "UNKNOWN".
	 */
	public boolean isLocationKnown()
	{
		Log.d(TAG, "isLocationKnown mLocation : " + mLocation.getLastLocation());
		
		if(mLocation.getLastLocation().equals("UNKNOWN"))
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	public void locationUnknown()
	{
		mMonitering.onLocationUnknown();
	}
	
	/**
	 * Does nothing when the list is empty; a null first entry would throw here.
	 */
	public void setLastLocationToStation()
	{
		if(getLocationList().size() > 0)
		{
			mLocation.setLastLocation(getLocationList().get(0).getPlace());
		}
	}
	
	public boolean isInitPos()
	{
		Log.d(TAG, "isInitPos isInitPos : " + mInitPos);
		return mInitPos;
	}
	
	public void setInitPos(boolean initPos)
	{
		mInitPos = initPos;
	}
	
	public void setCradleState(boolean cradle)
	{
		mCradleState = cradle;
	}
	
	public boolean isCradleState()
	{
		return mCradleState;
	}
	
	public void setAutoChargingState( boolean auto )
	{
		mAutoCharging = auto;
	}
	
	public boolean isAutoChargingState()
	{
		return mAutoCharging;
	}
	
	/**
	 * Ends IoT mode only. mMoving is not touched here and is cleared through onResponse.
	 */
	public void setIoTComplete()
	{
		mMovingIoT = false;
		mIop.reqKeepSettingJoint(true);
		// IoT Mode해제 
		mMonitering.updateDrawerIoT();
	}
}
