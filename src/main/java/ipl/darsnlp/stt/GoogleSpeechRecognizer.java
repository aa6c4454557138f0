/*
 * Wraps the Android platform SpeechRecognizer behind the VoiceRecognizer callbacks, passes each
 * recognition event on to mListener, and adds two TickTimer watchdogs. startVoiceListening builds
 * a recognizer and intent when none exists, and stopVoiceListening and finish destroy it, so each
 * session after a stop gets a fresh one. Partial results restart a 700 ms result-end timer whose
 * tick stops and then restarts listening, which keeps recognition running. A 5000 ms timeout is
 * armed when the recognizer becomes ready and re-armed on partial results; if it fires, it tears
 * the recognizer down and reports ERROR_CLIENT one second later.
 */
package ipl.darsnlp.stt;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Google voice recognizer
 */
public class GoogleSpeechRecognizer extends VoiceRecognizer {
	
	private static final String GOOGLE_SPEECH_PACKAGENAME = 
			"com.google.android.googlequicksearchbox";
	
	/**
	 * Interval in ms of the result-end timer: if no partial result with a non-empty first
	 * candidate arrives within 700 ms, listening is stopped and restarted.
	 */
	private final static int RESULT_TIMER_INTERVAL = 700;
	/**
	 * Delay in ms between stopListening() in the result-end tick and the following
	 * startVoiceListening().
	 */
	private final static int FINISH_TIMER_INTERVAL = 50;
	/**
	 * Delay in ms before the init timeout fires after onReadyForSpeech arms it or a partial result
	 * re-arms it.
	 */
	private final static int INIT_TIMEOUT_TIMER_INTERVAL = 5000;
	/**
	 * Delay in ms between tearing down a timed-out recognizer and running initTimeoutRunnable.
	 */
	private final static int RESTART_TIMER_INTERVAL = 1000;
	
	/**
	 * Bounds reported by getMaxRmsDb and getMinRmsDb for the rmsdB values passed on by
	 * onRmsChanged.
	 */
	public static final float MAX_RMS = 10.0f;
	public static final float MIN_RMS = -2.0f;
	
	private ConnectivityManager mConnectivityManager;
	private TickTimer mResultEndTimer = null;
	/**
	 * Set to null by stopTimoutTimer, so each arming creates a new TickTimer.
	 */
	private TickTimer mInitTimeoutTimer = null;
	private SpeechRecognizer mSpeechRecognizer;
	private Intent mSpeechRecognizerIntent;
	
	@Override
    public void initRecognizer(Context context) {
		super.initRecognizer(context);
		
		// Fetched only once per instance; later calls to initRecognizer reuse it.
		if (null == mConnectivityManager) {
			mConnectivityManager = (ConnectivityManager) mContext.getSystemService(
					Context.CONNECTIVITY_SERVICE);
		}
		initSpeechRecognizer();
	}
	
	private void initSpeechRecognizer() {
		
		// finish() destroys any current recognizer and sets the field to null, so the block below
		// always runs and builds a new recognizer and intent.
		finish();
		
		if(mSpeechRecognizer == null){
			mSpeechRecognizer= SpeechRecognizer.createSpeechRecognizer(mContext);
			mSpeechRecognizer.setRecognitionListener(mRecognitionListener);
			
			// Builds a language tag from the default locale; for example, language "en" and
			// country "US" give "en-US".
			String stt_locale = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
			Log.d("VoiceRecognizer", "initSpeechRecognizer() : language = " + stt_locale);
			
			// The intent asks for free-form text with partial results, up to three candidates,
			// 1500 ms of silence to end input and a 15000 ms minimum input length.
			mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, mContext.getPackageName());
	        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
	        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, stt_locale);
	        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
	        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 1500);
	        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 1500);
	        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 15000);
		}
	}
	
	@Override
	public void startVoiceListening() {
		
		super.startVoiceListening();
		
		// After stopVoiceListening or finish the field is null, so a fresh recognizer is built
		// here.
		if(mSpeechRecognizer == null){
			initSpeechRecognizer();
		}
		
		if(mSpeechRecognizer != null){
			Log.e("VoiceRecognizer", "startVoiceListening() : isRecognitionAvailable = " + 
					SpeechRecognizer.isRecognitionAvailable(mContext));
			mSpeechRecognizer.setRecognitionListener(mRecognitionListener);
	        mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
		}
	}

	@Override
	public void stopVoiceListening() {
		
		super.stopVoiceListening();
		
		if(mSpeechRecognizer != null){
			finish();
		}
	}

	/**
	 * Cancels and destroys the recognizer, then clears the field so a later start rebuilds it; it
	 * also drops audio focus and the init timeout.
	 */
	@Override
    public void finish() {
		
		super.finish();
		
		if(mSpeechRecognizer != null){
			mSpeechRecognizer.cancel();
			mSpeechRecognizer.destroy();
		}
		mSpeechRecognizer = null;
		
		requestAudioFocus(false);
		stopTimoutTimer();
	}
	
	public void startResultEndTimer() {
		
		// The TickTimer is created once and reused, and its startTimer only schedules when it is
		// not already running, so stopResultEndTimer must run first to restart the 700 ms count,
		// as onPartialResults does.
		if (mResultEndTimer == null) {
			mResultEndTimer = new TickTimer();
		}
		mResultEndTimer.startTimer(RESULT_TIMER_INTERVAL);
		mResultEndTimer.setTimerListener(mTimerListener);
	}
	
	public void stopResultEndTimer() {
		if (null != mResultEndTimer) {
			mResultEndTimer.stopTimer();
		}
	}
	
	public void startTimoutTimer() {
		
		if (null == mInitTimeoutTimer) {
			mInitTimeoutTimer = new TickTimer();
		}
		mInitTimeoutTimer.startTimer(INIT_TIMEOUT_TIMER_INTERVAL);
		mInitTimeoutTimer.setTimerListener(mInitTimeoutListener);
	}
	
	public void stopTimoutTimer() {
		// Unlike the result-end timer, this one is dropped after stopping, and any pending
		// initTimeoutRunnable is removed too, so a stop also cancels a restart that a fired
		// timeout has queued.
		if (null != mInitTimeoutTimer) {
			mInitTimeoutTimer.stopTimer();
			initTimeoutHandler.removeCallbacks(initTimeoutRunnable);
			mInitTimeoutTimer = null;
		}
	}
	
	/**
	 * Result-end tick: fires 700 ms after the last non-empty partial result, stops itself, ends
	 * the current utterance with stopListening and starts listening again 50 ms later.
	 */
	TickTimer.OnTimerListener mTimerListener = new TickTimer.OnTimerListener() {
		@Override
		public void onTick() {
			Log.e("VoiceRecognizer", "mTimerListener : onTick()");
			stopResultEndTimer();
			if(mSpeechRecognizer != null){
				mSpeechRecognizer.stopListening();
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						startVoiceListening();
					} 
				}, FINISH_TIMER_INTERVAL);
			} 
		} 
	};
	
	/****
	 * Runnable of init Timeout
	 */
	private Handler initTimeoutHandler = new Handler();
	/**
	 * Runs one second after a timeout tear-down: builds a new recognizer and reports ERROR_CLIENT
	 * straight to mListener, going around mRecognitionListener.onError, which returns early on
	 * that code.
	 */
	private Runnable initTimeoutRunnable = new Runnable() {
		
		@Override
		public void run() {
			initSpeechRecognizer();
			if (mListener != null) {
				mListener.onError(SpeechRecognizer.ERROR_CLIENT);
			}
		}
	};
	
	/**
	 * Timer of init Timeout
	 */
	TickTimer.OnTimerListener mInitTimeoutListener = new TickTimer.OnTimerListener() {
		// Init timeout tick: stops itself and, if a recognizer exists, destroys it and queues
		// initTimeoutRunnable after RESTART_TIMER_INTERVAL, removing any earlier copy so only one
		// restart is pending.
		@Override
		public void onTick() {
			Log.e("VoiceRecognizer", "mInitTimeoutListener : onTick()");
			stopTimoutTimer();
			if(mSpeechRecognizer != null){
				finish();
				mSpeechRecognizer = null;
				initTimeoutHandler.removeCallbacks(initTimeoutRunnable);
				initTimeoutHandler.postDelayed(initTimeoutRunnable, RESTART_TIMER_INTERVAL);
			} 
		} 
	};
	
	/**
	 * Callback method of voice recognizing
	 */
	private RecognitionListener mRecognitionListener = new RecognitionListener() {

		@Override
		public void onReadyForSpeech(Bundle params) {
			Log.i("VoiceRecognizer", "onReadyForSpeech()");
			// Audio focus is held while the recognizer listens and released on end of speech, on
			// error and in finish.
			requestAudioFocus(true);
			// 1st. stop timeout
			stopTimoutTimer();
			// 2nd. reset timeout
			startTimoutTimer();
			if (mListener != null) {
				mListener.onReadyForSpeech();
			}
		}

		@Override
		public void onBeginningOfSpeech() {
			Log.i("VoiceRecognizer", "onBeginningOfSpeech()");
			// stop timeout
			stopTimoutTimer();
			if (mListener != null) {
				mListener.onBeginningOfSpeech();
			}
		}

		@Override
		public void onRmsChanged(float rmsdB) {

			if (mListener != null) {
				mListener.onRmsChanged(rmsdB);
			}
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
			Log.i("VoiceRecognizer", "onBufferReceived()");
			if (mListener != null) {
				mListener.onBufferReceived(buffer);
			}
		}

		@Override
		public void onEndOfSpeech() {
			Log.i("VoiceRecognizer", "onEndOfSpeech()");
			stopResultEndTimer();
			// stop timeout
			stopTimoutTimer();
			
			if (mListener != null) {
				mListener.onEndOfSpeech();
			}
			requestAudioFocus(false);
		}

		@Override
		public void onError(int error) {
			
			// Timers and audio focus are cleared for every error code before the switch decides
			// whether to go on.
			stopResultEndTimer();
			// stop timeout
			stopTimoutTimer();
			requestAudioFocus(false);
			
			// ERROR_CLIENT and ERROR_RECOGNIZER_BUSY return from the switch, so the recognizer is
			// not stopped and mListener is not told; every other code stops listening and is
			// forwarded.
			switch (error) {
				case SpeechRecognizer.ERROR_AUDIO:
					Log.i("VoiceRecognizer", "ERROR_AUDIO");
					break;
				case SpeechRecognizer.ERROR_CLIENT:
					Log.i("VoiceRecognizer", "ERROR_CLIENT");
					return;
				case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
					Log.i("VoiceRecognizer", "ERROR_INSUFFICIENT_PERMISSIONS");
					break;
				case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
					Log.i("VoiceRecognizer", "ERROR_NETWORK_TIMEOUT");
					break;
				case SpeechRecognizer.ERROR_NETWORK:
					Log.i("VoiceRecognizer", "ERROR_NETWORK");
					break;
				case SpeechRecognizer.ERROR_NO_MATCH:
					Log.i("VoiceRecognizer", "ERROR_NO_MATCH");
					break;
				case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
					Log.i("VoiceRecognizer", "ERROR_RECOGNIZER_BUSY--> RecognitionService busy.");
					return;
				case SpeechRecognizer.ERROR_SERVER:
					Log.i("VoiceRecognizer", "ERROR_SERVER");
					break;
				case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
					Log.i("VoiceRecognizer", "ERROR_SPEECH_TIMEOUT");
					break;
				default:
					Log.i("VoiceRecognizer", "ERROR_DEFAULT: " + error);
					break;
			}
			
			stopVoiceListening();
			if (mListener != null) {
				mListener.onError(error);
			}
		}

		@Override
		public void onResults(Bundle results) {
			
			Log.i("VoiceRecognizer", "onResults()");
			
			if (null != mSpeechRecognizer) {
				mSpeechRecognizer.stopListening();
			}
			
			if (mListener != null) {
				StringBuilder resultBuilder = new StringBuilder();
				ArrayList<String> userSpeech = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
				
				// When the service gives no confidence scores, an all-zero array makes the loop
				// keep index 0.
				float[] confidence = results.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
				int count = userSpeech.size();
				if (confidence == null) confidence = new float[count];
				
				// select max confidence
				float maxConfidence = 0f;
				int bestMatch = 0;
				for (int i = 0; i < count; i++) {
					float temp = confidence[i];
					if (temp > maxConfidence) {
						maxConfidence = temp;
						bestMatch = i;
					}
				}
				Log.i("VoiceRecognizer", "result  = " + userSpeech.get(bestMatch) + ", bestMatch = " + 
						bestMatch + ", confidence = " + confidence[bestMatch]);
				resultBuilder.append(userSpeech.get(bestMatch));
				resultBuilder.append('|');
				
				// Dropping the trailing '|' leaves only the best candidate, so "hello|" becomes
				// "hello", while the builder keeps the separator for the debug string.
				String result = resultBuilder.substring(0, resultBuilder.length() - 1);
				
				// the debug output keeps the best match in front of all candidates
				for (int i = 0; i < count; i++) {
					resultBuilder.append(userSpeech.get(i));
					resultBuilder.append('|');
				}
				// With candidates "hi" and "hey" and best index 1, this gives "hey|hi|hey".
				String debugSpeechStr = resultBuilder.substring(0, resultBuilder.length() - 1);
				Log.i("VoiceRecognizer", "debugSpeech  = " + debugSpeechStr);
				
				// Timers are stopped and the recognizer is destroyed before mListener receives the
				// result.
				stopResultEndTimer();
				stopTimoutTimer();
				stopVoiceListening();
				
			    mListener.onResults(result);
			}
		}

		@Override
		public void onPartialResults(Bundle partialResults) {
			
			Log.i("VoiceRecognizer", "onPartialResults()");
			
			// stop timeout
			stopTimoutTimer();
			// reset timeout
			startTimoutTimer();
			if (mListener != null) {
				StringBuilder resultBuilder = new StringBuilder();
				ArrayList<String> list = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
				// A null or empty list returns after the timeout is re-armed but before the
				// result-end timer or mListener are touched.
				if (list == null || list.isEmpty()) return;
				int count = list.size();
				for (int i = 0; i < count; i++) {
					Log.i("VoiceRecognizer", i + " = " + list.get(i));
					
					resultBuilder.append(list.get(i));
					resultBuilder.append('|');
				}
				// Candidates are joined with '|'; for example, "turn on" and "turn off" give "turn
				// on|turn off".
				String newResult = resultBuilder.substring(0, resultBuilder.length() - 1);
				
				// Only a non-empty first candidate restarts the 700 ms result-end count; empty
				// partial results leave it running.
				if (list != null && !list.get(0).equals("")) {
					stopResultEndTimer();
					startResultEndTimer();
				}
				mListener.onPartialResults(newResult);
			}
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
			Log.i("VoiceRecognizer", "onEvent() : i" + eventType);
			if (mListener != null) {
				mListener.onEvent(eventType);
			}
		}
	};

	@Override
	public float getMaxRmsDb() {
		return MAX_RMS;
	}

	@Override
	public float getMinRmsDb() {
		return MIN_RMS;
	}
}
