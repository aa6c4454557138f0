/*
 * Sends position and navigation commands to the robot through the shared Base connection and turns
 * the notifications that come back into typed callbacks. Each request method first stores its
 * result callback in a field, then calls Base.transferDataNotifier with a message ID, the category
 * ID 8, a command word, four integers and a string. Base forwards location notifications to parse,
 * which branches on the same message ID, checks the notification's message text and calls the
 * stored callback that matches. RES replies are instead matched by sequence number against the
 * inherited onResponseListenerSparseArray. Each kind of callback has a single field, so a new
 * request of one kind replaces the callback of an earlier one that is still waiting.
 */
package ipl.darsapi.category;

import android.content.Context;

import ipl.darsapi.Category;
import ipl.darsapi.Logger;
import ipl.darsapi.Message;
import ipl.darsapi.Robot;
import ipl.darsapi.utils.LocationInfo;
import ipl.darsapi.utils.LocationInfoDetail;
import ipl.darsapi.utils.NotiData;

import java.util.ArrayList;

/**
 * 1. Command Request 명령을 보냅니다. <br>
 * 2. 리스너로 응답을 수신합니다. 자세한 내용은 인터페이스를 참조하십시오.
 */
public class Location extends Category {

    /**
     * Static and assigned in the constructor from Base.getInstance; every request goes out through
     * it, and the notifier registered on it is how location notifications reach parse.
     */
    private static Base base;
    /**
     * Lazily created singleton handed out by getInstance.
     */
    private static Location _instance;
    /**
     * Category ID passed as the second argument of every transferDataNotifier call in this class.
     */
    private final int PositionCID = 8;
    /**
     * Request words are sent as the command argument, and the matching response words are compared
     * with NotiData.getMessage in parse. For some pairs the reply word differs from the request:
     * REQ_MOVEROUTE is answered by MOVEROUTE and REQ_SELROUTE by SELROUTE.
     */
    private final String REGPOS_CURPOS = "REGPOS_CURPOS";
    private final String REGPOS_CURPOS_RES = "REGPOS_CURPOS RES";
    /**
     * Sent as the string argument of requestMoveToCradle, under the POSITION_MOVEMENT command
     * word, not as a command word of its own.
     */
    private final String GOTO_CRADLE = "GOTOCRADLE 0 0";
    private final String POSITION_MOVEMENT = "POSITION_MOVEMENT";
    private final String POSITION_MOVEMENT_RES = "POSITION_MOVEMENT RES";
    private final String STOP_MOVEMENT = "STOP_MOVEMENT"; 
    private final String STOP_MOVEMENT_RES = "STOP_MOVEMENT RES";
    private final String REQ_MOVEROUTE = "REQ_MOVEROUTE";
    private final String REQ_MOVEROUTE_RES = "MOVEROUTE";
    private final String REQ_SELROUTE = "REQ_SELROUTE";
    private final String REQ_SELROUTE_RES = "SELROUTE";
    /**
     * MOVE or MOVEBACK becomes the command word of requestMove. One of the three GOTOPOS strings,
     * followed by the location index, becomes its string argument.
     */
    private final String MOVE = "MOVE";
    private final String MOVEBACK = "MOVEBACK";
    private final String GOTOPOS_EXIST = "GOTOPOS EXIST";
    private final String GOTOPOS_DIRECT = "GOTOPOS DIRECT";
    private final String GOTOPOS_SMART = "GOTOPOS SMART";
    /**
     * Compared with the message of 24005 notifications to decide between SUCCESS and FAIL for the
     * move callback.
     */
    private final String REPORT_GOTOPOS_FINISH = "REPORT GOTOPOS FINISH";
    private final String REPORT_GOTOPOS_FAIL = "REPORT GOTOPOS FAIL";
    private final String REQ_AR_INITPOS = "REQ_AR_INITPOS";
    private final String AR_INIT_COMPLETE = "AR_INIT_COMPLETE";
    private final String DELETE_POS = "DELETE_POS";
    private final String DELETE_POS_RES = "DELETE_POS RES";
    private final String MODIFY_POS = "MODIFY_POS";
    private final String MODIFY_POS_RES = "MODIFY_POS RES";
    private final String LINK_POS = "LINK_POS";
    private final String LINK_POS_RES = "LINK_POS RES";
    private final String REQ_CURRENTPOS = "REQ_CURRENTPOS";
    private final String REQ_CURRENTPOS_RES = "REQ_CURRENTPOS RES";
    private final String REQ_STOP_CURRENTPOS = "REQ_STOP_CURRENTPOS";
    private final String REQ_STOP_CURRENTPOS_RES = "REQ_STOP_CURRENTPOS RES";
    private final String REQ_CURRENT_POINT = "REQ_CURRENT_POINT";
    private final String REQ_AVOID_STATE = "REQ_AVOID_STATE";
    private final String AVOID_STATE = "AVOID_STATE";
    private final String REQ_USECRADLE_STATE = "REQ_USECRADLE_STATE";
    private final String USECRADLE_STATE = "USECRADLE_STATE";
    /**
     * NONE is the message text expected on 24007, 24008 and 24009 replies, and also the
     * placeholder name given to an unknown current location. UNKNOWN is the val_str that marks a
     * failed route or current-location query.
     */
    private final String NONE = "NONE";
    private final String UNKNOWN = "UNKNOWN";

    /**
     * Request words for the summary location list (24008) and the detailed list (24009).
     */
    private final String REQ_POINTINFO = "REQ_POINTINFO";
    private final String REQ_TOTALINFO = "REQ_TOTALINFO";
    /**
     * These three strings are compared with NotiData.getVal_str, not with the message. A passed
     * mid point is only logged, an already stopped robot counts as a successful stop, and being
     * outside the charging station fails the AR tag callback.
     */
    private final String Mid_Point_Passed = "Mid Point Passed";
    private final String STOPPED_ALREADY = "Stopped already";
    private final String NO_STATION = "Not in charging station";
    /**
     * CURRENTPOS is the first space-separated word expected in the val_str of a CURRENT_POINT
     * report; CURRENT_POINT is that report's message text.
     */
    private final String CURRENTPOS = "CURRENTPOS";
    private final String CURRENT_POINT = "CURRENT_POINT";

    /**
     * One callback slot per kind of reply. Each request method overwrites its slot. Apart from the
     * current-location slot, parse leaves a slot set after calling it, so any later matching
     * notification also reaches the last callback registered.
     */
    private OnAddCurrentPosResponseListener onAddCurrentPosResponseListener = null;
    private OnMoveCradleResponseListener onMoveCradleResponseListener = null;
    private OnMoveStopResponseListener onMoveStopResponseListener = null;
    private OnMoveRouteResponseListener onMoveRouteResponseListener = null;
    private OnMoveSelRouteResponseListener onMoveSelRouteResponseListener = null;
    private OnMoveResponseListener onMoveResponseListener = null;
    private OnInitARResponseListener onInitARResponseListener = null;
    private OnDeletePositionResponseListener onDeletePositionResponseListener = null;
    private OnModifyPositionResponseListener onModifyPositionResponseListener = null;
    private OnAddLinkResponseListener onAddLinkResponseListener = null;
    private OnSendCurrentPosResponseListener onSendCurrentPosResponseListener = null;
    private OnReportCurrentPosResponseListener onReportCurrentPosResponseListener = null;
    private OnCurrentLocationResponseListener onCurrentLocationResponseListener = null;
    private OnTotalLocationResponseListener onTotalLocationResponseListener = null;
    private OnTotalLocationDetailResponseListener onTotalLocationDetailResponseListener = null;
    private OnAvoidStateResponseListener onAvoidStateResponseListener = null;
    private OnUseCradleStateResponseListener onUseCradleStateResponseListener = null;

    /**
     * Instantiates a new Location.
     *
     * @param context the context
     * @param name    the name
     */
    protected Location(Context context, String name) {
        super(context, name);

        base = Base.getInstance(context);
        // Every location notification that Base forwards is handed to parse on this instance; the
        // listener returns 0 whatever parse does.
        base.setOnLocationNotifierDataEventListener(new Base.OnLocationNotifierDataEventListener() {
            @Override
            public int onLocationNotifierDataReceiveEvent(Message message) {
                Location.this.parse(message);
                return 0;
            }
        });
    }

    /**
     * Instance of Location
     *
     * @param context the context
     * @return the Location
     */
    public static Location getInstance(Context context) {
        // The context is only used on the first call. That caller's context and the name "Robot"
        // fix the instance, and contexts passed later are ignored.
        if (_instance == null) {
            _instance = new Location(context, "Robot");
        }
        return _instance;
    }

    /**
     * Sends under message ID 24001 with the new position's name as the string argument and returns
     * whatever Base.transferDataNotifier returns. The callback fires only on a REGPOS_CURPOS RES
     * notification and receives val_3 as the sequence on success.
     */
    public int requestAddCurrentPosition(String name, final Robot.OnResponseListener onResponseListener, OnAddCurrentPosResponseListener addCurrentPosResponseListener) throws IllegalStateException {
        onAddCurrentPosResponseListener = addCurrentPosResponseListener;
        return base.transferDataNotifier(24001, PositionCID, REGPOS_CURPOS, 0, 0, 0, 0, name, onResponseListener);
    }

    /**
     * Message ID 24002 is shared by all movement and route commands in this class, so parse tells
     * their replies apart by message text; here the reply is POSITION_MOVEMENT RES.
     */
    public int requestMoveToCradle(final Robot.OnResponseListener onResponseListener, OnMoveCradleResponseListener moveCradleResponseListener) throws IllegalStateException {
        onMoveCradleResponseListener = moveCradleResponseListener;
        return base.transferDataNotifier(24002, PositionCID, POSITION_MOVEMENT, 0, 0, 0, 0, GOTO_CRADLE, onResponseListener);
    }

    /**
     * Sends with an empty string argument; the STOP_MOVEMENT RES reply also arrives under 24002.
     */
    public int requestMoveStop(final Robot.OnResponseListener onResponseListener, OnMoveStopResponseListener moveStopResponseListener) throws IllegalStateException {
        onMoveStopResponseListener = moveStopResponseListener;
        return base.transferDataNotifier(24002, PositionCID, STOP_MOVEMENT, 0, 0, 0, 0, "", onResponseListener);
    }

    /**
     * The from slot is filled with -1, so to = 5 gives the option string "-1:5". The reply comes
     * back as MOVEROUTE under 24002.
     */
    public int getMoveRouteIndexFromCurrent(int to, final Robot.OnResponseListener onResponseListener, OnMoveRouteResponseListener moveRouteResponseListener) throws IllegalStateException {
        onMoveRouteResponseListener = moveRouteResponseListener;
        String option = String.format("%d:%d", -1, to); // 현재위치 from
        return base.transferDataNotifier(24002, PositionCID, REQ_MOVEROUTE, 0, 0, 0, 0, option, onResponseListener);
    }

    /**
     * from = 2 and to = 7 give "2:7". The reply word is SELROUTE, not MOVEROUTE, so this query and
     * getMoveRouteIndexFromCurrent each answer their own callback.
     */
    public int getMoveRouteIndexFromSelect(int from, int to, final Robot.OnResponseListener onResponseListener, OnMoveSelRouteResponseListener moveSelRouteResponseListener) throws IllegalStateException {
        onMoveSelRouteResponseListener = moveSelRouteResponseListener;
        String option = String.format("%d:%d", from, to);
        return base.transferDataNotifier(24002, PositionCID, REQ_SELROUTE, 0, 0, 0, 0, option, onResponseListener);
    }

    /**
     * For example, locationIndex 4, MOVE_TYPE_DIRECT and isBackward false send the command MOVE
     * with the string "GOTOPOS DIRECT 4". The command goes out under 24002, but the move callback
     * is answered only by a 24005 report.
     */
    public int requestMove(int locationIndex, int moveType, boolean isBackward, final Robot.OnResponseListener onResponseListener, OnMoveResponseListener moveResponseListener) throws IllegalStateException {
        onMoveResponseListener = moveResponseListener;
        String command = GOTOPOS_EXIST;
        // A moveType other than the three constants matches no case and keeps the GOTOPOS_EXIST
        // default set just above.
        switch( moveType ) {
            case Location.MOVE_TYPE_EXIST:
                command = GOTOPOS_EXIST;
                break;
            case Location.MOVE_TYPE_DIRECT:
                command = GOTOPOS_DIRECT;
                break;
            case Location.MOVE_TYPE_SMART:
                command = GOTOPOS_SMART;
                break;
        }
        String gotpos = String.format(command + " %d", locationIndex);
        String move = isBackward ? MOVEBACK : MOVE;
        return base.transferDataNotifier(24002, PositionCID, move, 0, 0, 0, 0, gotpos, onResponseListener);
    }

    /**
     * Move type: Exist.
     */
    public static final int MOVE_TYPE_EXIST = 0;
    /**
     * Move type: Direct.
     */
    public static final int MOVE_TYPE_DIRECT = 1;
    /**
     * Move type: Smart.
     */
    public static final int MOVE_TYPE_SMART = 2;

    /**
     * An AR_INIT_COMPLETE reply under 24002 gives SUCCESS. FAIL comes only from a 24005
     * notification whose val_str is "Not in charging station".
     */
    public int requestInitARTag(final Robot.OnResponseListener onResponseListener, OnInitARResponseListener initARResponseListener) throws IllegalStateException {
        onInitARResponseListener = initARResponseListener;
        return base.transferDataNotifier(24002, PositionCID, REQ_AR_INITPOS, 0, 0, 0, 0, "", onResponseListener);
    }

    /**
     * The location index travels as the first integer under message ID 24003; the reply is
     * DELETE_POS RES.
     */
    public int requestDeletePosition(int locationIndex, final Robot.OnResponseListener onResponseListener, OnDeletePositionResponseListener deletePositionResponseListener) throws IllegalStateException {
        onDeletePositionResponseListener = deletePositionResponseListener;
        return base.transferDataNotifier(24003, PositionCID, DELETE_POS, locationIndex, 0, 0, 0, "", onResponseListener);
    }

    /**
     * The index goes as the first integer and the new name as the string argument, under 24003;
     * the reply is MODIFY_POS RES.
     */
    public int requestModifyPositionName(int locationIndex, String newName, final Robot.OnResponseListener onResponseListener, OnModifyPositionResponseListener modifyPositionResponseListener) throws IllegalStateException {
        onModifyPositionResponseListener = modifyPositionResponseListener;
        return base.transferDataNotifier(24003, PositionCID, MODIFY_POS, locationIndex, 0, 0, 0, newName, onResponseListener);
    }

    /**
     * The two indices fill the first two integers and a fixed 1 fills the third. The LINK_POS RES
     * reply passes its val_2 back to the callback as the state.
     */
    public int requestAddLink(int fromLocationIndex, int toLocationIndex, final Robot.OnResponseListener onResponseListener, OnAddLinkResponseListener addLinkResponseListener) throws IllegalStateException {
        onAddLinkResponseListener = addLinkResponseListener;
        return base.transferDataNotifier(24003, PositionCID, LINK_POS, fromLocationIndex, toLocationIndex, 1, 0, "", onResponseListener);
    }

    /**
     * Message ID 24007. This is the only callback that parse clears after answering, so each call
     * gets at most one result.
     */
    public int getCurrentLocationInfo(final Robot.OnResponseListener onResponseListener, OnCurrentLocationResponseListener currentLocationInfoResponseListener) throws IllegalStateException {
        onCurrentLocationResponseListener = currentLocationInfoResponseListener;
        return base.transferDataNotifier(24007, PositionCID, REQ_CURRENT_POINT, 0, 0, 0, 0, "", onResponseListener);
    }

    /**
     * Message ID 24008; the reply lists every location as index and name pairs.
     */
    public int getTotalLocationInfo(final Robot.OnResponseListener onResponseListener, OnTotalLocationResponseListener totalLocationResponseListener) throws IllegalStateException {
        onTotalLocationResponseListener = totalLocationResponseListener;
        return base.transferDataNotifier(24008, PositionCID, REQ_POINTINFO, 0, 0, 0, 0, "", onResponseListener);
    }

    /**
     * Message ID 24009; each line of the reply is parsed into a LocationInfoDetail.
     */
    public int getTotalLocationInfoDetail(final Robot.OnResponseListener onResponseListener, OnTotalLocationDetailResponseListener totalLocationDetailResponseListener) throws IllegalStateException {
        onTotalLocationDetailResponseListener = totalLocationDetailResponseListener;
        return base.transferDataNotifier(24009, PositionCID, REQ_TOTALINFO, 0, 0, 0, 0, "", onResponseListener);
    }

    /**
     * Message ID 24013; the callback receives true only when the reply's val_str is exactly "1".
     */
    public int getAvoidObstacleState(final Robot.OnResponseListener onResponseListener, OnAvoidStateResponseListener avoidStateResponseListener) throws IllegalStateException {
        onAvoidStateResponseListener = avoidStateResponseListener;
        return base.transferDataNotifier(24013, PositionCID, REQ_AVOID_STATE, 0, 0, 0, 0, "", onResponseListener);
    }

    /**
     * Message ID 24016; the callback receives true only when the reply's val_str is exactly "1".
     */
    public int getUseCradleState(final Robot.OnResponseListener onResponseListener, OnUseCradleStateResponseListener useCradleStateResponseListener) throws IllegalStateException {
        onUseCradleStateResponseListener = useCradleStateResponseListener;
        return base.transferDataNotifier(24016, PositionCID, REQ_USECRADLE_STATE, 0, 0, 0, 0, "", onResponseListener);
    }

    /**
     * Parser.
     *
     * @param message the message
     */
    @Override
    protected void parse(Message message) {
        // Each notification branch catches its own exceptions and this outer catch covers the
        // rest, so a malformed message still lets super.parse run at the end.
        try {
            int sn = message.getSn();
            // Only REPORT and RES transactions are handled here; any other type goes straight on
            // to super.parse.
            switch (message.getTr()) {
                case "REPORT":
                    // Within REPORT, only the NOTIFIER main command is handled.
                    String mainCommand = message.getMainCmd();
                    switch (mainCommand) {
                        case "NOTIFIER":
                            try {
                                // Parsed once, then dispatched on the same message ID that the
                                // matching request method sent.
                                NotiData notiData = Message.parserNotiData(message);
                                switch (notiData.getMessageID()) {
                                    case 24008:
                                        try {
                                            if (onTotalLocationResponseListener != null) {
                                                // The summary list is delivered only when the
                                                // message is NONE and is always reported as SUCCESS.
                                                // Entries are separated by ":" and each is "index
                                                // name": "1 Kitchen:2 Lobby" yields (1, "Kitchen")
                                                // and (2, "Lobby"), and only the first word after
                                                // the index becomes the name. An empty val_str
                                                // splits into one empty entry whose parseInt throws,
                                                // so the catch below prints it and no callback
                                                // fires.
                                                if (notiData.getMessage().equals(NONE)) {
                                                    ArrayList<LocationInfo> locationList = new ArrayList<>();
                                                    String result[] = notiData.getVal_str().split(":");
                                                    for(String data: result) {
                                                        LocationInfo info = new LocationInfo();
                                                        String loc[] = data.split(" ");
                                                        info.setLocationIndex(Integer.parseInt(loc[0]));
                                                        info.setLocationName(loc[1]);
                                                        locationList.add(info);
                                                    }
                                                    onTotalLocationResponseListener.onResult("SUCCESS", locationList);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    case 24009:
                                        try {
                                            if (onTotalLocationDetailResponseListener != null) {
                                                if (notiData.getMessage().equals(NONE) || notiData.getVal_str() != null) {
                                                    ArrayList<LocationInfoDetail> locationDetailList = new ArrayList<>();
                                                    // Each line is handed unchanged to
                                                    // LocationInfoDetail.parserLocationInfo, which
                                                    // decides how the fields are read.
                                                    String result[] = notiData.getVal_str().split("\n");
                                                    for(String data: result) {
                                                        LocationInfoDetail detail = new LocationInfoDetail();
                                                        detail.parserLocationInfo(data);
                                                        locationDetailList.add(detail);
                                                    }
                                                    // String.split drops trailing empty strings, so the
                                                    // list is empty only when val_str consists of line
                                                    // breaks alone, such as "\n\n". An empty val_str
                                                    // still yields one empty line.
                                                    if(locationDetailList.isEmpty()) {
                                                        // 현재는 진입해서는 안되는 IF이다. 구분을 위해 Case를 분리한 코드
                                                        onTotalLocationDetailResponseListener.onResult("FAIL", null);
                                                    } else {
                                                        onTotalLocationDetailResponseListener.onResult("SUCCESS", locationDetailList);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    case 24001:
                                        try {
                                            if (onAddCurrentPosResponseListener != null) {
                                                if (notiData.getMessage().equals(REGPOS_CURPOS_RES)) {
                                                    // A positive val_1 means success, and val_3 is
                                                    // handed back as the sequence. On failure the
                                                    // sequence passed is -1, not val_3.
                                                    if (notiData.getVal_1() > 0) {
                                                        onAddCurrentPosResponseListener.onResult("SUCCESS", notiData.getVal_str(), notiData.getVal_3());
                                                    } else {
                                                        onAddCurrentPosResponseListener.onResult("FAIL", notiData.getVal_str(), -1);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    case 24002:
                                        try {
                                            // Every 24002 reply runs through all of the following
                                            // checks. Each block tests a different message text,
                                            // so one notification reaches at most one of these
                                            // callbacks. They share one try, so an exception in an
                                            // earlier block skips the later ones for that
                                            // notification.
                                            if (onMoveCradleResponseListener != null) {
                                                if (notiData.getMessage().equals(POSITION_MOVEMENT_RES)) {
                                                    // A mid-point report is only logged, and the cradle
                                                    // callback keeps waiting for a later reply with the
                                                    // final result.
                                                    if (notiData.getVal_str().equals(Mid_Point_Passed)) {
                                                        Logger.d("Robot", "Mid Point Passed");
                                                    } else {
                                                        if (notiData.getVal_1() > 0) {
                                                            onMoveCradleResponseListener.onResult("SUCCESS", notiData.getVal_str());
                                                        } else {
                                                            onMoveCradleResponseListener.onResult("FAIL", notiData.getVal_str());
                                                        }
                                                    }
                                                }
                                            }

                                            if (onMoveStopResponseListener != null) {
                                                if (notiData.getMessage().equals(STOP_MOVEMENT_RES)) {
                                                    // "Stopped already" counts as SUCCESS whatever val_1
                                                    // holds; otherwise a positive val_1 decides.
                                                    if (notiData.getVal_str().equals(STOPPED_ALREADY)) {
                                                        onMoveStopResponseListener.onResult("SUCCESS", notiData.getVal_str());
                                                    } else {
                                                        if (notiData.getVal_1() > 0) {
                                                            onMoveStopResponseListener.onResult("SUCCESS", notiData.getVal_str());
                                                        } else {
                                                            onMoveStopResponseListener.onResult("FAIL", notiData.getVal_str());
                                                        }
                                                    }
                                                }
                                            }

                                            if (onMoveRouteResponseListener != null) {
                                                if (notiData.getMessage().equals(REQ_MOVEROUTE_RES)) {
                                                    // UNKNOWN yields FAIL with the single-element list
                                                    // [-1]. Otherwise val_str holds space-separated
                                                    // indices: "3 7 2" yields [3, 7, 2] with "SUCCESS"
                                                    // as the message. A non-numeric token throws inside
                                                    // the loop, so no callback fires.
                                                    if (notiData.getVal_str().equals(UNKNOWN)) {
                                                        ArrayList<Integer> array = new ArrayList<>();
                                                        array.add(-1);
                                                        onMoveRouteResponseListener.onResult("FAIL", notiData.getVal_str(), array);
                                                    } else {
                                                        ArrayList<Integer> array = new ArrayList<>();
                                                        String splits[] = notiData.getVal_str().split(" ");
                                                        for (String data : splits) {
                                                            array.add(Integer.parseInt(data));
                                                        }
                                                        onMoveRouteResponseListener.onResult("SUCCESS", "SUCCESS", array);
                                                    }

                                                }
                                            }

                                            if (onMoveSelRouteResponseListener != null) {
                                                if (notiData.getMessage().equals(REQ_SELROUTE_RES)) {
                                                    // Same format and the same handling of UNKNOWN as
                                                    // the MOVEROUTE reply above.
                                                    if (notiData.getVal_str().equals(UNKNOWN)) {
                                                        ArrayList<Integer> array = new ArrayList<>();
                                                        array.add(-1);
                                                        onMoveSelRouteResponseListener.onResult("FAIL", notiData.getVal_str(), array);
                                                    } else {
                                                        ArrayList<Integer> array = new ArrayList<>();
                                                        String splits[] = notiData.getVal_str().split(" ");
                                                        for (String data : splits) {
                                                            array.add(Integer.parseInt(data));
                                                        }
                                                        onMoveSelRouteResponseListener.onResult("SUCCESS", "SUCCESS", array);
                                                    }

                                                }
                                            }

                                            if (onMoveResponseListener != null) {
                                                // For 24002 traffic the move callback is only
                                                // logged; its SUCCESS or FAIL comes from the 24005
                                                // branch.
                                                Logger.d("Robot", "Received onMoveResponseListener data");
                                            }

                                            if (onInitARResponseListener != null) {
                                                // The AR tag callback's success path; its failure
                                                // path is in the 24005 branch.
                                                if (notiData.getMessage().equals(AR_INIT_COMPLETE)) {
                                                    onInitARResponseListener.onResult("SUCCESS", notiData.getVal_str());
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    case 24003:
                                        try {
                                            if (onDeletePositionResponseListener != null) {
                                                if (notiData.getMessage().equals(DELETE_POS_RES)) {
                                                    // A positive val_1 means the position was deleted;
                                                    // val_str is passed through as the message.
                                                    if (notiData.getVal_1() > 0) {
                                                        onDeletePositionResponseListener.onResult("SUCCESS", notiData.getVal_str());
                                                    } else {
                                                        onDeletePositionResponseListener.onResult("FAIL", notiData.getVal_str());
                                                    }
                                                }
                                            }
                                            if (onModifyPositionResponseListener != null) {
                                                if (notiData.getMessage().equals(MODIFY_POS_RES)) {
                                                    // Same rule as delete: a positive val_1 means
                                                    // SUCCESS.
                                                    if (notiData.getVal_1() > 0) {
                                                        onModifyPositionResponseListener.onResult("SUCCESS", notiData.getVal_str());
                                                    } else {
                                                        onModifyPositionResponseListener.onResult("FAIL", notiData.getVal_str());
                                                    }
                                                }
                                            }
                                            if (onAddLinkResponseListener != null) {
                                                if (notiData.getMessage().equals(LINK_POS_RES)) {
                                                    // As with the cradle reply, a mid-point val_str is
                                                    // only logged. Otherwise val_1 decides the result,
                                                    // and val_2 is passed as the state in both cases.
                                                    if (notiData.getVal_str().equals(Mid_Point_Passed)) {
                                                        Logger.d("Robot", "Mid Point Passed");
                                                    } else {
                                                        if (notiData.getVal_1() > 0) {
                                                            onAddLinkResponseListener.onResult("SUCCESS", notiData.getVal_2(), notiData.getVal_str());
                                                        } else {
                                                            onAddLinkResponseListener.onResult("FAIL", notiData.getVal_2(), notiData.getVal_str());
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    case 24004:
                                        try {
                                            if (onSendCurrentPosResponseListener != null) {
                                                // Both the start reply and the stop reply for
                                                // current-position reporting are answered through
                                                // this one callback.
                                                if (notiData.getMessage().equals(REQ_CURRENTPOS_RES) || notiData.getMessage().equals(REQ_STOP_CURRENTPOS_RES)) {
                                                    boolean alive = false;
                                                    // alive is true only when val_2 is exactly 1, and
                                                    // the SUCCESS or FAIL result is decided separately
                                                    // by val_1.
                                                    if (notiData.getVal_2() == 1) {
                                                        alive = true;
                                                    }
                                                    if (notiData.getVal_1() > 0) {
                                                        onSendCurrentPosResponseListener.onResult("SUCCESS", alive, notiData.getVal_str());
                                                    } else {
                                                        onSendCurrentPosResponseListener.onResult("FAIL", alive, notiData.getVal_str());
                                                    }
                                                }
                                            }

                                            if (onReportCurrentPosResponseListener != null) { // CURRENT_POINT report 메시지 처리
                                                if (notiData.getMessage().equals(CURRENT_POINT)) {
                                                    // For example, "CURRENTPOS 3:1:0:2:1" splits on the
                                                    // space into "CURRENTPOS" and "3:1:0:2:1". The
                                                    // second part then splits on ":" into five fields:
                                                    // locationIndex 3, movingState 1, state 0, armState
                                                    // 2 and avoidState 1.
                                                    String value_str = notiData.getVal_str();
                                                    String valueArr[] = value_str.split(" ");
                                                    if (valueArr.length > 1) {  // CURRENT_POINT 외에 다른 value가 있디면 처리
                                                        if (valueArr[0].equals(CURRENTPOS)) {  // value [0]이 CURRENTPOS 이면 처리. 그 외는 무시
                                                            String value[] = valueArr[1].split(":");
                                                            // Needs at least five fields; any fields past the
                                                            // fifth are ignored.
                                                            if (value.length > 4) {
                                                                int locationIndex = 0;
                                                                int movingState = 0;
                                                                int state = 0;
                                                                int armState = 0;
                                                                int avoidState = 0;
                                                                // Fields are parsed in order. If one fails, the
                                                                // fields before it keep their parsed values and the
                                                                // rest stay 0: "3:x:0:2:1" gives locationIndex 3 and
                                                                // zeros for everything else.
                                                                try {
                                                                    locationIndex = Integer.parseInt(value[0]);
                                                                    movingState = Integer.parseInt(value[1]);
                                                                    state = Integer.parseInt(value[2]);
                                                                    armState = Integer.parseInt(value[3]);
                                                                    avoidState = Integer.parseInt(value[4]);
                                                                } catch (Exception e1) {
                                                                    Logger.d("Robot", "Exception parsing error msg: " + e1.getMessage());
                                                                }
                                                                // Fires even after a field failed to parse, so a 0
                                                                // here can mean either a reported zero or an
                                                                // unparsed field.
                                                                onReportCurrentPosResponseListener.onResult(locationIndex, movingState, state, armState, avoidState);
                                                            } else {
                                                                Logger.d("Robot", "report value string is smaller then 5");
                                                            }
                                                        } else {
                                                            Logger.d("Robot", "CURRENTPOS report value string error");
                                                        }
                                                    } else {
                                                        Logger.d("Robot", "CURRENT_POINT report value string is smaller then 2");
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    // 네비게이션 모듈 사용해서 이동 시키는 명령(Location)에 대한 결과 응답(REPORT: GOTOFINISH or GOTOFAIL)
                                    case 24005:
                                        try {
                                            // 24005 carries the final result of requestMove. Only
                                            // the two REPORT GOTOPOS messages produce a callback;
                                            // any other message text is ignored.
                                            if (onMoveResponseListener != null) {
                                                if (notiData.getMessage().equals(REPORT_GOTOPOS_FINISH)) {
                                                    onMoveResponseListener.onResult("SUCCESS", notiData.getVal_str());
                                                } else if(notiData.getMessage().equals(REPORT_GOTOPOS_FAIL)) {  // GOTOFAIL
                                                    onMoveResponseListener.onResult("FAIL", notiData.getVal_str());
                                                }
                                            }
                                            // GOTOFINISH, GOTOFAIL Case에서 공동으로 처리하는 Part
                                            if (onInitARResponseListener != null) {
                                                // This check does not depend on the message text, so
                                                // the AR tag callback fails whenever a 24005 val_str
                                                // says the robot is not in the charging station.
                                                if (notiData.getVal_str().equals(NO_STATION)) {
                                                    onInitARResponseListener.onResult("FAIL", notiData.getVal_str());
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    case 24013:
                                        try {
                                            if (onAvoidStateResponseListener != null) {
                                                if (notiData.getMessage().equals(AVOID_STATE)) {
                                                    // Only the exact string "1" gives true; "0", "", or
                                                    // any other text gives false.
                                                    onAvoidStateResponseListener.onResult(notiData.getVal_str().equals("1"));
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    case 24016:
                                        try {
                                            if (onUseCradleStateResponseListener != null) {
                                                if (notiData.getMessage().equals(USECRADLE_STATE)) {
                                                    // Same rule as the avoid state: true only for the
                                                    // exact string "1".
                                                    onUseCradleStateResponseListener.onResult(notiData.getVal_str().equals("1"));
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    case 24007:
                                        try {
                                            if (onCurrentLocationResponseListener != null) {
                                                if (notiData.getMessage().equals(NONE)) {
                                                    // UNKNOWN yields FAIL with a LocationInfo of index
                                                    // -1 and name "NONE".
                                                    if (notiData.getVal_str().equals(UNKNOWN)) {
                                                        LocationInfo info = new LocationInfo();
                                                        info.setLocationIndex(-1);
                                                        info.setLocationName(NONE);
                                                        onCurrentLocationResponseListener.onResult("FAIL", notiData.getVal_str(), info);
                                                    } else {
                                                        LocationInfo info = new LocationInfo();
                                                        // "5 Dock" yields index 5 and name "Dock"; as in the
                                                        // 24008 branch, only the first word after the index
                                                        // is kept as the name.
                                                        String loc[] = notiData.getVal_str().split(" ");
                                                        info.setLocationIndex(Integer.parseInt(loc[0]));
                                                        info.setLocationName(loc[1]);
                                                        onCurrentLocationResponseListener.onResult("SUCCESS", "SUCCESS", info);
                                                    }
                                                    // Cleared so that later 24007 notifications go
                                                    // unanswered until getCurrentLocationInfo is called
                                                    // again. If parsing threw above, this line is
                                                    // skipped and the callback stays registered.
                                                    onCurrentLocationResponseListener = null;
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                    break;

                case "RES":
                    // RES replies are matched by sequence number against the listener stored for
                    // that sn.
                    Object listener = onResponseListenerSparseArray.get(sn);
                    if (listener != null) {
                        if (listener instanceof Robot.OnResponseListener) {
                            Robot.OnResponseListener resListener = (Robot.OnResponseListener) listener;
                            resListener.onResponse(sn, message.getData1());
                        }
                    }
                    // Removed even when no listener was found or it had another type, so each
                    // sequence number is answered at most once.
                    onResponseListenerSparseArray.remove(sn);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs for every message after local handling, including RES replies already answered
        // here.
        super.parse(message);
    }

    /**
     * Location add current position response listener.
     */
    public interface OnAddCurrentPosResponseListener {
        /**
         * result is "SUCCESS" when val_1 is positive. msg is val_str. seq is val_3 on success and
         * -1 on failure.
         */
        void onResult(String result, String msg, int seq);
    }

    /**
     * Location move cradle response listener.
     */
    public interface OnMoveCradleResponseListener {
        /**
         * result depends on val_1 being positive, and msg is val_str. It is not called for "Mid
         * Point Passed" reports.
         */
        void onResult(String result, String msg);
    }

    /**
     * Location move stop response listener.
     */
    public interface OnMoveStopResponseListener {
        /**
         * result is also "SUCCESS" when val_str is "Stopped already", whatever val_1 holds.
         */
        void onResult(String result, String msg);
    }

    /**
     * Location move route response listener.
     */
    public interface OnMoveRouteResponseListener {
        /**
         * On success, array holds the route indices in reply order and msg is "SUCCESS". On
         * failure, array is [-1] and msg is "UNKNOWN".
         */
        void onResult(String result, String msg, ArrayList<Integer> array);
    }

    /**
     * Location move target location response listener.
     */
    public interface OnMoveSelRouteResponseListener {
        /**
         * Same contents as the current-position route callback, answered from SELROUTE replies.
         */
        void onResult(String result, String msg, ArrayList<Integer> array);
    }

    /**
     * Location move response listener.
     */
    public interface OnMoveResponseListener {
        /**
         * "SUCCESS" on REPORT GOTOPOS FINISH and "FAIL" on REPORT GOTOPOS FAIL, with val_str as
         * msg in both cases.
         */
        void onResult(String result, String msg);
    }

    /**
     * Location init ar tag response listener.
     */
    public interface OnInitARResponseListener {
        /**
         * "SUCCESS" on AR_INIT_COMPLETE; "FAIL" when a 24005 val_str is "Not in charging station".
         * In both cases msg is val_str.
         */
        void onResult(String result, String msg);
    }

    /**
     * Location delele position response listener.
     */
    public interface OnDeletePositionResponseListener {
        /**
         * result depends on val_1 being positive; msg is val_str.
         */
        void onResult(String result, String msg);
    }

    /**
     * Location modify position response listener.
     */
    public interface OnModifyPositionResponseListener {
        /**
         * result depends on val_1 being positive; msg is val_str.
         */
        void onResult(String result, String msg);
    }

    /**
     * Location add link response listener.
     */
    public interface OnAddLinkResponseListener {
        /**
         * state carries val_2 of the LINK_POS RES reply, and result depends on val_1.
         */
        void onResult(String result, int state, String msg);
    }

    /**
     * Location report current position response listener.
     */
    public interface OnSendCurrentPosResponseListener {
        /**
         * alive is true only when val_2 equals 1, independently of the result.
         */
        void onResult(String result, boolean alive, String msg);
    }

    /**
     * Location pos listener response listener.
     */
    public interface OnReportCurrentPosResponseListener {
        /**
         * Values in the order of the CURRENTPOS fields, with 0 for any field that failed to parse.
         */
        void onResult(int locationIndex, int movestate, int state, int armstate, int avoidState);
    }

    /**
     * Location current location info response listener.
     */
    public interface OnCurrentLocationResponseListener {
        /**
         * On failure, info has index -1 and name "NONE", and msg is "UNKNOWN". On success, msg is
         * "SUCCESS".
         */
        void onResult(String result, String msg, LocationInfo info);
    }

    /**
     * Location total location info response listener.
     */
    public interface OnTotalLocationResponseListener {
        /**
         * Only ever called with "SUCCESS"; a reply that fails to parse produces no call.
         */
        void onResult(String result, ArrayList<LocationInfo> locationList);
    }

    /**
     * Location total location info detail response listener.
     */
    public interface OnTotalLocationDetailResponseListener {
        /**
         * Called with "FAIL" and a null list only when the reply held nothing but line breaks.
         */
        void onResult(String result, ArrayList<LocationInfoDetail> locationInfoDetailList);
    }

    /**
     * Location avoid state response listener.
     */
    public interface OnAvoidStateResponseListener {
        /**
         * isOn is true only when the reply's val_str is "1".
         */
        void onResult(boolean isOn);
    }

    /**
     * Location use cradle state response listener.
     */
    public interface OnUseCradleStateResponseListener {
        /**
         * isOn is true only when the reply's val_str is "1".
         */
        void onResult(boolean isOn);
    }
}
