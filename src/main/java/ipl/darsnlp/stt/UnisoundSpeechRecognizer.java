/*
 * Adapts a Unisound SpeechUnderstander to the VoiceRecognizer callbacks, turning its numeric
 * result, event and error codes into listener calls. The understander is created once in
 * initSpeechRecognizer. Each startVoiceListening ends any recording or recognition still running,
 * clears the partial-text buffer and starts again with the selected sample rate, domain and
 * language. Intermediate network results build up in mAsrResultBuffer and go out as partial
 * results, while a result holding both net_asr and net_nlu is sent as the final text. The status
 * field tracks recording and recognizing between events, so a restart can stop the right stage.
 */
package ipl.darsnlp.stt;

import android.content.Context;
import android.util.Log;

import com.unisound.client.SpeechUnderstander;
import com.unisound.client.SpeechUnderstanderListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unisound voice recognizer
 */
public class UnisoundSpeechRecognizer extends VoiceRecognizer {
	
	public static final String appKey= "YOUR_APP_KEY";
	public static final String secret = "YOUR_APP_SECRET";
	public static final float MAX_RMS = 80.0f;
	public static final float MIN_RMS = 10.0f;
	
	private SpeechUnderstander mUnderstander;
	enum AsrStatus{
		idle,
		recording,
		recognizing;
	}
	
	/**
	 * Moves to recording on the recording start event and to recognizing on the recording stop
	 * event, and returns to idle on VAD timeout, network end, stop or finish.
	 */
	private AsrStatus status= AsrStatus.idle;
	private StringBuffer mAsrResultBuffer;
	private static String[] arrayDomain= {"general", "poi", "song", "movietv", "medical" };
	/**
	 * The shown code never changes the three indexes from 0, so the first entry of each array is
	 * used.
	 */
	private static int currentDomain = 0;
	private static String[] arrayLanguageStr = {"cn","en","co"};
	private static int[] arraySample = {100,16000,8000};
	private static int currentSample = 0;
	private static int currentLanguage = 0;
	
	@Override
    public void initRecognizer(Context context) {
		super.initRecognizer(context);
		initSpeechRecognizer();
	}
	
	private void initSpeechRecognizer() {
		
		if(null == mAsrResultBuffer){
			mAsrResultBuffer = new StringBuffer();
		}
		// Cleared on every init so text from an earlier session is not carried into the next
		// partial result.
		mAsrResultBuffer.delete(0, mAsrResultBuffer.length());
		if (null == mUnderstander) {
			mUnderstander = new SpeechUnderstander(mContext, appKey, secret);
		}
		
		mUnderstander.setOption(1076, true);// return volume

		// A new listener replaces the previous one on each init, while the understander itself is
		// reused.
		mUnderstander.setListener(new SpeechUnderstanderListener() {
			@Override
			public void onResult(int type, String result) {
				if (type == 1201) { // net result
					Log.i("VoiceRecognizer", "ASR_RESULT_NET");
					// Only a result carrying both net_asr and net_nlu is treated as final;
					// anything else goes to asrResultOperate as a partial result.
					if (result.contains("net_asr") && result.contains("net_nlu")) { // final result
						try {
							JSONObject resultJson;
							Log.i("VoiceRecognizer", "jsonResult : " + result);
							resultJson = new JSONObject(result);
							JSONObject jsonObject = resultJson.getJSONArray("net_asr").getJSONObject(0); // 取出合并的最优结果
							String result_type = jsonObject.getString("result_type");
							Log.i("VoiceRecognizer", "jsonObject = " + jsonObject.toString(4));
							if(result_type.equals("full")){
								String result_text = (String) jsonObject.get("recognition_result");
								if (result != null) {
									Log.i("VoiceRecognizer", "result = " + result_text.trim());
									
									// Braces and the full-width period are stripped, so "{lights
									// on}。" becomes "lights on"; if nothing is left, the listener
									// gets onError(0) instead of a result.
									result_text = result_text.replaceAll("\\{","");
									result_text = result_text.replaceAll("\\}","");
									result_text = result_text.replaceAll("。","");
								
									if(null == result_text || result_text.isEmpty()){
										if (mListener != null) {
											mListener.onError(0);
										}
									} else{
										if (mListener != null) {
											mListener.onResults(result_text);
										}
									}
								}
							}
						} catch (Exception e) {
							// A parse or cast failure is only printed, so neither onResults nor
							// onError is sent for that result.
							e.printStackTrace();
						}
					} else {
						asrResultOperate(result);
					}
				}
			}

			@Override
			public void onError(int type, String errorMsg) {
				if (errorMsg != null) {
					hitErrorMsg(type, errorMsg);
				}else{
					Log.e("VoiceRecognizer", "onError() : no hear sound");
				}
			}

			@Override
			public void onEvent(int type, int time) {
				switch (type) {
				case 1101: // recording start
					Log.i("VoiceRecognizer", "ASR_EVENT_RECORDING_START");
					requestAudioFocus(true);
					status= AsrStatus.recording;
					if (mListener != null) {
						mListener.onReadyForSpeech();
						// One recording start event produces both onReadyForSpeech and
						// onBeginningOfSpeech.
						mListener.onBeginningOfSpeech();
					}
					break;
				case 1102: // recording stop
					Log.i("VoiceRecognizer", "ASR_EVENT_RECORDING_STOP");
					status= AsrStatus.recognizing;
					if (mListener != null) {
						mListener.onEndOfSpeech();
					}
					requestAudioFocus(false);
					break;
				case 1103: // VAD timeout
					Log.i("VoiceRecognizer", "ASR_EVENT_VAD_TIMEOUT");
					// On VAD timeout, recording is stopped and the status goes straight back to
					// idle.
					stopRecord();
					status= AsrStatus.idle;
					break;
				case 1119: // net end
					Log.i("VoiceRecognizer", "ASR_EVENT_NET_END");
					status= AsrStatus.idle;
					break;
				case 1104: // speech detected
					Log.i("VoiceRecognizer", "ASR_EVENT_SPEECH_DETECTED");
					break;

				case 1122: // volume update
					int vol = (Integer) mUnderstander.getOption(1045);
					if (mListener != null) {
						mListener.onRmsChanged(vol);
					}
					break;
				default:
					break;
				}
			}
		});
		
		mUnderstander.init("");
	}

	@Override
	public void startVoiceListening() {
		
		super.startVoiceListening();
		
		Log.e("VoiceRecognizer", "startVoiceListening() : status = " + status);
		// The status decides how to end a running session: stop the recording, or cancel
		// recognition that is in progress.
		if(status== AsrStatus.recording){
			stopRecord();
		}
		if(status== AsrStatus.recognizing){
			mUnderstander.cancel();
		}
		status= AsrStatus.idle;
		mAsrResultBuffer.delete(0, mAsrResultBuffer.length());
		
		mUnderstander.setOption(1044, arraySample[currentSample]); // sample rate
		mUnderstander.setOption(1008, arrayDomain[currentDomain]); // domain
		mUnderstander.setOption(1004, arrayLanguageStr[currentLanguage]); // language
		mUnderstander.start(); // 开始识别
	}

	@Override
	public void stopVoiceListening() {
		
		super.stopVoiceListening();
		
		mUnderstander.cancel();// 取消正在进行的识别
		status= AsrStatus.idle;
	}

	@Override
    public void finish() {
		
		super.finish();
		
		requestAudioFocus(false);
		stopRecord();
		status= AsrStatus.idle;
	}
	
	public void stopRecord(){
		mUnderstander.stop();// 停止录音
	}
	
	/***
	 * 解析asr返回的结果
	 * @param result
	 */
	private void asrResultOperate(String result) {
		try {
			// Only the first net_asr entry is read, and results of type change are not appended,
			// but the whole buffer is still reported; for example, the pieces "turn" and " on"
			// give "turn on".
			JSONObject jsonObject= new JSONObject(result).getJSONArray("net_asr").getJSONObject(0);
			String result_type= jsonObject.getString("result_type");
			
			if(!result_type.equals("change")){
				mAsrResultBuffer.append(jsonObject.getString("recognition_result"));
			}
			
			if (mListener != null) {
				String newResult= mAsrResultBuffer.toString();
				newResult = newResult.replaceAll("\\{","");
				newResult = newResult.replaceAll("\\}","");
				
				newResult = newResult.replaceAll("。","");
				
				mListener.onPartialResults(newResult);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * hit error message
	 * @param type: error code
	 * @param errorMsg: error message
	 */
	private void hitErrorMsg(int type, String errorMsg) {
		
		Log.e("VoiceRecognizer", "hitErrorMsg() : type = " + errorMsg);
		
		// Listening is cancelled and recording is stopped before mListener hears the error code,
		// and the status ends at idle.
		requestAudioFocus(false);
		stopVoiceListening();
		finish();
		if (mListener != null) {
			mListener.onError(type);
		}
	}

	@Override
	public float getMaxRmsDb() {
		return MAX_RMS;
	}

	@Override
	public float getMinRmsDb() {
		return MIN_RMS;
	}
}
