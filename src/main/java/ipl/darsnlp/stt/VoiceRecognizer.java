/*
 * Common base for speech engines: initRecognizer stores the context, setVoiceListener stores the
 * callback target, and subclasses report through mListener. requestAudioFocus needs initRecognizer
 * first, as it gets the AudioManager from mContext.
 */
package ipl.darsnlp.stt;

import android.content.Context;
import android.media.AudioManager;

/**
 * Base of the speech engines: keeps the context and the listener, and holds transient audio
 * focus while listening.
 */
public abstract class VoiceRecognizer {

	public interface OnVoiceListener {
		void onError(int error);
		void onResults(String results);
		void onEvent(int eventType);
		void onReadyForSpeech();
		void onRmsChanged(float rmsdB);
		void onBufferReceived(byte[] buffer);
		void onEndOfSpeech();
		void onPartialResults(String partialResults);
		void onBeginningOfSpeech();
	}

	protected Context mContext;
	protected OnVoiceListener mListener;

	/**
	 * The same listener object is passed to request and abandon, which is how the system matches
	 * the release to the earlier request; focus changes themselves are ignored.
	 */
	private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};

	public void initRecognizer(Context context) {
		mContext = context;
	}

	/**
	 * Start, stop and finish do nothing here; engines override them.
	 */
	public void startVoiceListening() {
	}

	public void stopVoiceListening() {
	}

	public void finish() {
	}

	public void setVoiceListener(OnVoiceListener listener) {
		mListener = listener;
	}

	/**
	 * true takes transient audio focus, false gives it back.
	 */
	protected void requestAudioFocus(boolean request) {
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		if (request) {
			// Transient gain asks other players on the music stream to pause or duck only while
			// listening lasts.
			audioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		} else {
			audioManager.abandonAudioFocus(mAudioFocusListener);
		}
	}

	public abstract float getMaxRmsDb();

	public abstract float getMinRmsDb();
}
