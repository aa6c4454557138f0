/*
 * Fetches two lists held inside the robot, its registered devices and its registered destination
 * names, by sending a notifier request through the shared Base instance and waiting for the reply
 * to come back as a NOTIFIER report. The constructor points Base's IoT notifier callback at parse,
 * so these replies arrive through the same method that handles direct RES messages. Each getter
 * stores its result listener in a field and then sends the request. parse later splits the reply
 * string into DeviceInfo or LocationRegInfo items and hands the listener a result word with the
 * list.
 */
package ipl.darsapi.category;

import android.content.Context;

import ipl.darsapi.Category;
import ipl.darsapi.Message;
import ipl.darsapi.Robot;
import ipl.darsapi.utils.DeviceInfo;
import ipl.darsapi.utils.LocationRegInfo;
import ipl.darsapi.utils.NotiData;

import java.util.ArrayList;

public class IoT extends Category {
    /**
     * Created on the first getInstance call and returned unchanged after that, so the Context
     * given to that first call is the one kept.
     */
    private static IoT instance;
    /**
     * Shared Base singleton used to send notifier requests; the constructor also routes its IoT
     * notifier data into this class.
     */
    private static Base base;

    /**
     * Passed with every request as the category id argument of transferDataNotifier.
     */
    private final int IOT_CID = 9;
    /**
     * Request and reply words come in pairs: the REQ_ word is sent, and parse only accepts a
     * notifier whose message equals the matching RES_ word.
     */
    private final String REQ_ORDER_LIST = "REQ_ORDER_LIST";
    private final String RES_ORDER_LIST = "RES_ORDER_LIST";
    private final String REQ_LOCATION_ORDER_LIST = "REQ_LOCATION_ORDER_LIST";
    private final String RES_LOCATION_ORDER_LIST = "RES_LOCATION_ORDER_LIST";

    /**
     * One slot per list: each getter call replaces the earlier listener, and the listener stays
     * set after it fires, so any later matching notifier reaches it again.
     */
    private OnDeviceOrderListListener onDeviceOrderListListener = null;
    private OnLocationInfoRegisteredListener onLocationInfoRegisteredListener = null;

    protected IoT(Context context, String deviceID) {
        super(context, deviceID);

        base = Base.getInstance(context);
        // Base로 들어온 IoT NOTIFIER 데이터를 이 클래스의 parse로 넘깁니다.
        base.setOnIoTNotifierDataEventListener(new Base.OnIoTNotifierDataEventListener() {
            @Override
            public int onIoTNotifierDataReceiveEvent(Message message) {
                parse(message);
                // The callback's return value is fixed at 0 whatever happens, since parse catches
                // its own exceptions.
                return 0;
            }
        });
    }

    public static IoT getInstance(Context context) {
        if (IoT.instance == null) {
            IoT.instance = new IoT(context, "Robot");
        }

        return IoT.instance;
    }


    public interface OnDeviceOrderListListener {
        void onDeviceInfo(String result, ArrayList<DeviceInfo> deviceInfoArrayList);
    }

    /*
    로봇내부에 등록된 기기정보를 가져온다.
    결과는 OnDeviceOrderListListener로 전달된다.
     */
    public int getDeviceOrderList(Robot.OnResponseListener responseListener, OnDeviceOrderListListener onDeviceOrderListListener) throws IllegalStateException {
        // Set before sending, so the listener is in place by the time the reply notifier can
        // arrive.
        this.onDeviceOrderListListener = onDeviceOrderListListener;

        // Message ID 25001 is the same number parse checks on the reply notifier, so the two must
        // change together; the int returned is whatever transferDataNotifier returns.
        return base.transferDataNotifier(25001, IOT_CID, REQ_ORDER_LIST,
                0, 0, 0, 0, "", responseListener);
    }


    public interface OnLocationInfoRegisteredListener {
        void onLocationInfo(String result, ArrayList<LocationRegInfo> locationRegInfoArrayList);
    }

    /*
    로봇내부에 등록된 목적지명을 가져온다.
    결과는 OnLocationInfoRegisteredListener로 전달된다.
     */
    public int getLocationInfoRegistered(Robot.OnResponseListener responseListener, OnLocationInfoRegisteredListener onLocationInfoRegisteredListener) throws IllegalStateException {
        this.onLocationInfoRegisteredListener = onLocationInfoRegisteredListener;

        return base.transferDataNotifier(25001, IOT_CID, REQ_LOCATION_ORDER_LIST,
                0, 0, 0, 0, "", responseListener);
    }

    /**
     * Handles two kinds of message: RES replies matched by serial number, and REPORT NOTIFIER
     * messages from Base that carry a list reply; anything else only reaches super.parse.
     */
    @Override
    protected void parse(Message data) {
        try {
            int sn = data.getSn();
            switch (data.getTr()) {
                case "RES": {
                    // A direct reply is matched to its request by serial number, and the entry is
                    // removed afterwards even when it held a listener of another type, so each sn
                    // is answered once.
                    Object listener = onResponseListenerSparseArray.get(sn);
                    if (listener != null && listener instanceof Robot.OnResponseListener) {
                        ((Robot.OnResponseListener) listener).onResponse(sn, data.getData1());
                    }
                    onResponseListenerSparseArray.remove(sn);
                    break;
                }
                case "REPORT" :
                    String mainCmd = data.getMainCmd();
                    switch (mainCmd) {
                        case "NOTIFIER": {
                            try {
                                // Any failure while decoding the notifier is caught just below, so
                                // it cannot skip super.parse.
                                NotiData notiData = Message.parserNotiData(data);
                                if (notiData.getMessageID() == 25001) {
                                    if(onDeviceOrderListListener != null) {
                                        // Checked independently of the location branch below; a
                                        // notifier only reaches the listener whose RES_ word it
                                        // carries.
                                        if (notiData.getMessage().equals(RES_ORDER_LIST)) {
                                            ArrayList<DeviceInfo> deviceInfoArrayList = new ArrayList<>();
                                            // 기기정보는 '|'로 구분되어 들어온다.
                                            String[] entries = notiData.getVal_str().split("\\|");
                                            // Splitting an empty value still yields one empty
                                            // entry, so an empty reply becomes FAIL only if
                                            // parserDeviceInfoData returns null for it.
                                            for (String s : entries) {
                                                DeviceInfo deviceInfo = DeviceInfo.parserDeviceInfoData(s);
                                                if(deviceInfo != null) deviceInfoArrayList.add(deviceInfo);
                                            }
                                            // FAIL with a null list means no entry survived
                                            // parsing.
                                            if (deviceInfoArrayList.isEmpty()) {
                                                onDeviceOrderListListener.onDeviceInfo("FAIL", null);
                                            } else {
                                                onDeviceOrderListListener.onDeviceInfo("SUCCESS", deviceInfoArrayList);
                                            }
                                        }
                                    }

                                    if(onLocationInfoRegisteredListener != null) {
                                        if (notiData.getMessage().equals(RES_LOCATION_ORDER_LIST)) {
                                            if (!notiData.getVal_str().equals("")) {
                                                ArrayList<LocationRegInfo> locationRegInfoArrayList = new ArrayList<>();
                                                // 목적지는 "_XX_"로 구분되고, 각 항목은 "이름:인덱스" 형태이다.
                                                String[] entries = notiData.getVal_str().split("_XX_");
                                                for (String s : entries) {
                                                    // Example: "Lobby:3_XX_Kitchen:5" gives (Lobby, 3)
                                                    // and (Kitchen, 5). An entry without ':' or with a
                                                    // non-integer index is dropped, as the device list
                                                    // drops entries its parser rejects.
                                                    String[] fields = s.split(":");
                                                    if (fields.length < 2 || !fields[1].matches("-?\\d+")) continue;
                                                    LocationRegInfo locationRegInfo = new LocationRegInfo();
                                                    locationRegInfo.setModeName(fields[0]);
                                                    locationRegInfo.setLocationIndex(Integer.parseInt(fields[1]));
                                                    locationRegInfoArrayList.add(locationRegInfo);
                                                }
                                                // Reached when no entry is left, as with a value made
                                                // only of separators or of bad entries.
                                                if(locationRegInfoArrayList.isEmpty()){
                                                    onLocationInfoRegisteredListener.onLocationInfo("FAIL", null);
                                                }else {
                                                    onLocationInfoRegisteredListener.onLocationInfo("SUCCESS", locationRegInfoArrayList);
                                                }
                                            }else{
                                                // An empty value counts as a successful reply with
                                                // no destinations: SUCCESS with a null list, not
                                                // FAIL as in the device list, so callers must accept
                                                // a null list on success.
                                                onLocationInfoRegisteredListener.onLocationInfo("SUCCESS", null);
                                            }

                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs for every message, after the handling above and after any caught exception, so the
        // base class always sees the data too.
        super.parse(data);
    }
}
