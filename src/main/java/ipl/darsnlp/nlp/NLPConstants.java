package ipl.darsnlp.nlp;

/**
 * Message codes exchanged with the NLP service, grouped by hundreds: 100s voice input, 200s TTS,
 * 300s NLP results, 400s authentication, 500s listening and RMS, 600s TTS playback requests, 700
 * NLU requests. One integer identifies a message, so codes must stay distinct across groups.
 */
public class NLPConstants {
    // Messages from NLP Client to NLP Service
    /**
     * Command to NLP Service to register clients to receive messages.
     */
    public static final int MSG_REGISTER_CLIENT = 0;

    /**
     * Command to NLP Service to unregister clients to receive messages.
     */
    public static final int MSG_UNREGISTER_CLIENT = 1;

    public static final int MSG_VOICE_READY = 100;     // 음성입력 준비
    public static final int MSG_VOICE_BEGIN = 101;     // 음성입력 시작
    public static final int MSG_VOICE_RMS = 102;       // 음성입력 RMS값
    public static final int MSG_VOICE_END = 103;       // 음성입력 끝
    public static final int MSG_VOICE_ERROR = 104;     // 음성입력 에러
    public static final int MSG_VOICE_PARTIAL_RESULT = 105; // 음성입력중간결과값
    public static final int MSG_VOICE_RESULT = 106;    // 음성입력최종결과값
    public static final int MSG_VOICE_EVENT = 107;    // 음성입력 이벤트

    public static final int MSG_TTS_INIT = 200;    // TTS 초기화
    public static final int MSG_TTS_START = 201;    // TTS 시작
    public static final int MSG_TTS_DONE = 202;
    public static final int MSG_TTS_ERROR = 203;

    public static final int MSG_AUTH_RESULT = 400;     // 인증 결과
    public static final int MSG_AUTH_READY = 401;      // 인증 준비
    public static final int MSG_AUTH_NEED = 402;       // 인증 필요

    public static final int MSG_NLP_ERROR = 301;     // NLP결과 에러
    public static final int MSG_NLP_RESPONSE = 300;    // NLP결과값


    //def: 요청(Request) - 서비스(Service) 메시지
    /**
     * Command to NLP Service to start listening for voice input.
     */
    public static final int MSG_REQ_START_LISTENING = 500;
    public static final int MSG_REQ_STOP_LISTENING = 501;

    public static final int MSG_REQ_RMS = 502;      // RMS 요청
    /**
     * Reply code paired with MSG_REQ_RMS.
     */
    public static final int MSG_RES_RMS = 503;      // RMS 응답

    public static final int MSG_REQ_PLAY_TTS = 600;      // 응답받은 메시지를 TTS 하라는 것
    public static final int MSG_REQ_CANCEL_TTS = 601;      // 응답받은 메시지의 TTS를 취소하라는 것

    public static final int MSG_REQ_REQUEST_NLU = 700;      // NLU 서버에게 메시지 요청

    // Key for String Output of NLP Service
    public static final String KEY_NLP = "NLPData";
    /**
     * One key per kind of string output from the service, alongside KEY_NLP.
     */
    public static final String KEY_VOICE = "VoiceData";
    public static final String KEY_TTS = "TTSData";
    public static final String KEY_RMS = "RMSData";

    // NLP Contents IDs
    public static final String CONTENTS_MESSAGE = "MESSAGE";
    /**
     * Contents identifiers alongside CONTENTS_MESSAGE. UNKNOWN covers anything that matches none
     * of them.
     */
    public static final String CONTENTS_PHONE = "PHONE";
    public static final String CONTENTS_VIDEOPHONE = "VIDEOPHONE";
    public static final String CONTENTS_USERVICE = "USERVICE";
    public static final String UNKNOWN = "UNKNOWN";

    // Intent extras
    public static final String EXTRA_RESPONSE = "EXTRA_RESPONSE";
}
