/*
 * Drives a remote robot from the monitoring screen and manages the media that comes back from it.
 * UI toggles for flash, mic, docking, driving and head turn into text commands sent through the
 * control object. Voice commands run speech recognition, send the recognized text for analysis,
 * and map the returned intent to motions, location moves or IoT actions. Received H.264 frames
 * reach onVideoReceivedData through the media controller callback. While recording, they are
 * written from the first key frame into temp files; finishH264rawData closes them under an mp4
 * name and registers the file with MediaStore, showing an animated thumbnail. setMonitoring must
 * run before init and before any UI action, because most methods use the activity it stores.
 */
package kr.pe.dark.ijini.smartmonitordark.darsapi;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ipl.darsapi.FFMpegWrapper;
import ipl.darsapi.media.MediaController;
import ipl.darsapi.media.RemoteMediaController;
import ipl.darsnlp.nlp.NLPResponse;
import ipl.darsnlp.nlp.NLPUtils;
import ipl.darsnlp.stt.GoogleSpeechRecognizer;
import ipl.darsnlp.stt.VoiceRecognizer;
import ipl.darsnlp.utils.CommonUtil;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import kr.pe.dark.ijini.smartmonitordark.App;
import kr.pe.dark.ijini.smartmonitordark.Debug;
import kr.pe.dark.ijini.smartmonitordark.R;
import kr.pe.dark.ijini.smartmonitordark.old_ui.DarkToast;
import kr.pe.dark.ijini.smartmonitordark.old_ui.MonitoringActivity;
import kr.pe.dark.ijini.smartmonitordark.old_ui.OverlayView;

/**
 * Registered as the buffer callback of the remote media controller in setMonitoring; of the four
 * callbacks, only received video is acted on, and it feeds the recording.
 */
public class MonitoringManager implements MediaController.MediaBufferCallback {

    private static String TAG = "MonitoringManager";

    public static final boolean DEBUG = Debug.USE_DEBUG;

    public static String DIRECTORY_DAROS_MEDIA = "/DAROS/contents/media/image/";
    /**
     * Resolved once when the class loads, from the external storage root; recording temp files and
     * the finished mp4 both go here.
     */
    public static String DIRECTORY_REC = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IPL/Rec/";
    public static String DIRECTORY_PICTURES = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IPL/Pictures/";
    /**
     * Shared prefix for picture, recording and temp file names.
     */
    public static String FILENAME_PREFIX = "Remote_";
    
    /**
     * Motion file names chosen in onVoiceCommandResult are appended to this path and sent as
     * MOTION PLAY requests.
     */
    public static String VOICE_MOTION_DIRECTORY_PATH ="/DAROS/contents/common_resource/VoiceMotion/";

    /**
     * Set by setMonitoring; most methods dereference it, so it must be set before UI actions or
     * callbacks arrive.
     */
    private MonitoringActivity mMonitering = null;
    /**
     * Command channel taken from the App singleton; every robot command in this class goes through
     * it.
     */
    private IopControl mIop = null;

    /**
     * True from the start of a recording until the first buffer that begins with an SPS NAL unit
     * and also holds an IDR slice; while it is true, every other buffer is dropped.
     */
    private boolean m_bWaitForIFrame;
    private boolean mDockingOn = false;
	private boolean mFlashOn = false;
	private boolean mMicOn = false;
	private boolean mVTOn = false;
	/**
	 * Read by onVideoReceivedData for each frame; set only after the raw file has opened
	 * successfully.
	 */
	private boolean mRec = false;
	/**
	 * Base name of the current recording's temp files, without extension; removeH264TempFiles
	 * appends each suffix to it.
	 */
	private String recordingPath = "";
	/**
	 * Only the part from the first '.' of each entry is used, e.g. "Rec_H264.info_chunk"
	 * contributes ".info_chunk".
	 */
	private String[] mH264TempFiles = {"Rec_H264.raw", "Rec_H264.info", "Rec_H264.info_chunk",
            "Rec_H264.info_offset", "Rec_H264.info_stss", "Rec_H264.info_stts"};

    /**
     * Created lazily by startH264rawData and set back to null by finishH264rawData, so each
     * recording starts with a fresh wrapper.
     */
    private FFMpegWrapper mH264Wrapper = null;
    private RemoteMediaController remoteMediaController = null;
    /**
     * Uri returned by the latest MediaStore insert in notifyMediaStoreScanner.
     */
    private Uri lastThumbnailUri = null;
    /**
     * Looked up in notifyMediaStoreScanner; it is null until then, which is why the handler checks
     * it.
     */
    private RelativeLayout thumbnailLayout = null;
    private ImageView drawer = null;
	/** 음성인식 동작 상태: OFF, 리스닝, 분석 */
	public enum VoiceRecgState {
		None,          //아직 활성화 전
		Listening,     //음성인식이 켜져서 듣기 상태일경우 
		Analizing,     //분석중, 결과값 처리 중인 상태
	}
	//음성인식 레코딩 상태
	private VoiceRecgState voiceRecgState = VoiceRecgState.None;
	//음성인식 모듈.
	private VoiceRecognizer speechToText;
	
	/**
	 * Last view passed to processVoiceCommand; voice callbacks animate it and post the idle reset
	 * on it, and they skip those steps while it is null.
	 */
	private ImageView icon_voice_command;
	/**
	 * Holds the latest pending idle reset, so a new result or a tap can cancel it with
	 * removeCallbacks before it fires.
	 */
	private Runnable voiceIdleRunnable;
	
	/**
	 * Every message, whatever its what value, hides the thumbnail overlay and shows the drawer
	 * icon again; notifyMediaStoreScanner schedules one 5 s after a capture, and processRoppMove
	 * sends one at once.
	 */
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (thumbnailLayout != null) {
                thumbnailLayout.setVisibility(View.INVISIBLE);
            }

            if (drawer != null) {
                drawer.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Takes the command channel at construction; the activity and media controller are supplied
     * later through setMonitoring.
     */
    public MonitoringManager() {
        mIop = App.getInstance().getControl();
    }

    /**
     * Does nothing until setMonitoring has created the controller; after that it initializes the
     * controller and sets playback amplification to 3.0.
     */
    public void init() {
        if (remoteMediaController != null) {
            remoteMediaController.initialize();
            remoteMediaController.setPlayAmp(3.0f);
        }
    }

    public void unInit() {
        if (remoteMediaController != null) {
            remoteMediaController.unInitialize();
        }
    }

    /**
     * Each call replaces the controller with a new one bound to the activity and registers this
     * object for its buffers; init and unInit act on whichever controller was created last.
     */
    public void setMonitoring(MonitoringActivity activity) {
        mMonitering = activity;
        remoteMediaController = new RemoteMediaController(activity);
        remoteMediaController.setMediaBufferCallback(this);
    }

    public MediaController getRemoteMediaController() {
        return remoteMediaController;
    }

    /**
     * Flips the icon and flag, and sends an SLED command with value 1 for on or 0 for off, stamped
     * with the current time in milliseconds. The view must be an ImageView or the cast throws.
     */
    public void processFlash(View v) {
    	ImageView iv = (ImageView) v;
    	
    	long currentTime = System.currentTimeMillis();
    	if (mFlashOn) {
    		iv.setImageResource(R.drawable.selector_menu_bar_flash_off);
            mIop.sendCommand(false, "SLED[__]0", currentTime,true, false);
    		mFlashOn = false;
    	} else {
    		iv.setImageResource(R.drawable.selector_menu_bar_flash_on);
    		mFlashOn = true;
    		mIop.sendCommand(false, "SLED[__]1", currentTime,true, false);
    	}
    }
    

    
    /**
     * Splits on a literal '|', which is escaped because split takes a regex. String.split drops
     * trailing empty strings, so "a|b|" gives [a, b], "a||b" gives [a, "", b], "" gives one empty
     * string and "|" gives an empty list.
     */
    public ArrayList<String> getSplitPipe(String data) {
    	String[] ret = data.split("\\|");
    	ArrayList<String>	queue = new ArrayList<String>();
    	for (int i = 0; i < ret.length; i++)
    		queue.add(ret[i]);
    	
    	return queue;
    }

    /**
     * Releases the recognizer and gives audio back to the call: the audio call button is
     * re-enabled, the capturer restarts only if the mic toggle is on, and the player always
     * restarts. It runs only when the state is not None and leaves voiceRecgState unchanged, so
     * each caller sets the state itself.
     */
    private void stopVoiceCommand() {
    	if (voiceRecgState != VoiceRecgState.None) {
    		if (this.speechToText != null) {
    			this.speechToText.stopVoiceListening();
                // Nulling the recognizer makes the next startVoiceCommand build a fresh one with a
                // new listener.
                this.speechToText.finish();
                this.speechToText = null;
    		}
    	
            ImageButton aud_call = (ImageButton) mMonitering.getOverlayView().findViewById(R.id.btn_audio_call);
            aud_call.setEnabled(true);
            if (mMicOn)
                this.remoteMediaController.startAudioCapturer(7, MediaController.CODEC_OPUS, MediaController.AUDIO_QUALITY_16K);

            this.remoteMediaController.startAudioPlayer(3);
    	}
    }
    /**
     * Mirror of stopVoiceCommand, run only from state None. The player stops, and the capturer
     * stops while the mic is on, so the recognizer has the microphone to itself. The audio call
     * button stays disabled until the stop.
     */
    private void startVoiceCommand() {
    	if (voiceRecgState == VoiceRecgState.None) {
            remoteMediaController.stopAudioPlayer();

            ImageButton aud_call = (ImageButton) mMonitering.getOverlayView().findViewById(R.id.btn_audio_call);
            aud_call.setEnabled(false);

            if (mMicOn)
                remoteMediaController.stopAudioCapturer();

            // Because stopVoiceCommand clears speechToText, this branch runs on every start: it
            // creates a new recognizer, initializes it with the activity and attaches the listener
            // below.
            if (this.speechToText == null) {
                this.speechToText = new GoogleSpeechRecognizer();
                this.speechToText.initRecognizer(mMonitering);
            this.speechToText.setVoiceListener(new VoiceRecognizer.OnVoiceListener() {            	
                @Override
                public void onError(int error) {
                    // Any recognizer error ends the session fully: audio is restored, the voice
                    // layout is hidden, the icon is reset and the state goes back to None.
                    stopVoiceCommand();
                    mMonitering.hideVoiceLayout();
                    if (icon_voice_command != null) {
                        icon_voice_command.setImageResource(R.drawable.selector_menu_bar_voice_cmd_off);
                    }
                    voiceRecgState = VoiceRecgState.None;
                }

                @Override
                public void onResults(String results) {
                    Log.e(TAG, "onResults results : " + results);
                    // 인식 결과를 파이프( | )로 나눠 리스트에 담고 다시 이어 붙여 전송한다.
                    ArrayList<String> queue = getSplitPipe(results);
                    // Splitting and rejoining drops trailing pipes, so "go|ahead|" becomes
                    // "go|ahead". A result made only of pipes gives size 0 and takes the else
                    // branch.
                    int size = queue.size();
                    if (size > 0) {
                        // The state stays Analizing after the stopVoiceCommand below. Only
                        // onVoiceCommandResult's delayed reset or a tap on the icon returns it to
                        // None.
                        voiceRecgState = VoiceRecgState.Analizing;
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < queue.size(); i++) {
                            Log.i(TAG, i + " = " + queue.get(i));
                            sb.append(queue.get(i)).append('|');
                        }
                        // Removes the '|' appended after the last item.
                        String strResult = sb.substring(0, sb.length() - 1);
                        // 분석 시작.
                        mIop.sendVoiceCommand(strResult);
                        // 음성인식 끝, 재생기능 활성화.
                        stopVoiceCommand();
                        // A looping animation marks the wait for the analysis result requested by
                        // sendVoiceCommand.
                        if (icon_voice_command != null) {
                            icon_voice_command.setImageResource(R.drawable.anim_mic_loop);
                            AnimationDrawable frameAnimLoop = (AnimationDrawable) icon_voice_command.getDrawable();
                            frameAnimLoop.start(); // Loop
                        }
                    } else {
                        // 음성인식 끝, 재생기능 활성화.
                        stopVoiceCommand();
                        // The session ends here without anything being sent for analysis.
                        mMonitering.hideVoiceLayout();
                        if (icon_voice_command != null) {
                            icon_voice_command.setImageResource(R.drawable.selector_menu_bar_voice_cmd_off);
                        }
                        voiceRecgState = VoiceRecgState.None;
                    }

                }

                @Override
                public void onEvent(int eventType) {

                }

                @Override
                public void onReadyForSpeech() {

                }

                @Override
                public void onRmsChanged(float rmsdB) {

                }



                @Override
                public void onBufferReceived(byte[] buffer) {

                }

                @Override
                public void onEndOfSpeech() {
                    // Switches the icon to a transition animation once the user stops speaking,
                    // before results arrive.
                    if (icon_voice_command != null) {
                        icon_voice_command.setImageResource(R.drawable.anim_mic_change);
                        AnimationDrawable frameAnimChange = (AnimationDrawable) icon_voice_command.getDrawable();
                        frameAnimChange.start(); // Start Animation

                    }
                }

                @Override
                public void onPartialResults(String strPartialResult) {
                }

                @Override
                public void onBeginningOfSpeech() {

                }

            });
            }
            // Listening starts before the state and icon change; the voice layout is shown only
            // when an icon view is known.
            speechToText.startVoiceListening();
            voiceRecgState = VoiceRecgState.Listening;
            if (icon_voice_command != null) {
                mMonitering.showVoiceLayout();
                icon_voice_command.setImageResource(R.drawable.anim_mic_input);
                AnimationDrawable frameAnimation = (AnimationDrawable) icon_voice_command.getDrawable();
                frameAnimation.start();

            }
    	}

    }
    
    /**
     * Receives the analysis result as Base64 text and posts the work to the activity's UI thread,
     * because it touches views and starts robot actions. If parsing yields null, nothing happens:
     * the icon keeps its loop animation and the state stays as it was.
     */
    public void onVoiceCommandResult(final String base64) {
    	Log.e(TAG, "onVoiceCommandResult result : " + base64);
    	
    	mMonitering.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	String result = CommonUtil.Base64decoding(base64);
            	NLPResponse response = NLPUtils.getResponse(result);

            	if (response != null) {
            		try {
            			Log.e(TAG, "onVoiceCommandResult response : " + response.toString());

            			// success stays true unless the point name is UNKNOWN; an exception takes
            			// the catch path, which reports false. tts stays empty in the default
            			// case.
            			boolean success = true;
            			String tts = "";
            			String action = NLPUtils.getIntent(response);
            			// A null intent makes the String switch throw NullPointerException, which
            			// lands in the catch block and reports the retry message.
            			switch (action) {
            				// Each motion intent pairs a localized reply with an .rmm file under
            				// VOICE_MOTION_DIRECTORY_PATH; forward, for example, plays
            				// GO_AHEAD.rmm.
            				case "device.motion.forward":
                                tts = mMonitering.getString(R.string.nlu_go_forward);
                                playMotion(VOICE_MOTION_DIRECTORY_PATH + "GO_AHEAD.rmm");
                                break;
                            case "device.motion.backward":
                                tts = mMonitering.getString(R.string.nlu_go_back);
                                playMotion(VOICE_MOTION_DIRECTORY_PATH + "GO_BACK.rmm");
                                break;
                            case "device.motion.left":
                                tts = mMonitering.getString(R.string.nlu_go_left);
                                playMotion(VOICE_MOTION_DIRECTORY_PATH + "GO_LEFT.rmm");
                                break;
                            case "device.motion.right":
                                tts = mMonitering.getString(R.string.nlu_go_right);
                                playMotion(VOICE_MOTION_DIRECTORY_PATH + "GO_RIGHT.rmm");
                                break;
                            case "device.motion.sit":
                                tts = mMonitering.getString(R.string.nlu_sitdown);
                                playMotion(VOICE_MOTION_DIRECTORY_PATH + "SITDOWN.rmm");
                                break;
                            case "device.motion.standup":
                                tts = mMonitering.getString(R.string.nlu_standup);
                                playMotion(VOICE_MOTION_DIRECTORY_PATH + "STANDUP.rmm");
                                break;
                            case "service.locaiton.move":
                                tts = NLPUtils.getTTS(response);
                               String tableNum= NLPUtils.getPointName(response);
                                // "UNKNOWN" marks the attempt as failed and leaves the switch
                                // without moving; the TTS text from the response is still
                                // reported.
                                if(tableNum != null && tableNum.equals("UNKNOWN")) {
                                    success = false;
                                    break;
                                }

                                // startLocation takes the list position, not the point index. For
                                // indices [3, 5, 7] and point name "5", the loop stops with
                                // moveIndex 1. A name that does not parse as an integer throws
                                // NumberFormatException when the list is not empty, and the catch
                                // block handles it. With no match, nothing starts.
                                int moveIndex = 0;
                                Iterator<LocationItem> locationItem = mMonitering.getLocationManager().getLocationList().iterator();
                                while (locationItem.hasNext()){

                                    if(Integer.parseInt(tableNum) == locationItem.next().getIndex()){
                                        mMonitering.startLocation(moveIndex);
                                        break;
                                    }

                                    moveIndex++;
                                }

                                break;
                            case "service.location.charge":
                                tts = NLPUtils.getTTS(response);
                                // Charging goes to list position 0, the same position
                                // processDocking moves to.
                                mMonitering.startLocation(0);
                                break;
                            case "service.iot.on":
                            case "service.iot.off":
                                tts = NLPUtils.getTTS(response);
                                String iotDevice = NLPUtils.getIotDevice(response);

                                if(iotDevice != null) {
                                    // The device string is split on ':' into an index and an
                                    // action, e.g. "2:ON"; strings with fewer than two parts are
                                    // ignored.
                                    String[] devArr = iotDevice.split(":");
                                    if (devArr != null && devArr.length >= 2) {
                                        String deviceIndex = devArr[0];
                                        String act =  devArr[1];

                                        Log.d(TAG , "deviceIndex : "+deviceIndex + " act : " + act);
                                        Iterator<IotDeviceItem> iotDeviceItem = mMonitering.getLocationManager().getIotDeviceList().iterator();
                                        // iotIndex counts list positions: if the item whose index
                                        // equals deviceIndex sits at position 1, startIOT(1) runs.
                                        // Actions ON and OFF both go to startIOT; any other action
                                        // calls stopIOT.
                                        int iotIndex = 0;
                                        while (iotDeviceItem.hasNext()) {
                                            IotDeviceItem item = iotDeviceItem.next();
                                            Log.d(TAG ,"iotDeviceItem getDeviceName : " + item.getDeviceName());
                                            if (deviceIndex.equals( item.getIndex())) {

                                                if(act.equals("ON") ||act.equals("OFF") ) {
                                                    mMonitering.startIOT(iotIndex);
                                                } else {
                                                    mMonitering.stopIOT();
                                                }

                                                break;
                                            }

                                            iotIndex++;
                                        }
                                    }
                                }

                                break;
                            default:
                                // For an unrecognized intent, only a retry toast is shown here;
                                // the method still reports success true with an empty tts below.
                                Toast.makeText(App.getInstance().getApplicationContext(), R.string.nlu_speech_retry, Toast.LENGTH_SHORT).show();
                                break;
                        }

                        // Plays the completion animation and, after 400 ms, hides the voice
                        // layout, resets the icon and returns the state to None. Any earlier
                        // pending reset is removed first, so only one runs.
                        if (icon_voice_command != null) {
                            icon_voice_command.setImageResource(R.drawable.anim_mic_complete);
                            AnimationDrawable frameAnimComplete = (AnimationDrawable) icon_voice_command.getDrawable();
                            frameAnimComplete.start();

                            icon_voice_command.removeCallbacks(voiceIdleRunnable);
                            icon_voice_command.postDelayed(voiceIdleRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    mMonitering.hideVoiceLayout();
                                    icon_voice_command.setImageResource(R.drawable.selector_menu_bar_voice_cmd_off);
                                    voiceRecgState = VoiceRecgState.None;
                                }
                            }, 400);
                        }

            			// The activity receives the reply text and the outcome after the idle
            			// reset is scheduled.
            			mMonitering.onVoiceCommandResult(tts, success);
            		} catch (Exception e) {
            			e.printStackTrace();
                        if (icon_voice_command != null) {
                            icon_voice_command.setImageResource(R.drawable.anim_mic_complete);
                            AnimationDrawable frameAnimComplete = (AnimationDrawable) icon_voice_command.getDrawable();
                            frameAnimComplete.start();

                            icon_voice_command.removeCallbacks(voiceIdleRunnable);
                            icon_voice_command.postDelayed(voiceIdleRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    mMonitering.hideVoiceLayout();
                                    icon_voice_command.setImageResource(R.drawable.selector_menu_bar_voice_cmd_off);
                                    voiceRecgState = VoiceRecgState.None;
                                }
                            }, 400);
                        }

                        String tts = mMonitering.getString(R.string.nlu_speech_retry);
                        mMonitering.onVoiceCommandResult(tts, false);
            		}
            	}
            }
    	});
    }
    
    /**
     * Motion requests wrap the file path in bracketed fields, as in "[MOTION][PLAY][<path>]".
     */
    private void playMotion(String motionPath) {
    	mIop.reqCommand("[MOTION][PLAY][" + motionPath + "]");
    }
    
    private void stopMotion(String motionPath){
    	mIop.reqCommand("[MOTION][STOP][" + motionPath + "]");
    }
    
    /**
     * Records the tapped view as the voice icon, then toggles. From Listening or Analizing it
     * cancels a pending idle reset, stops recognition, hides the layout and returns to None; from
     * None it starts listening.
     */
    public void processVoiceCommand(View v) {
        icon_voice_command = (ImageView) v;
    	Log.e(TAG, "voiceRecgState : " + voiceRecgState);
    	if (voiceRecgState != VoiceRecgState.None) {
            icon_voice_command.removeCallbacks(voiceIdleRunnable);
    		stopVoiceCommand();
            mMonitering.hideVoiceLayout();
    		if (icon_voice_command != null) {
    			icon_voice_command.setImageResource(R.drawable.selector_menu_bar_voice_cmd_off);
    		
    		}
    		voiceRecgState = VoiceRecgState.None;
    	} else {
    		startVoiceCommand();
    	}
    }

    public VoiceRecgState getVoiceRecgState() {
    	return voiceRecgState;
    }

    /**
     * Toggles docking: on starts location movement toward list position 0, and off stops any
     * location movement.
     */
    public void processDocking(View v) {
        if (mDockingOn) {
            mMonitering.getLocationManager().stopLocationMoving();
            mDockingOn = false;
        } else {
            mDockingOn = true;
            mMonitering.getLocationManager().startLocationMoving(0);
        }
    }
    
    public boolean isDockingOn() {
    	return mDockingOn;
    }

    public boolean isFlash() {
    	return mFlashOn;
    }
    
    /**
     * Only the flag and the icon change; no command is sent, and callers read the flag through
     * isVT.
     */
    public void processVT(View v) {
        ImageView iv = (ImageView) v;
        if (DEBUG) Log.d(TAG, "processVT() : toVT=" + !mVTOn);
        if (mVTOn) {
            mVTOn = false;
            iv.setImageResource(R.drawable.selector_mini_menu_video_off);
        } else {
            iv.setImageResource(R.drawable.selector_mini_menu_video_on);
            mVTOn = true;
        }
    }
    
    public boolean isVT() {
    	return mVTOn;
    }
    
    public boolean isMicOn() {
    	return mMicOn;
    }
    
    /**
     * Toggles audio transmission with the AUDIO_AAC_TRANS start and stop commands. The same flag
     * decides whether voice commands stop and restart the capturer.
     */
    public void processMic(View v) {
    	ImageView iv = (ImageView) v;
    	
    	if (mMicOn) {
    		iv.setImageResource(R.drawable.selector_mini_menu_audio_off);
    		mMicOn = false;
            mIop.sendCommand("AUDIO_AAC_TRANS_STOP");
    	} else {
    		iv.setImageResource(R.drawable.selector_mini_menu_audio_on);
    		mMicOn = true;
    		mIop.sendCommand("AUDIO_AAC_TRANS_START");
    	}
    }
    
    /**
     * Stopping clears mRec first, so onVideoReceivedData stops feeding frames before the file is
     * closed. Starting sets mRec only after startH264rawData has opened the files, so a failed
     * start leaves the flag, the icon and the overlay unchanged.
     */
    public void processRec() {
    	OverlayView ov = mMonitering.getOverlayView();
    	ImageView iv = (ImageView)ov.findViewById(R.id.icon_rec);
    	
    	if (mRec) {
    		mRec = false;
            finishH264rawData();
    		iv.setImageResource(R.drawable.selector_menu_bar_rec_off);
    		mMonitering.removeRecView();
    		mIop.reqCommand("[VIDEO_REC_STOP]");
    	} else {
    	    if (startH264rawData()) {
                mRec = true;
                iv.setImageResource(R.drawable.selector_menu_bar_rec_on);
                mMonitering.addRecView();
                Toast.makeText(App.getInstance().getApplicationContext(),
                        R.string.rec_start,
                        Toast.LENGTH_SHORT).show();
                mIop.reqCommand("[VIDEO_REC_START]");
            }
    	}
    }
    
    public boolean isRec() {
    	return mRec;
    }
    
  /**
   * Prepares a recording. The temp base name, built from the current time, is kept in
   * recordingPath, and the raw stream and its index go to "<base>.raw" and "<base>.info". Returns
   * false with a failure toast when the directory check or the open fails.
   */
  private boolean startH264rawData() {
        if (DEBUG) Log.d(TAG, "startH264rawData()");
  
        if (mH264Wrapper == null)
            mH264Wrapper = new FFMpegWrapper();

        if (mH264Wrapper == null) {
            DarkToast.show(R.string.rec_failed);
            return false;
        }
  	
        String tempName = recordingPath = getRecTempFileName();
        String tempFile = tempName + ".raw";
        String infoFile = tempName + ".info";

        if (checkDirectory(DIRECTORY_REC)) {
            // Set before opening, so the first buffer written after a start must begin with SPS
            // and contain an IDR slice.
            m_bWaitForIFrame = true;
            if (mH264Wrapper.openH264rawFile(tempFile, infoFile)) {
                if (DEBUG) Log.d(TAG, "openH264rawFile : success");
            } else {
                if (DEBUG) Log.d(TAG, "openH264rawFile : failed");
                DarkToast.show(R.string.rec_failed);
                return false;
            }
            return true;
        } else {
            if (DEBUG) Log.d(TAG, "openH264rawFile : failed");
            DarkToast.show(R.string.rec_failed);
            return false;
        }
    }

	/**
	 * Feeds one received H.264 buffer into the recording; buffers of 5 bytes or fewer are ignored.
	 * While waiting for a key frame, a buffer is accepted only if it starts with the 4-byte start
	 * code followed by an SPS NAL unit (type 7) and contains an IDR slice (type 5). Its bytes
	 * before the IDR start code, the SPS/PPS header, initialize the file with the current width
	 * and height.
	 */
	public void writeH264rawData(byte[] data) {
        if (mH264Wrapper != null) {
        	if (DEBUG) Log.d(TAG, "writeH264rawData() : m_bWaitForIFrame = " + m_bWaitForIFrame);
        	if (DEBUG) Log.d(TAG, "writeH264rawData() : data.length = " + data.length);  
        	if (m_bWaitForIFrame && data.length > 5) {
                // (data[4] & 0x1F) takes the NAL unit type from the header byte; 0x67, for
                // example, gives 7.
                if (data[0] == 0x00 && data[1] == 0x00 && data[2] == 0x00 && data[3] == 0x01 && (data[4] & 0x1F) == 0x07) {
                    int iFrameOffset = findIFrame(data);
                    if (iFrameOffset < 0) {
                        if (DEBUG) Log.d(TAG, "writeH264rawData() : Drop frame");
                        return;
                    }
                    m_bWaitForIFrame = false;
                	if (DEBUG) Log.d(TAG, "find iFrame");
                    if (DEBUG) Log.d(TAG, "len = " + iFrameOffset);

                    // SPS/PPS header in front of the I-frame
                    byte[] iFrame = new byte[iFrameOffset];
                    System.arraycopy(data, 0, iFrame, 0, iFrameOffset);

                    // Runs once per recording, because m_bWaitForIFrame has just been cleared and
                    // stays false until finishH264rawData.
                    mH264Wrapper.initH264rawFile(iFrame, iFrameOffset, getH264Width(), getH264Height());
                    makeH264rawData(true, data);
                } else {
                    if (DEBUG) Log.d(TAG, "writeH264rawData() : Drop frame");
                }
            } else {
                if (data.length > 5) {
                    // After initialization, a buffer starting with SPS (7) or PPS (8) is written
                    // from its IDR slice, and makeH264rawData drops it if no IDR is found. Every
                    // other buffer is written whole, minus its start code.
                    if (data[0] == 0x00 && data[1] == 0x00 && data[2] == 0x00 && data[3] == 0x01 && ((data[4] & 0x1F) == 0x07 || (data[4] & 0x1F) == 0x08)) {
                        makeH264rawData(true, data);
                    } else {
                        makeH264rawData(false, data);
                    }
                }
            }
  		}
    }
  	  	
  	/**
  	 * Formats each byte as two lowercase hex digits and a space, so {0x00, 0x1F} gives "00 1f ".
  	 */
  	private String byteArrayToHex(byte[] ba) {
  	    StringBuilder sb = new StringBuilder();
  	    for(byte b: ba)
  	    	sb.append(String.format("%02x ", b&0xff));
  	    return sb.toString();
  	}
  	
  	/**
  	 * Width follows the definition setting: 640 when it is set, otherwise 320. getH264Height gives
  	 * 480 or 240 to match.
  	 */
  	public int getH264Width() {
        int width = 320; // QVGA
        if (App.getInstance().getSettingItems().isDefinition())
            width = 640; // VGA

        return width;
    }
  	
  	public int getH264Height() {
        int height = 240; // QVGA
        if (App.getInstance().getSettingItems().isDefinition())
            height = 480; // VGA

        return height;
    }

  	/**
  	 * The file is closed under a name built from the current time, so the mp4 name reflects the
  	 * stop time while the temp names reflect the start time. The wrapper is dropped so the next
  	 * start builds a new one, and the flag is reset even when no wrapper exists.
  	 */
  	public void finishH264rawData() {
        if (DEBUG) Log.d(TAG, "finishH264rawData()");
  	
        if (mH264Wrapper != null) {
            String recFilePath = getRecFileName();
            mH264Wrapper.closeH264rawFile(recFilePath);
            removeH264TempFiles();
            mH264Wrapper = null;

            notifyMediaStoreScanner(recFilePath, false);
        }
        m_bWaitForIFrame = false;
    }
  	
  	private void removeH264TempFiles() {
        // mH264TempFiles holds the temp files' suffixes after the "Rec_H264" placeholder.
        for (String tempFile : mH264TempFiles)
            new File(recordingPath + tempFile.substring(tempFile.indexOf('.'))).delete();
    }

  	/**
  	 * Turns one buffer into a length-prefixed record: the 4-byte start code is dropped and a
  	 * 2-byte big-endian length is put first. With SPS/PPS, copying starts at the IDR start code.
  	 * For example, 100 bytes with the IDR at offset 30 give len 70, len_2 66, and a 68-byte record
  	 * of 0x00 0x42 followed by data[34..99].
  	 */
  	private void makeH264rawData(boolean isWithSpsAndPps, byte[] data) {

        byte[] bytePacket = new byte[2];
        byte[] rawData;
        int len,len_2,len_3, offsetIFrame;
        short s;

        offsetIFrame = 4; // skip the 4-byte start code
        if (isWithSpsAndPps) {
            int offset = findIFrame(data);
            if (offset < 0) {
                if (DEBUG) Log.d(TAG, "makeH264rawData() : Drop frame");
                return;
            }
            len = data.length - offset;
            len_2 = len - 4;
            len_3 = len - 2;
            // The payload length is stored as a short, so only its low 16 bits reach the prefix.
            s = (short) len_2;
            rawData = new byte[len_3];
            offsetIFrame += offset;
        } else {
            len = data.length;
            if (len < 4) {
                if (DEBUG) Log.d(TAG, "makeH264rawData() : Drop frame");
                return;
            }
            len_2 = len - 4;
            len_3 = len - 2;
            s = (short) len_2;
            rawData = new byte[len_3];
        }

        ByteBuffer.wrap(bytePacket).order(ByteOrder.BIG_ENDIAN).asShortBuffer().put(s);

        // 2-byte big-endian length followed by the NAL data
        System.arraycopy(bytePacket, 0, rawData, 0, 2);
        System.arraycopy(data, offsetIFrame, rawData, 2, len_2);

        mH264Wrapper.writeH264rawFile(rawData, rawData.length, isWithSpsAndPps);
  	}

  	/**
  	 * Returns the offset of the first 00 00 00 01 start code whose next byte has NAL type 5, or -1
  	 * if there is none.
  	 */
  	private int findIFrame(byte[] findData) {
        // Find I-frame
        byte[] iFrameHeader = new byte[]{0x00, 0x00, 0x00, 0x01, 0x05};
        return findArray(findData, iFrameHeader, 0);
    }

  	/**
     * 기준 array에서 find array를 찾아 해당 위치값을 리턴한다.
     * @param src 기준이 되는  array
     * @param find 찾을  array
     * @param startIndex src에서 찾을 시작 지점
     * @return 해당 배열에서 find 배열의 위치. 못찾으면 -1
     */
    private int findArray(byte[] src, byte[] find, int startIndex) {

        // Empty arrays, a pattern longer than the source, or a start index past the end give -1.
        if( src.length == 0 || find.length == 0 )
            return -1;

        // find array가 src array보다 큰경우 문제가 발생한다.
        if( find.length > src.length  )
            return -1;

        if( startIndex >= src.length )
            return -1;

        int indexFind = -1;

        // Linear scan: each position whose byte equals the first pattern byte is checked in full,
        // and a match that would run past the end of src fails instead of throwing.
        for (int i = startIndex; i < src.length; i++) {
            byte b = src[i];
            if (b == find[0]) {
                //find 배열 첫번째 찾았으니 확인한다.
                boolean isStart = true;
                for (int j = 0; j < find.length; j++) {
                    if (src.length <= (i + j)) {
                        isStart = false;
                        break;
                    }

                    //마지막 바이트는 하위 5비트만 비교한다.
                    if(j == find.length - 1) {
                        // With a pattern ending in 0x05, both 0x65 and 0x25 match here.
                        if ((src[i + j] & 0x1f) != find[j]) {
                            isStart = false;
                            break;
                        }
                    }else {
                        if (find[j] != src[i + j]) {
                            isStart = false;
                            break;
                        }
                    }
                }
                if (isStart) {
                    indexFind = i;
                    break;
                }
            }
        }
        return indexFind;
    }
  	
  	/**
  	 * Same format as the one-argument version, but it stops after length bytes.
  	 */
  	private String byteArrayToHex(byte[] ba, int length) {
  	    StringBuilder sb = new StringBuilder();
  	    int count = 0;
  	    for(byte b: ba) {
  	    	if (count < length) {
  	    		sb.append(String.format("%02x ", b&0xff));
  	    		count++;
  	    	} else
  	    		break;
  	    }
  	    return sb.toString();
  	}

    /**
     * Debug-only hex dump of the first length bytes, clamped to the array size.
     */
    private void showMediaDataLog(byte[] data, int length) {
		if (DEBUG) {
			int len = length;
			if (len > data.length) {
				len = data.length;
			}
			byte[] printData = new byte[len];
			System.arraycopy(data, 0, printData, 0, len);
			String dataString = byteArrayToHex(printData, len);
	    	Log.d(TAG, "showMediaDataLog() : data.length=" + data.length + " data=" + dataString);
		}
	}
  	
    /**
     * Only sends the picture request to the robot; no file is written here.
     */
    public void processPicture(View v) {
    	mIop.sendCommand("[SRT][REQ][TAKE_PICTURE][EOP]");
    }
    
    /**
     * Creates the directory and any missing parents when the path is not already a directory;
     * returns false only when an exception is caught.
     */
    public boolean checkDirectory(String dirPath) {
        if (DEBUG) Log.d(TAG, "checkDirectory()");
    	
    	try {
            File file = new File(dirPath);

            if (!file.isDirectory()) {
                file.mkdirs();
                if (DEBUG) Log.d(TAG, "checkDirectory() : mkdirs");
            }

            return true;

    	} catch (Exception e) {
    		Log.e(TAG, "Directory failed:" + e);
    	}

        return false;
    }

    /**
     * Builds "<DIRECTORY_PICTURES>Remote_<14-digit timestamp>.jpg" using the activity's locale;
     * two calls in the same second give the same name.
     */
    public String getPictureFileName() {
        String filePath;
        String fileName;
        String format = "yyyyMMddHHmmss";

        SimpleDateFormat formatter = new SimpleDateFormat(format, mMonitering.getResources().getConfiguration().locale);
        fileName = formatter.format(new Date());

        filePath = DIRECTORY_PICTURES + FILENAME_PREFIX + fileName + ".jpg";

        if (DEBUG) Log.d(TAG, "getPictureFileName() : finalName=" + filePath);

        return filePath;
    }

    private String getRecFileName() {
        String filePath;
        String fileName;
        String format = "yyyyMMddHHmmss";

        SimpleDateFormat formatter = new SimpleDateFormat(format, mMonitering.getResources().getConfiguration().locale);
        fileName = formatter.format(new Date());

        filePath = DIRECTORY_REC + FILENAME_PREFIX + fileName + ".mp4";

        if (DEBUG) Log.d(TAG, "getRecFileName() : finalName=" + filePath);

        return filePath;
    }

    /**
     * Uses the same timestamp pattern as getRecFileName but adds no extension; startH264rawData
     * appends ".raw" and ".info".
     */
    private String getRecTempFileName() {
        String filePath;
        String fileName;
        String format = "yyyyMMddHHmmss";

        SimpleDateFormat formatter = new SimpleDateFormat(format, mMonitering.getResources().getConfiguration().locale);
        fileName = formatter.format(new Date());

        filePath = DIRECTORY_REC + FILENAME_PREFIX + fileName;

        if (DEBUG) Log.d(TAG, "getRecFileName() : finalName=" + filePath);

        return filePath;
    }

    /**
     * Registers a finished picture or recording: inserts a MediaStore row with its path and MIME
     * type, keeps the returned Uri for getLastThumbnailUri, broadcasts a scan request and shows a
     * toast. For pictures, it also acknowledges TAKE_PICTURE success to the robot. It then shows
     * the thumbnail overlay on the UI thread.
     */
    public void notifyMediaStoreScanner(String filePath, boolean isPicture) {
        if (DEBUG) Log.d(TAG, "notifyMediaStoreScanner() : fileName = " + filePath);
        
        File file = new File(filePath);

        ContentValues values = new ContentValues();

        if (isPicture) {
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            lastThumbnailUri = App.getInstance().getApplicationContext().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            values.put(MediaStore.Video.Media.TITLE, "RemoteControl");
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
            lastThumbnailUri = App.getInstance().getApplicationContext().getContentResolver()
                    .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }

        mMonitering.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

        if (isPicture) {
            DarkToast.show(R.string.picture_complete);
            mIop.ackCommand("[TAKE_PICTURE][SUCCESS]");
        } else {
            DarkToast.show(R.string.rec_saved);
        }

        OverlayView ov = mMonitering.getOverlayView();
        final ImageView thumbnail = (ImageView) ov.findViewById(R.id.icon_thumbnail);
        thumbnailLayout = (RelativeLayout) ov.findViewById(R.id.layout_thumbnail);
        drawer = (ImageView) ov.findViewById(R.id.icon_drawer);
        mMonitering.runOnUiThread(new Runnable() {
            public void run() {
                drawer.setVisibility(View.INVISIBLE);
                thumbnailLayout.setVisibility(View.VISIBLE);

                if (isPicture) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    thumbnail.setImageBitmap(bitmap);
                } else {
                    thumbnail.setImageBitmap(createVideoThumbNail(file.getAbsolutePath()));
                }

                // Removing a pending message first restarts the 5-second hide timer on each
                // capture, so an earlier timer cannot hide the new thumbnail early.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 5 * 1000);

                // Scaling is relative: the thumbnail grows by 0.25 in 250 ms, then shrinks by 0.25
                // in 500 ms, ending at the scale it started from.
                ViewPropertyAnimator vpaTab = thumbnail.animate().scaleXBy(0.25f).scaleYBy(0.25f)
                        .setDuration(250).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                ViewPropertyAnimator vpaTab2 = thumbnail.animate().scaleXBy(-0.25f).scaleYBy(-0.25f)
                                        .setDuration(500);
                                vpaTab2.start();
                            }
                        });
                vpaTab.start();
            }
        });
    }
    
    public void processSetting() {
    }

    /**
     * Joystick drive. The speed factor depends on the absolute pitch input: above 0.5 it is 100,
     * above 0.25 it is 250, otherwise 500. The result is negated and capped at 400 from above
     * only. For example, gap 0.2 and gap2 0.3 give speed -50 and pitch -300, while gap -2 and gap2
     * 0.1 give 1000, capped to 400. Releasing sends a zero MOVE and restores the menu bar.
     */
    public void processRoppMove(boolean on, float gap, float gap2) {
		long currentTime = System.currentTimeMillis();
		if (on) {
			int speed = (int) (gap * (Math.abs(gap2) > 0.5f ? 100 : Math.abs(gap2) > 0.25f ? 250 : 500)) * -1;
			int pitch = (int) (gap2 * -1000);
			speed = speed > 400 ? 400 : speed;
			// The command carries pitch before speed.
			mIop.sendCommand(true, "MOVE[__]" + pitch + "[__]" + speed, currentTime, false, false);

            // Both bars are hidden first, then shown again according to the running and drop
            // settings.
            mMonitering.hideRunningBar();
            mMonitering.hideDropInfo();
            if (mMonitering.mSettingItems.isRunning()) {
                mMonitering.hideDropInfo();
                mMonitering.showRunningBar();
            } else
                mMonitering.hideRunningBar();

            if (mMonitering.mSettingItems.isDrop()) {
                String dropText = mMonitering.getLocationManager().getDropText();
                if (dropText != null && dropText.length() != 0) {
                    mMonitering.hideRunningBar();
                    // The drop warning is spoken only when the direction agrees with the drop
                    // side: zero or positive pitch with a front drop, negative pitch with a rear
                    // one.
                    if (pitch >= 0 && mMonitering.getLocationManager().isDropFront() ||
                            pitch < 0 && !mMonitering.getLocationManager().isDropFront())
                        mMonitering.speakDropInfo();
                }
                mMonitering.showDropInfo();
            }

            mMonitering.hideMenuBar();
            // Sent at once, so the thumbnail overlay is hidden and the drawer shown while driving.
            handler.sendEmptyMessage(0);
		} else {
			mIop.sendCommand("SMARTMONITOR[__]MOVE[__]0[__]0");

            mMonitering.showMenuBar();
            mMonitering.hideRunningBar();
            mMonitering.hideDropInfo();
		}
	}

	/**
	 * While the robot charges, no move is sent; instead one message dialog is shown, and
	 * chargingDialog blocks new ones until it is dismissed.
	 */
	public void processRoppGyroMove(int speed, int pitch) {
		if (App.getInstance().isCharging()) {
            if (mMonitering != null && chargingDialog == null) {
                chargingDialog = mMonitering.showMessageDialog(mMonitering.getString(R.string.robot_is_charging));
                chargingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        chargingDialog = null;
                    }
                });
            }
            return;
        }

		long currentTime = System.currentTimeMillis();
        // This command carries speed before pitch.
        mIop.sendCommand(true, "MOVE[__]" + speed + "[__]" + pitch, currentTime, false, false);
	}

    /**
     * Head control is refused while the robot is charging, in the cradle or moving along a
     * location route. Otherwise vertical mode sends tilt valueY * -100 (0.5 gives -50), horizontal
     * mode sends pan valueX * 100, and release sends a zero HEAD command.
     */
    public void processRoppHead(boolean on, boolean returnOnTouchEvent, float valueX, float valueY) {
        long currentTime = System.currentTimeMillis();
	    if (App.getInstance().isCharging() || mMonitering.getLocationManager().isCradleState() ||
                mMonitering.getLocationManager().getMoving()) {

	        int resId = App.getInstance().isCharging() ? R.string.robot_is_charging : R.string.location_cradle;
            resId = App.getInstance().isCharging() ? R.string.robot_is_charging :
                    mMonitering.getLocationManager().isCradleState() ? R.string.location_cradle : resId;
            // Only this last assignment decides resId, by priority: charging first, then cradle,
            // then moving.
            resId = App.getInstance().isCharging() ? R.string.robot_is_charging :
                    mMonitering.getLocationManager().isCradleState() ? R.string.location_cradle :
                            mMonitering.getLocationManager().getMoving() ? R.string.location_moving_not_head : resId;

            if (mMonitering != null && chargingDialog == null) {
                chargingDialog = mMonitering.showMessageDialog(mMonitering.getString(resId));
                chargingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        chargingDialog = null;
                    }
                });
            }
            return;
	    }

		if (on) {
			if (returnOnTouchEvent) {
                mIop.sendCommand(false, "HEAD[__]0[__]" + (int) (valueY * -100), currentTime, false, false);
			} else {
                mIop.sendCommand(false, "HEAD[__]" + (int) (valueX * 100) + "[__]0", currentTime, false, false);
			}
		} else {
			mIop.sendCommand("SMARTMONITOR[__]HEAD[__]0[__]0");
		}
	}

    @Override
    public void onVideoCapturedData(int codec, byte[] videoData, int videoDataLength, int timestamp) {
    }

    @Override
    public void onVideoReceivedData(int codec, byte[] videoData, int videoDataLength, int timestamp) {
        // Only H.264 frames are recorded, and only while mRec is set.
        if (codec == MediaController.CODEC_H264 && mRec) {
            writeH264rawData(videoData);
        }
    }

    @Override
    public void onAudioCapturedData(int codec, byte[] audioData, int audioDataLength, int timestamp) {
    }

    @Override
    public void onAudioReceivedData(int codec, byte[] audioData, int audioDataLength, int timestamp) {
    }

    /**
     * Returns null until the first MediaStore insert.
     */
    public Uri getLastThumbnailUri() {
        return lastThumbnailUri;
    }

    /**
     * MICRO_KIND gives the smallest thumbnail. The call may return null, in which case
     * setImageBitmap clears the image.
     */
    private Bitmap createVideoThumbNail(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
    }

    /**
     * Forwards motion completion to the activity once one has been set.
     */
    public void onMotionCompleted(){
        Log.d(TAG, "onMotionCompleted");

        if(mMonitering != null)
            mMonitering.onMotionCompleted();
    }


    /**
     * Shared by both dialog paths; it is non-null while a dialog is showing and is cleared by that
     * dialog's dismiss listener.
     */
    private Dialog chargingDialog = null;
}
