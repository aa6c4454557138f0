/*
 * Wraps the robot's MULTIMEDIA commands: motion playback, the messenger (get, send, accept,
 * delete, user search), sub-scenarios, and H264 recording and streaming. Every request method
 * builds a Message with chained setters and passes it, with a listener and the shared
 * onResponseListenerSparseArray, to sendRequest; parse later finds that listener by the reply's
 * serial number. Listeners for messenger events, sub-scenario events and motion completion are
 * kept in fields set by the request that needs them, and REPORT messages go to whichever one is
 * current. motionPlayState tracks playback locally from the calls made and from DONE reports.
 */
package ipl.darsapi.category;

import android.content.Context;

import ipl.darsapi.Category;
import ipl.darsapi.Message;
import ipl.darsapi.Robot;

public class Multimedia extends Category {
    /**
     * Values a caller can pass as startH264's target; they are written into DATA1 as they are, so
     * H264_TARGET_ALL makes the first field "-1".
     */
    public static int H264_TARGET_ALL = -1;
    public static int H264_TARGET_SENDER = -2;

    /**
     * Local view of motion playback, set by playMotion, pauseMotion and stopMotion when the
     * request is sent rather than when the robot answers, and reset to stopped by a MOTION_PLAY
     * DONE report.
     */
    public static final int MotionPlayStateStopped = 0;
    public static final int MotionPlayStatePaused = 1;
    public static final int MotionPlayStateStarted = 2;

    private static Multimedia instance;
    private int motionPlayState = MotionPlayStateStopped;
    /**
     * Each event listener field holds one listener; the request that sets it replaces any earlier
     * one, and REPORT handling in parse calls whichever is current.
     */
    private OnUserSearchedEventListener onUserSearchedEventListener;
    private OnMessageEventListener onMessageEventListener;
    private OnSubScenarioEventListener onSubScenarioEventListener;
    private OnMotionPlayCompleteEventListener onMotionPlayCompleteEventListener;

    protected Multimedia(Context context, String deviceID) {
        super(context, deviceID);
    }

    /**
     * Lazily created singleton; the Context of the first call is kept and the device id passed is
     * always "Robot".
     */
    public static Multimedia getInstance(Context context) {
        if (Multimedia.instance == null) {
            Multimedia.instance = new Multimedia(context, "Robot");
        }

        return Multimedia.instance;
    }

    public int getMotionPlayState() {
        return motionPlayState;
    }

    /*
    모션을 재생한다.
    재생이 끝나면 OnMotionPlayCompleteEventListener가 호출된다.
     */
    public int playMotion(String motionName, Robot.OnResponseListener responseListener, OnMotionPlayCompleteEventListener onMotionPlayCompleteEventListener) throws IllegalStateException {
        this.onMotionPlayCompleteEventListener = onMotionPlayCompleteEventListener;

        // State becomes Started before the request goes out, so it reads Started even if the robot
        // then rejects the command.
        this.motionPlayState = MotionPlayStateStarted;

        return sendRequest(new Message()
                .setCategory("MULTIMEDIA")
                .setMainCmd("MOTION_PLAY")
                .setSubCmd1("START")
                .setData1(motionName)            // 모션명
                , responseListener, onResponseListenerSparseArray);
    }

    /*
    모션동작의 진행을 멈춘다.
    */
    public int pauseMotion(Robot.OnResponseListener responseListener) throws IllegalStateException {
        // Pausing keeps the completion listener, so a later DONE report still reaches it.
        this.motionPlayState = MotionPlayStatePaused;

        return sendRequest(new Message()
                .setCategory("MULTIMEDIA")
                .setMainCmd("MOTION_PLAY")
                .setSubCmd1("PAUSE")
                , responseListener, onResponseListenerSparseArray);
    }

    /*
    모션을 멈춘다.
     */
    public int stopMotion(Robot.OnResponseListener responseListener) throws IllegalStateException {
        // Clearing the listener means a DONE report arriving after a stop does not call it, though
        // parse still resets the state to stopped.
        this.onMotionPlayCompleteEventListener = null;

        this.motionPlayState = MotionPlayStateStopped;

        return sendRequest(new Message()
                .setCategory("MULTIMEDIA")
                .setMainCmd("MOTION_PLAY")
                .setSubCmd1("STOP")
                , responseListener, onResponseListenerSparseArray);
    }

    public interface OnGetMessageResponseListener {
        /*
        result가 "SUCCESS"가 아니면 나머지 값은 -1 또는 null로 넘어온다.
        */
        int onGetMessageResult(int sn, String result, int msgId, int senderUserId, int msgType, int flag, String sendDate, String sender, int nSpeedX100, String data1, String data2, String title);
    }

    /*
    메시지를 받아온다.
    */
    public int getMessage(int nLocalMsgId, int nSeconds, String msgId, int userId, OnGetMessageResponseListener onGetMessageResponseListener) throws IllegalStateException {
        // DATA1 packs three numbers with colons, in the order local id, seconds, user id; for
        // example (12, 30, "M7", 5) sends DATA1 "12:30:5" and DATA2 "M7". The GET reply reaches
        // the listener through the sn lookup in parse.
        String requestData1 = String.format("%d:%d:%d", nLocalMsgId, nSeconds, userId);
        return sendRequest(new Message()
                .setCategory("MULTIMEDIA")
                .setMainCmd("MESSENGER")
                .setSubCmd1("GET")
                .setData1(requestData1)
                .setData2(msgId)
                , onGetMessageResponseListener, onResponseListenerSparseArray);
    }

    public interface OnMessageEventListener {
        int onMessageEventReceived(String msgID, int nMessageCount, int nRequestCount, int isRequestMessage);
    }

    public interface OnMessageResponseListener {
        /*
        result: "SUCCESS", "FAIL"
        */
        int onMessageResponse(int sn, String result, int nErrorCode);
    }

    /*
    메시지를 전송한다.
      */
    public int sendMessage(int userId, int serviceId, int msgType, int msgId, int flag, int level, String messageContent, String serverTitle, String title2, String data2, OnMessageResponseListener onMessageResponseListener, OnMessageEventListener onMessageEventListener) throws IllegalStateException {
        // Replaces the shared MSG_EVENT listener; sendRequestMessage and sendAcceptMessage do the
        // same, so whichever of the three ran last decides who receives MSG_EVENT reports.
        this.onMessageEventListener = onMessageEventListener;

        // Example: (7, 1, 2, 40, 0, 3) gives DATA1 "7:1:2:40:0:3". RESERVED2 joins the three
        // titles with colons, and String.format writes a null title as the text "null".
        String data1 = String.format("%d:%d:%d:%d:%d:%d", userId, serviceId, msgType, msgId, flag, level);
        String reserved2 = String.format("%s:%s:%s", serverTitle, title2, data2);

        return sendRequest(new Message()
                .setCategory("MULTIMEDIA")
                .setMainCmd("MESSENGER")
                .setSubCmd1("SEND")
                .setData1(data1)
                .setData2(messageContent)
                .setReserved2(reserved2)
                , onMessageResponseListener, onResponseListenerSparseArray);
    }

    /*
    특정 메시지의 전송을 요청한다.
    */
    public int sendRequestMessage(int sn, String key, OnMessageResponseListener onMessageResponseListener, OnMessageEventListener onMessageEventListener) throws IllegalStateException {
        this.onMessageEventListener = onMessageEventListener;

        return sendRequest(new Message()
                .setCategory("MULTIMEDIA")
                .setMainCmd("MESSENGER")
                .setSubCmd1("SEND_REQ")
                .setData1(Integer.toString(sn))
                .setData2(key)
                , onMessageResponseListener, onResponseListenerSparseArray);
    }


    /*
    메시지 수신 수락을 전송한다.
        reserved2: "${recipient_index}:${serial_key_4}"
     */
    public int sendAcceptMessage(int messageId, int senderUserId, int recipient_index, int serial_key_4, OnMessageResponseListener onMessageResponseListener, OnMessageEventListener onMessageEventListener) throws IllegalStateException {
        this.onMessageEventListener = onMessageEventListener;

        // Example: recipient_index 2 and serial_key_4 1234 give RESERVED2 "2:1234"; messageId and
        // senderUserId go as decimal text in DATA1 and DATA2.
        String reserved2 = String.format("%d:%d", recipient_index, serial_key_4);

        return sendRequest(new Message()
                .setCategory("MULTIMEDIA")
                .setMainCmd("MESSENGER")
                .setSubCmd1("SEND_ACCEPT")
                .setData1(Integer.toString(messageId))
                .setData2(Integer.toString(senderUserId))
                .setReserved2(reserved2)
                , onMessageResponseListener, onResponseListenerSparseArray);
    }

    /*
    메시지를 삭제한다.
        지우고자 하는 메시지의 ID를 DATA1, 사용자ID를 DATA2로 넣어준다.
     */
    public int deleteMessage(int messageId, int userId, Robot.OnResponseListener onResponseListener) throws IllegalStateException {

        return sendRequest(new Message()
                .setCategory("MULTIMEDIA")
                .setMainCmd("MESSENGER")
                .setSubCmd1("DEL")
                .setData1(Integer.toString(messageId))
                .setData2(Integer.toString(userId))
                , onResponseListener, onResponseListenerSparseArray);
    }

    public interface OnUserSearchedEventListener {
        /*
        result: "SUCCESS"가 아니면 userList는 null로 넘어온다.
        */
        int onUserSearched(String result, String userList);
    }

    /*
    검색대상 유형에 따라 사용자를 검색한다.
     */
    public int searchUser(int userType, int age, String key, OnUserSearchedEventListener onUserSearchedEventListener) throws IllegalStateException {
        // The listener is also passed as the response listener, and parse answers it through the
        // sn lookup on the RES reply.
        this.onUserSearchedEventListener = onUserSearchedEventListener;

        return sendRequest(new Message()
                .setCategory("MULTIMEDIA")
                .setMainCmd("MESSENGER")
                .setSubCmd1("SEARCH_USER")
                .setData1(Integer.toString(userType))
                .setData2(Integer.toString(age))
                .setReserved2(key)
                , onUserSearchedEventListener, onResponseListenerSparseArray);
    }

    public interface OnSubScenarioEventListener {
        void onSubScenarioEvent(int messageID, int groupID, int bitFlag, int val, String str);
    }

    /*
    서브 시나리오를 시작시킨다.
        DATA1에는 시나리오 명이 들어간다.
    */
    public int startSubScenario(String scenarioName, Robot.OnResponseListener responseListener, OnSubScenarioEventListener onSubScenarioEventListener) {
        // Sub-scenario REPORT events go to this listener until a later startSubScenario replaces
        // it; stopSubScenario leaves it set.
        this.onSubScenarioEventListener = onSubScenarioEventListener;

        return sendRequest(new Message()
                .setCategory("MULTIMEDIA")
                .setMainCmd("SUBSCENARIO")
                .setSubCmd1("START")
                .setData1(scenarioName)
                , responseListener, onResponseListenerSparseArray);
    }

    /*
    서브 시나리오를 멈춘다.
    */
    public int stopSubScenario(Robot.OnResponseListener responseListener) {
        return sendRequest(new Message()
                .setCategory("MULTIMEDIA")
                .setMainCmd("SUBSCENARIO")
                .setSubCmd1("STOP")
                , responseListener, onResponseListenerSparseArray);
    }

    /*
    동영상을 녹화한다.
        녹화 동영상이 저장될 파일명을 DATA2에 넣는다.
        DATA1은 "bitrate:오디오포함:YUV" 형태이며, bitrate는 500 ~ 1500으로 제한된다.
    */
    public int startRecordCamera(String filename, int bitrate, boolean isIncludeAudio, boolean isYUVFormat, Robot.OnResponseListener responseListener) throws IllegalStateException {
        // Clamped before formatting: 300 is sent as 500, 2000 as 1500, and 800 unchanged.
        if (bitrate < 500) {
            bitrate = 500;
        } else if (bitrate > 1500) {
            bitrate = 1500;
        }

        // Booleans become 1 or 0, so bitrate 800 with audio and without YUV gives "800:1:0".
        String data1 = String.format("%d:%d:%d", bitrate, isIncludeAudio ? 1 : 0, isYUVFormat ? 1 : 0);

        return sendRequest(new Message()
                .setCategory("MULTIMEDIA")
                .setMainCmd("H264")
                .setSubCmd1("RECORD")
                .setSubCmd2("START")
                .setData1(data1)
                .setData2(filename)
                , responseListener, onResponseListenerSparseArray);
    }

    /*
    동영상 녹화를 그만둔다.
     */
    public int stopRecordCamera(Robot.OnResponseListener responseListener) throws IllegalStateException {
        return sendRequest(new Message()
                .setCategory("MULTIMEDIA")
                .setMainCmd("H264")
                .setSubCmd1("RECORD")
                .setSubCmd2("STOP")
                , responseListener, onResponseListenerSparseArray);
    }


    /*
    영상 데이터를 전송한다.
        bitRate는 500 ~ 1500으로 제한된다.
     */
    public int startH264(int target, int bitRate, boolean isIncludeAudio, boolean isYUVFormat, boolean isInnerCamera, Robot.OnResponseListener responseListener) throws IllegalStateException {
        // Same clamp as startRecordCamera: out-of-range values are pulled to the nearer bound.
        if (bitRate < 500) {
            bitRate = 500;
        } else if (bitRate > 1500) {
            bitRate = 1500;
        }

        // Five colon-separated fields in this order; for example H264_TARGET_ALL, 1000, audio on,
        // YUV off and inner camera on give "-1:1000:1:0:1".
        String data1 = String.format("%d:%d:%d:%d:%d", target, bitRate, (isIncludeAudio ? 1 : 0), (isYUVFormat ? 1 : 0), (isInnerCamera ? 1 : 0));

        return sendRequest(new Message()
                .setCategory("MULTIMEDIA")
                .setMainCmd("H264")
                .setSubCmd1("START")
                .setData1(data1)
                , responseListener, onResponseListenerSparseArray);
    }

    /*
    영상 데이터 전송을 그만둔다.
     */
    public int stopH264(Robot.OnResponseListener responseListener) throws IllegalStateException {
        return sendRequest(new Message()
                .setCategory("MULTIMEDIA")
                .setMainCmd("H264")
                .setSubCmd1("STOP")
                , responseListener, onResponseListenerSparseArray);
    }

    public interface OnMotionPlayCompleteEventListener {
        int onMotionPlayCompleted();
    }

    /**
     * RES replies first go to a plain Robot.OnResponseListener with DATA1, then, for MESSENGER
     * replies, to the typed listener stored under the same sn. REPORT messages go to the event
     * listener fields. A thrown exception anywhere is printed and super.parse still runs.
     */
    @Override
    protected void parse(Message data) {
        try {
            int sn = data.getSn();
            switch (data.getTr()) {
                case "RES": {
                    Object listener = onResponseListenerSparseArray.get(sn);
                    if (listener != null && listener instanceof Robot.OnResponseListener) {
                        ((Robot.OnResponseListener) listener).onResponse(sn, data.getData1());
                    }
                    // Removed before the typed callbacks below, which work from the local listener
                    // variable instead.
                    onResponseListenerSparseArray.remove(sn);

                    String mainCmd = data.getMainCmd();
                    switch (mainCmd) {
                        case "MESSENGER": {
                            String subCmd1 = data.getSubCmd1();
                            switch (subCmd1) {
                                case "GET": {
                                    // A null DATA1 would throw at equals; the outer handler
                                    // catches it and no callback runs.
                                    String res = data.getData1();
                                    if(res.equals("SUCCESS")){
                                        try {
                                            // DATA2 holds ten colon-separated fields: msgId,
                                            // senderUserId, msgType, flag, sendDate, sender,
                                            // nSpeedX100, data1, data2, title. Fewer than ten
                                            // gives no callback at all, extra fields are ignored,
                                            // and a non-number in a numeric field throws and is
                                            // caught below, again with no callback.
                                            String[] fields = data.getData2().split(":");
                                            if(fields.length >= 10) {
                                                int msgId = Integer.parseInt(fields[0]);
                                                int senderUserId = Integer.parseInt(fields[1]);
                                                int msgType = Integer.parseInt(fields[2]);
                                                int flag = Integer.parseInt(fields[3]);
                                                String sendDate = fields[4];
                                                String sender = fields[5];
                                                int nSpeedX100 = Integer.parseInt(fields[6]);
                                                String data1 = fields[7];
                                                String data2 = fields[8];
                                                String title = fields[9];
                                                if (listener instanceof OnGetMessageResponseListener) {
                                                    ((OnGetMessageResponseListener) listener).onGetMessageResult(data.getSn(), res, msgId, senderUserId, msgType, flag, sendDate, sender, nSpeedX100, data1, data2, title);
                                                }
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }else {
                                        if (listener instanceof OnGetMessageResponseListener) {
                                            ((OnGetMessageResponseListener) listener).onGetMessageResult(data.getSn(), res, -1, -1, -1, -1, null, null, -1, null, null, null);
                                        }
                                    }
                                } break;
                                // SEND and SEND_ACCEPT have empty bodies with no break, so they
                                // fall through to SEND_REQ and share its handling.
                                case "SEND": {
                                }
                                case "SEND_ACCEPT": {
                                }
                                case "SEND_REQ": {
                                    // DATA1 goes out as the result and DATA2 is parsed as the
                                    // error code; if DATA2 is not an integer the exception is
                                    // printed and the listener is not called.
                                    if (listener != null && listener instanceof OnMessageResponseListener) {
                                        try {
                                            ((OnMessageResponseListener) listener).onMessageResponse(sn, data.getData1(), Integer.parseInt(data.getData2()));
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                } break;
                                case "SEARCH_USER": {
                                    String result = data.getData1();
                                    // DATA2 is only forwarded on SUCCESS; every other result
                                    // passes a null user list.
                                    if (result.equals("SUCCESS")) {
                                        if (listener instanceof OnUserSearchedEventListener) {
                                            ((OnUserSearchedEventListener) listener).onUserSearched(result, data.getData2());
                                        }
                                    } else {
                                        if (listener instanceof OnUserSearchedEventListener) {
                                            ((OnUserSearchedEventListener) listener).onUserSearched(result, null);
                                        }
                                    }
                                } break;
                            }
                        } break;
                    }
                    break;
                }
                case "REPORT" : {
                    String mainCmd = data.getMainCmd();
                    switch (mainCmd) {
                        case "MESSENGER" : {
                            String subCmd1 = data.getSubCmd1();
                            switch (subCmd1){
                                case "MSG_EVENT" : {
                                    if (onMessageEventListener != null) {
                                        try {
                                            // RESERVED1 goes out as the message id, DATA1 as the
                                            // message count, DATA2 as the request count and the
                                            // first RESERVED2 element as the request flag; any
                                            // non-numeric value drops the event.
                                            onMessageEventListener.onMessageEventReceived(data.getReserved1(), Integer.parseInt(data.getData1()), Integer.parseInt(data.getData2()), Integer.parseInt(data.getReserved2()[0]));
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                } break;
                            }
                        } break;
                        case "SUBSCENARIO" : {
                           if(onSubScenarioEventListener != null){
                               try {
                                   // SUBCMD2, RESERVED1, DATA1 and DATA2 must all be integers; if
                                   // any is not, the exception is printed and the event is
                                   // dropped.
                                   int messageID = Integer.parseInt(data.getSubCmd2());
                                   int groupID = Integer.parseInt(data.getReserved1());
                                   int bitFlag = Integer.parseInt(data.getData1());
                                   int val = Integer.parseInt(data.getData2());
                                   String str = data.getReserved2()[0];
                                   onSubScenarioEventListener.onSubScenarioEvent(messageID, groupID, bitFlag, val, str);
                               }catch(Exception e){
                                   e.printStackTrace();
                               }
                           }
                        }break;
                        case "MOTION_PLAY" : {
                            // Only a DONE report ends playback; other MOTION_PLAY reports are
                            // ignored. The listener is not cleared here, so it stays until
                            // stopMotion or the next playMotion replaces it.
                            if(data.getSubCmd2().equals("DONE")){
                                this.motionPlayState = MotionPlayStateStopped;
                                if(onMotionPlayCompleteEventListener != null) onMotionPlayCompleteEventListener.onMotionPlayCompleted();
                            }
                        }break;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called for every message, even after an exception was caught above.
        super.parse(data);
    }
}
