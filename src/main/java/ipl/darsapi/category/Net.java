/*
 * Sends NET_CONNECT requests for ping, stream start and stop, and disconnect, plus an
 * activity-start command that goes through sendNCRMessage instead of sendRequest. Each request
 * method builds a Message with chained setters and registers its response listener in the shared
 * onResponseListenerSparseArray, and parse answers that listener by serial number when a RES
 * message arrives. Net keeps no state of its own besides the singleton.
 */
package ipl.darsapi.category;

import android.content.Context;

import ipl.darsapi.Category;
import ipl.darsapi.Message;
import ipl.darsapi.Robot;

/*
NET_CONNECT category는 서버와의 연결상태를 확인하는 PING과, 동영상 데이터를 전송하는 H264에 대한 컨트롤이 있습니다.
네트워크가 끊겼을 때의 local 컨텐츠를 지정할 수 있습니다.
액티비티와 관련된 커맨드를 전송합니다.
 */
public class Net extends Category {
    private static Net instance;

    protected Net(Context context, String deviceID) {
        super(context, deviceID);
    }

    /**
     * Lazily created singleton; the first Context is kept and contexts from later calls are
     * ignored.
     */
    public static Net getInstance(Context context) {
        if (Net.instance == null) {
            Net.instance = new Net(context, "Robot");
        }

        return Net.instance;
    }

    /*
        서버와의 접속상태 확인을 위한 ping을 주기적으로 보내도록 설정합니다.
        DATA1: 핑 인터벌(초)
     */
    public int startPing(int pingInterval_sec, Robot.OnResponseListener responseListener) throws IllegalStateException {
        // DATA1 carries the interval in seconds as text, so 30 is sent as "30", while DATA2 is
        // always the fixed text "1000".
        return sendRequest(new Message()
                .setCategory("NET_CONNECT")
                .setMainCmd("PING")
                .setSubCmd1("START")
                .setData1(Integer.toString(pingInterval_sec))
                .setData2(Integer.toString(1000))
                , responseListener, onResponseListenerSparseArray);
    }

    /*
    핑을 서버에 보낸다.
     */
    public int ping(Robot.OnResponseListener responseListener) throws IllegalStateException {
        return sendRequest(new Message()
                .setCategory("NET_CONNECT")
                .setMainCmd("PING")
                .setSubCmd1("PING")
                , responseListener, onResponseListenerSparseArray);
    }

    /*
    네트워크를 통해 동영상 데이터를 보내기 시작할 때 설정합니다.
    */
    public int startH264(Robot.OnResponseListener responseListener) throws IllegalStateException {
        return sendRequest(new Message()
                .setCategory("NET_CONNECT")
                .setMainCmd("H264")
                .setSubCmd1("START")
                , responseListener, onResponseListenerSparseArray);
    }

    /*
    네트워크를 통해 동영상 데이터를 보내기 멈출 때 설정합니다.
    */
    public int stopH264(Robot.OnResponseListener responseListener) throws IllegalStateException {
        return sendRequest(new Message()
                .setCategory("NET_CONNECT")
                .setMainCmd("H264")
                .setSubCmd1("STOP")
                , responseListener, onResponseListenerSparseArray);
    }

    /*
    액티비티를 실행한다. NCR 메시지로 전송된다.
     */
    public int startActivity(String activityName, String parameter, String userId) throws IllegalStateException {
        // The main command joins both values with single spaces, so ("Quiz", "lv2") gives
        // "ACTIVITY Quiz lv2"; the same values are repeated in SUBCMD1 and SUBCMD2, and userId
        // goes in RESERVED1.
        String cmd = "ACTIVITY " + activityName + " " + parameter;
        // No category or response listener is set here, and the int returned is whatever
        // sendNCRMessage returns.
        return sendNCRMessage(new Message()
                .setMainCmd(cmd)
                .setSubCmd1(activityName)
                .setSubCmd2(parameter)
                .setReserved1(userId));
    }

    /*
    액티비티를 종료시킨다.
        DATA1: disconnectedWithServer가 true이면 "0", 아니면 "1"
     */
    public int finishActivity(boolean disconnectedWithServer, Robot.OnResponseListener responseListener) throws IllegalStateException {
        return sendRequest(new Message()
                .setCategory("NET_CONNECT")
                .setMainCmd("DISCONNECT")
                .setData1(disconnectedWithServer ? "0" : "1")
                , responseListener, onResponseListenerSparseArray);
    }

    /*
    연결이 끊겼을 때의 로컬 컨텐츠를 설정한다.
     */
    public int finishLocalContentWhenDisconnected(int language, Robot.OnResponseListener responseListener) throws IllegalStateException {
        // Uses the same DISCONNECT main command as finishActivity but adds SUBCMD1 "LOCAL", with
        // the language number sent as DATA1 text.
        return sendRequest(new Message()
                .setCategory("NET_CONNECT")
                .setMainCmd("DISCONNECT")
                .setSubCmd1("LOCAL")
                .setData1(Integer.toString(language))
                , responseListener, onResponseListenerSparseArray);
    }

    @Override
    protected void parse(Message data) {
        try {
            int sn = data.getSn();
            switch (data.getTr()) {
                case "RES": {
                    Object listener = onResponseListenerSparseArray.get(sn);
                    // Only a Robot.OnResponseListener receives DATA1; the sn entry is dropped
                    // either way.
                    if (listener != null && listener instanceof Robot.OnResponseListener) {
                        ((Robot.OnResponseListener) listener).onResponse(sn, data.getData1());
                    }
                    onResponseListenerSparseArray.remove(sn);
                    break;
                }
                case "REPORT" :
                    String mainCmd = data.getMainCmd();
                    switch (mainCmd) {
                        // CONNECTED and DISCONNECTED reports are matched but take no action here;
                        // like every message they still reach super.parse.
                        case "CONNECTED" : {
                        }break;
                        case "DISCONNECTED" : {
                        }break;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.parse(data);
    }
}
