package ipl.darsapi;

import android.os.Handler;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 로봇과 접속이 끊어질 때에 응답을 하기 위한 핑 타이머 입니다.
 * 주기적으로 로봇으로 핑 메시지를 송신하여 로봇의 살아 있음(접속이 유지 되었음)을 확인 합니다.
 */
public class PingTimer {
	private static final String TAG = "PingTimer";
	private static final boolean DEBUG = true;
	private static final int MAX_PING_COUNT = 3;	// 3*(응답시간:NORMAL_MODE)
	private static final String CMD_PING ="[SRT][SEND][PING][EOP]";
	
	public static final int NORMAL_MODE = 0;
	public static final int NETWORK_MODE = 1;
	
	private int mMode = 0;
	
	private int INTEVAL_NORMAL_MODE = 7000;
	private int INTEVAL_NETWORK_MODE = 15000;
	private int TASK_UPDATE_INTEVAL = INTEVAL_NORMAL_MODE;	// 응답 시간

	private Timer mPingHandler;
	
	private OnPingListener mListener;
	private PingTask mPingTask;
	
	/**
	 * The Handler binds to the Looper of the thread creating the task, so startPing must run on a
	 * Looper thread. Pings are sent and counted there.
	 */
	class PingTask extends TimerTask{
		private final Handler mHandler = new Handler();
		private int mUpdatePingCount = 0;
		
		public void run(){
			synchronized(this){
				mHandler.post(new Runnable() {
					public void run() {
						Iop.sendCommand(CMD_PING);

						// The count reaches MAX_PING_COUNT on the third unanswered ping. That is
						// about 14.1 s after start in NORMAL_MODE (100 ms + 2 × 7000 ms) and 30.1
						// s in NETWORK_MODE.
						updatePingCount();
						if(DEBUG)Log.d(TAG,"PingTask : mUpdatePingCount = " + mUpdatePingCount);
						
						// 응답 없음
						if(mUpdatePingCount >= MAX_PING_COUNT){
							// Without a listener nothing is reported and pinging goes on.
							if(mListener != null){
								mListener.onTimeout();
								stopPing();
							}
						}
					}
				});
			}
		}

		public void updatePingCount(){
			mUpdatePingCount++;
		}
		
		public void resetPingCount(){
			mUpdatePingCount = 0;
		}
	}
	
	/**
	 * 타이머 리스너
	 */
	public static interface OnPingListener{
		/** 타임 아웃 */
		public void onTimeout();
	}
	
	/**
	 * 핑 타이머 시작
	 * @param networkMode - 모드 (NORMAL_MODE 또는 NETWORK_MODE)
	 * 
	 */
	public void startPing(int networkMode){
		mMode = networkMode;
		setInterval();
		
		// If the timer is already running, only the count is reset. A changed mode does not alter
		// the existing schedule.
		if(mPingHandler == null){
			mPingHandler = new Timer();
			// A cancelled TimerTask cannot be scheduled again, which is why stopPing() drops it so
			// that a fresh one is made here.
			if(mPingTask == null){
				mPingTask = new PingTask();
			}
			mPingHandler.schedule(mPingTask,100, TASK_UPDATE_INTEVAL);
			
		}
		// 카운트 초기화
		if(mPingTask != null){
			mPingTask.resetPingCount();
		}
	}
		
	public void stopPing(){
		if(mPingTask != null){
			mPingTask.cancel();
			mPingTask = null;
		}
		if(mPingHandler != null){
			mPingHandler.cancel();
			mPingHandler = null;
		}
	}
	
	/**
	 * 핑 타이머 인터벌 설정
	 */
	private void setInterval(){
		if(mMode == NETWORK_MODE){
			TASK_UPDATE_INTEVAL = INTEVAL_NETWORK_MODE;
		}
		else{
			TASK_UPDATE_INTEVAL = INTEVAL_NORMAL_MODE;
		}
	}
	
	/**
	 *  핑 응답 인경우 카운트 초기화
	 *  
	 */
	public void resetPingCount(){
		if(mPingTask != null){
			mPingTask.resetPingCount();
		}
	}
	
	/**
	 * 핑 리스너 등록
	 * @param listener
	 *  
	 */
	public void setPingListener(OnPingListener listener){
		mListener = listener;
	}

}
