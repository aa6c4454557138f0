/*
 * Wraps a ProgressDialog that is indeterminate and not cancelable, with a Timer that ends it after
 * a timeout. The static show methods build the dialog and start the timer together. When the timer
 * fires, TickTask posts to a Handler so that onTimeOut and dismiss run on the thread that created
 * the task. dismiss closes the dialog and cancels the timer and listener, so a timeout already
 * posted after that finds no listener.
 */
package kr.pe.dark.ijini.smartmonitordark.old_ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class TimeOutProgressDialog {
	@SuppressWarnings("unused")
	private static final String TAG = TimeOutProgressDialog.class.getSimpleName();
	
	public interface OnTimeOutListener{
		public void onTimeOut();
	}
	
	private ProgressDialog progressDialog;
	private Timer mTimer = null;
	private TickTask mTask = null;
	private OnTimeOutListener mTimeOutListener = null;
	@SuppressWarnings("unused")
	private Context context;
	/**
	 * Timeout in milliseconds used when a show overload gets no timeout.
	 */
	private static final int MAX_TIMEOUT = 10000;
	
	
	private TimeOutProgressDialog(Context context, String title, String message, boolean indeterminate, boolean cancelable, int timeout, OnTimeOutListener listener){
		this.context = context;
		progressDialog = ProgressDialog.show(context, title, message, indeterminate, cancelable);
		startTimeOut(timeout, listener);
	}
	
	private TimeOutProgressDialog(Context context, String title, String message, boolean indeterminate, boolean cancelable, OnTimeOutListener listener){
		this.context = context;
		progressDialog = ProgressDialog.show(context, title, message, indeterminate, cancelable);
		startTimeOut(listener);
	}
	
	public boolean isShowing(){
		return (progressDialog != null) ? progressDialog.isShowing() : false;
	}
	
	public void dismiss(){
		if(progressDialog != null){
			progressDialog.dismiss();
			// Clearing the reference makes repeated dismiss calls, from the caller and from the
			// timeout, do nothing extra.
			progressDialog = null;
		}
		
		cancelTimeOut();
		
	}

	public static TimeOutProgressDialog show(Context context, int titleID, int messageID, OnTimeOutListener listener) {
		return show(context, context.getResources().getString(titleID), context.getResources().getString(messageID), listener);
	}

	public static TimeOutProgressDialog show(Context context, int titleID, int messageID, int timeout, OnTimeOutListener listener) {
		return show(context, context.getResources().getString(titleID), context.getResources().getString(messageID), timeout, listener);
	}

	public static TimeOutProgressDialog show(Context context, String title, String message, OnTimeOutListener listener) {
		return new TimeOutProgressDialog(context, title, message, true, false, listener);
	}

	public static TimeOutProgressDialog show(Context context, String title, String message, int timeout, OnTimeOutListener listener) {
		return new TimeOutProgressDialog(context, title, message, true, false, timeout, listener);
	}
	
	public void startTimeOut(OnTimeOutListener listener) {
		startTimeOut(MAX_TIMEOUT, listener);
	}
	
	public void startTimeOut(int timeout, OnTimeOutListener listener) {
		// The timer and task are reused if present; a TimerTask can be scheduled only once, so
		// call cancelTimeOut before starting again, or Timer throws IllegalStateException.
		if(mTimer == null)
			mTimer = new Timer();
		if(mTask == null)
			mTask = new TickTask();
			
		mTimeOutListener = listener;
		// The delay and period are both timeout (for example 10000 ms firing at 10 s), but the
		// first run's dismiss cancels the timer, so later periods do not arrive.
		mTimer.schedule(mTask, timeout, timeout);
		
	}
	
	public void cancelTimeOut(){
		if(mTask != null){
			mTask.cancel();
			mTask = null;
		}
		if(mTimer != null){
			// Timer.cancel also ends the timer's background thread.
			mTimer.cancel();
			mTimer = null;
		}
		mTimeOutListener = null;
	}
	
	class TickTask extends TimerTask {

		/**
		 * Bound to the Looper of the thread that builds the task, that is, the caller of
		 * startTimeOut, which must have a Looper.
		 */
		private final Handler mHandler = new Handler();
		
		@Override
		public void run() {

			synchronized (this) {
				
				// hand the timeout over to the thread that created the dialog
				mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mTimeOutListener != null) {
                        	mTimeOutListener.onTimeOut();
                        	// Cleared so the listener is called at most once even if another
                        	// posted run follows.
                        	mTimeOutListener = null;
                        }
                        dismiss();
                    }
                });
			}
		}

	}

}
