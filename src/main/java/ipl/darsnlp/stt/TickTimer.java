/*
 * Repeating timer that calls its OnTimerListener once per given interval, on the thread that
 * called startTimer.
 */
package ipl.darsnlp.stt;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class TickTimer {

	private static final String TAG = "TickTimer";
	private static final boolean DEBUG = true;
	private int TASK_UPDATE_INTEVAL = 1000 * 5; // 5s

	private Timer mHandler;
	private TickTask mTask;
	private OnTimerListener mListener;

	public void startTimer(int timeout) {

		TASK_UPDATE_INTEVAL = timeout;
		// Schedules only when no Timer exists, so a call while running only stores the new
		// interval without rescheduling; the first tick comes one interval after scheduling.
		if (null == mHandler) {
			mHandler = new Timer();
			if (null == mTask) {
				mTask = new TickTask();
			}
			mHandler.schedule(mTask, TASK_UPDATE_INTEVAL, TASK_UPDATE_INTEVAL);
		}
	}

	public void stopTimer() {

		// Both are dropped because a cancelled Timer or TimerTask cannot be scheduled again, and
		// the next startTimer builds new ones.
		if (null != mTask) {
			mTask.cancel();
			mTask = null;
		}
		if (null != mHandler) {
			mHandler.cancel();
			mHandler = null;
		}
	}

	class TickTask extends TimerTask {
		/**
		 * Created with the task inside startTimer, so onTick is posted to that thread's Looper
		 * rather than run on the Timer thread.
		 */
		private final Handler mHandler = new Handler();

		@Override
		public void run() {
			synchronized (this) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (null != mListener) {

							mListener.onTick();

						}
					}

				});
			}

		}
	}

	public interface OnTimerListener {
		void onTick();

	}

	public void setTimerListener(OnTimerListener listener) {
		mListener = listener;
	}

}
