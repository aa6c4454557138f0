/*
 * Sends sound-processing commands (noise measurement, clap detection, text-to-speech and speech
 * recognition) as SOUND_PROCESSING messages through sendRequest, and routes replies back to
 * callers in parse. Each start method stores its event listener before sending, and each stop
 * method clears it. As a result, parse forwards REPORT messages only while a listener is set. RES
 * replies are matched to the per-request OnResponseListener by sequence number through
 * onResponseListenerSparseArray. TTS completions are matched by the spoken text through ttsMap,
 * and fall back to the listener of the latest tts call.
 */
package ipl.darsapi.category;

import android.content.Context;

import ipl.darsapi.Category;
import ipl.darsapi.Message;
import ipl.darsapi.Robot;

import java.util.HashMap;
import java.util.Map;

public class SoundProcessing  extends Category {


	public static final String SpeechRecgProcessStart = "START";
	public static final String SpeechRecgProcessEnd = "END";
	public static final String SpeechRecgProcessReady = "READY";

	//NormalMode 일경우 : n초 단위로 음성인식이 이루지며  SpeechRecgEvent-Process 과정을 거치지 않고 Result만 넘어온다.
	//String[]]이 넘어온다.
	//WakeUPMode : "hi teable" 같은 특정 단어로 wake up 호출시 Process, Result순으로 이벤트가 넘어온다. ONE SHOT 성
	//Continuance Mode : Process, Result순으로 이벤트가 넘어온다.
	public static final int RecgModeNormal = 0;
	public static final int RecgModeWakeUp = 1;
	public static final int RecgModeContinuous = 2;

	protected SoundProcessing(Context context, String projectName) {
		super(context, projectName);
	}

	private static SoundProcessing instance = null;
	/**
	 * Creates one shared instance with the project name "Robot" on first use; the context from the
	 * first call is kept and later contexts are ignored.
	 */
	public static SoundProcessing getInstance(Context context) {
		if (instance == null) {
			instance = new SoundProcessing(context, "Robot");
		}
		return instance;
	}

	/*
	 * Noise measure
	 */

	private OnNoiseMeasureEventListener onNoiseMeasureEventListener = null;

	public interface OnNoiseMeasureEventListener {
		public int onNoiseMeasureEvent(float fDB);
	}

	public int startNoiseMeasure(int iPeriodMSec, Robot.OnResponseListener onResponseListener,
			OnNoiseMeasureEventListener onNoiseMeasureEventListener) throws IllegalStateException {
		this.onNoiseMeasureEventListener = onNoiseMeasureEventListener;
		// The period is sent in units of 100 ms using integer division, so 1050 ms goes out as
		// "10" and anything under 100 ms as "0".
		return sendRequest(new Message().setCategory("SOUND_PROCESSING").setMainCmd("NOISE_MEASURE")
				.setSubCmd1("START").setData1("0").setData2(Integer.toString(iPeriodMSec / 100)), onResponseListener,
				onResponseListenerSparseArray);
	}

	public int stopNoiseMeasure(Robot.OnResponseListener onResponseListener) throws IllegalStateException {
		// Clearing the listener before sending means NOISE_MEASURE reports that arrive afterwards
		// are dropped by the null check in parse.
		this.onNoiseMeasureEventListener = null;
		return sendRequest(new Message().setCategory("SOUND_PROCESSING").setMainCmd("NOISE_MEASURE")
				.setSubCmd1("STOP"), onResponseListener, onResponseListenerSparseArray);
	}

	/*
	 * ClappingDetect
	 */

	private OnClappingDetectEventListener onClappingDetectEventListener = null;

	public interface OnClappingDetectEventListener {
		public int onClappingDetectEvent(float fAngle, float fLength, float fRange);
	}

	public int startClappingDetect(Robot.OnResponseListener onResponseListener,
			OnClappingDetectEventListener onClappingDetectEventListener) throws IllegalStateException {
		this.onClappingDetectEventListener = onClappingDetectEventListener;
		return sendRequest(new Message().setCategory("SOUND_PROCESSING").setMainCmd("CLAPPING_DETECT")
				.setSubCmd1("START").setData1("0"), onResponseListener, onResponseListenerSparseArray);
	}

	public int stopClappingDetect(Robot.OnResponseListener onResponseListener) throws IllegalStateException {
		this.onClappingDetectEventListener = null;
		return sendRequest(new Message().setCategory("SOUND_PROCESSING").setMainCmd("CLAPPING_DETECT")
				.setSubCmd1("STOP"), onResponseListener, onResponseListenerSparseArray);
	}

	/*
	 * TTS
	 */

	private OnTTSEventListener onTTSEventListener = null;

	public interface OnTTSEventListener {
		public int onTTSCompleteEvent(String tts);
	}
	/**
	 * Completion listeners keyed by the spoken text; calling tts twice with the same text keeps
	 * only the later listener, and an entry is removed when its completion arrives or ttsCancel is
	 * called.
	 */
	private Map<String, OnTTSEventListener> ttsMap = new HashMap<>();

    public int tts(String sText, Robot.OnResponseListener onResponseListener, OnTTSEventListener onTTSEventListener)
			throws IllegalStateException {
		// The latest listener is also the fallback for TTS reports that carry no usable text key.
		this.onTTSEventListener = onTTSEventListener;
		ttsMap.put(sText, onTTSEventListener);
		return sendRequest(new Message().setCategory("SOUND_PROCESSING").setMainCmd("TTS").setSubCmd1("SPEAK")
				.setData1(sText), onResponseListener, onResponseListenerSparseArray);
	}

	public int ttsStop() throws IllegalStateException {
		this.onTTSEventListener = null;
		return sendRequestNoResponse(new Message().setCategory("SOUND_PROCESSING").setMainCmd("TTS")
				.setSubCmd1("STOP"), null, onResponseListenerSparseArray);
	}

    public int ttsCancel(String tts) throws IllegalStateException {
        // Only this text's map entry is dropped; the STOP request sent is the same one ttsStop
        // sends, and onTTSEventListener is left in place.
        ttsMap.remove(tts);
        return sendRequestNoResponse(new Message().setCategory("SOUND_PROCESSING").setMainCmd("TTS")
                .setSubCmd1("STOP"), null, onResponseListenerSparseArray);
    }

    /*
	 * SpeechRecg
	 */

	private OnSpeechRecgEventListener onSpeechRecgEventListener = null;

	public interface OnSpeechRecgEventListener {
		public int onSpeechRecgProcessEvent(String cmd2);

		public int onSpeechRecgResultEvent(boolean bSpeechResult, String[] strSpeechResult);

	}

	public int startSpeechRecg(int iType, Robot.OnResponseListener onResponseListener,
			OnSpeechRecgEventListener onSpeechRecgEventListener) throws IllegalStateException {
		this.onSpeechRecgEventListener = onSpeechRecgEventListener;
		// iType is sent as its decimal string, so RecgModeWakeUp goes out as "1".
		return sendRequest(new Message().setCategory("SOUND_PROCESSING").setMainCmd("SPEECH_RECG")
				.setSubCmd1("START").setData1(Integer.toString(iType)), onResponseListener,
				onResponseListenerSparseArray);
	}

	public int stopSpeechRecg(Robot.OnResponseListener onResponseListener) throws IllegalStateException {
		this.onSpeechRecgEventListener = null;
		return sendRequest(new Message().setCategory("SOUND_PROCESSING").setMainCmd("SPEECH_RECG")
				.setSubCmd1("STOP"), onResponseListener, onResponseListenerSparseArray);
	}

	@Override
	protected void parse(Message rMessage) {
		try {
			int iSN = rMessage.getSn();
			switch (rMessage.getTr()) {
			case "RES":
					// The response listener registered for this sequence number is looked up and
					// invoked, and the entry is removed even when none was found, so a listener
					// fires at most once.
					Object onResponseEvent = onResponseListenerSparseArray.get(iSN);
					if (onResponseEvent != null) {
						if (onResponseEvent instanceof Robot.OnResponseListener) {
							((Robot.OnResponseListener) onResponseEvent).onResponse(iSN, rMessage.getData1());
						}
					}
					onResponseListenerSparseArray.remove(iSN);
					break;

            case "REPORT":
				switch (rMessage.getMainCmd()) {
				case "SPEECH_RECG":
					if (onSpeechRecgEventListener != null) {
						switch (rMessage.getSubCmd1()) {
						case "PROCESS":
							onSpeechRecgEventListener.onSpeechRecgProcessEvent(rMessage.getData1());
							break;
						case "RESULT":
							// Boolean.parseBoolean gives true only for "true" in any letter case;
							// any other text, or null, gives false.
							boolean bResult = Boolean.parseBoolean(rMessage.getData1());
							// Hypotheses arrive space-separated in Data2, so "hello robot" becomes
							// {"hello", "robot"}.
							String[] HypStrings = rMessage.getData2().split(" ");
							onSpeechRecgEventListener.onSpeechRecgResultEvent(bResult, HypStrings);
							break;
						default:
							break;
						}
					}
					break;

				case "NOISE_MEASURE":
					if (onNoiseMeasureEventListener != null) {
                        onNoiseMeasureEventListener.onNoiseMeasureEvent(Float.parseFloat(rMessage.getData1()));
					}
					break;

				case "CLAPPING_DETECT":
					if (onClappingDetectEventListener != null) {
						// Data1 holds angle, length and range separated by colons, for example
						// "30.5:1.2:0.8"; a report with fewer than three parts is ignored.
						String[] data = rMessage.getData1().split(":");
						if (data.length >= 3) {

                            onClappingDetectEventListener.onClappingDetectEvent(Float.parseFloat(data[0]),
									Float.parseFloat(data[1]), Float.parseFloat(data[2]));

						}
					}
					break;

				case "TTS":
					String key = rMessage.getData2();
					// A key that is present, non-empty and not the literal text "null" is removed
					// from ttsMap, so its listener fires once; otherwise the completion goes to
					// the listener of the latest tts call.
					if (key != null && !key.equals("null") && key.length() > 0) {
						OnTTSEventListener ttsListener = ttsMap.remove(key);
						if(ttsListener != null) {
							ttsListener.onTTSCompleteEvent(key);
						}
					} else {
						onTTSEventListener.onTTSCompleteEvent(key);
					}

					break;
				default:
					break;
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.parse(rMessage);
	}

}
