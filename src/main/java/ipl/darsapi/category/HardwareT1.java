package ipl.darsapi.category;

import android.content.Context;
import android.text.TextUtils;

import ipl.darsapi.Category;
import ipl.darsapi.Message;
import ipl.darsapi.Robot;

/**
 * T1 model only support
 * hardware related api class
 */
public class HardwareT1 extends Category {
    /**
     * getInstance
     * @param context
     * @return Category.HardwareT1 instance
     */
    public static HardwareT1 getInstance(Context context) {
        // Only the first call creates the instance. Later calls ignore their context and return
        // the same object.
        if (instance == null) {
            // All requests from this category go to the "Robot" destination.
            instance = new HardwareT1(context, "Robot");
        }
        return instance;
    }

    /**
     * constructor (protected)
     * @param context
     * @param dest
     */
    protected HardwareT1(Context context, String dest) {
        super(context, dest);
    }

    //singleton instance
    private static HardwareT1 instance = null;


    //start HARDWARE_ERROR_RECIVER data event listener
    private OnHardwareErrorReceiverDataEventListener onHardwareErrorReceiverDataEventListener = null;
    /**
     * Called from parse for HARDWARE_ERROR_RECIVER reports. Only one listener is kept, and setting
     * another replaces it.
     */
    public interface OnHardwareErrorReceiverDataEventListener {
        /**
         * on receive hardware error
         *
         * @param code Error code TYPE
         *             (ErrorTypeVRSensorError / ErrorTypeOverCurrentError / ErrorTypePSDError / ErrorTypeBumperError /
         *             ErrorTypeEmergencyStopError / ErrorTypeMotorPowerError)
         * @param data JSON-formatted string
         *
         * @return result code of the handling
         */
        int onHardwareErrorReceiverDataEvent(String code, String data);
    }

    /**
     * add HARDWARE_ERROR_RECIVER data event listener
     *
     * @param onHardwareErrorReceiverDataEventListener receive data event listener
     */
    public void setOnHardwareErrorReceiverDataEventListener(
            OnHardwareErrorReceiverDataEventListener onHardwareErrorReceiverDataEventListener) {
        // Passing null stops delivery of hardware error reports.
        this.onHardwareErrorReceiverDataEventListener = onHardwareErrorReceiverDataEventListener;
    }
    //end HARDWARE_ERROR_RECIVER data event listener


    //start hardware error type
    /**
     * VR Sensor Error
     */
    public static final String ErrorTypeVRSensorError = "VRSENSOR";
    /**
     * Over Current Error
     */
    public static final String ErrorTypeOverCurrentError = "OVERCURRENT";
    /**
     * PSD Error
     */
    public static final String ErrorTypePSDError = "PSD";
    /**
     * Bumper Error
     */
    public static final String ErrorTypeBumperError = "BUMPER";
    /**
     * Emergency Stop Error
     */
    public static final String ErrorTypeEmergencyStopError = "EMERGENCYSTOP";
    /**
     * Motor Power Error
     */
    public static final String ErrorTypeMotorPowerError = "MOTORPOWER";
    //end hardware error type

    private OnCDSensorDataEventListener onCDSensorDataEventListener = null;
    /**
     * This class must be implemented to use the CDS sensor data event
     */
    public interface OnCDSensorDataEventListener {
        /**
         * Receives data1 of each CDS_SENSOR report unchanged. The return value is ignored.
         */
        int onCDSDataEvent(String data1);
    }

    //start IR sensor data event listener

    private OnIRSensorDataEventListener onIRSensorDataEventListener = null;
    /**
     * This class must be implemented to use the IR sensor data event
     */
    public interface OnIRSensorDataEventListener {
        /**
         * lr comes from data1 parsed as an integer, unit from data2, data from the first reserved2
         * entry.
         */
        int onIRSensorDataEvent(int lr, String unit, String data);
    }
    //end IR sensor data event listener

    //start temperature and humidity listener
    public interface OnTemperatureAndHumidityResponseListener {
        /**
         * Answered once per getTemperatureAndHumidity call, after the matching RES arrives.
         */
        int onTemperatureAndHumidityResponseResult(int resultCode, String temperature, String humidity
                , String failReason);
    }
    //end temperature and humidity listener

    //start IR code type
    /**
     * code type of NEC
     */
    public static final int CodeTypeNEC = 0x00;
    /**
     * code type of RCS
     */
    public static final int CodeTypeRCS = 0x01;
    /**
     * code type of RC6
     */
    public static final int CodeTypeRC6 = 0x02;
    //end IR code type

    //start led status
    private int ledStatus = 0x00;
    /**
     * mouth led mask (binary : 10000)
     */
    public static final int LedMouth = 1<<4;
    /**
     * rear left led mask (binary : 01000)
     */
    public static final int LedRearL = 1<<3;
    /**
     * rear right led mask (binary : 00100)
     */
    public static final int LedRearR = 1<<2;
    /**
     * leg left led mask (binary : 00010)
     */
    public static final int LedLegL = 1<<1;
    /**
     * leg right led mask (binary : 00001)
     */
    public static final int LedLegR = 1<<0;
    //end led status

    /**
     * set ear LED color
     *
     * @param LegId
     * @param color color number
     * @param onResponseListener
     *
     * @return RequestCallback.RET_SUCCESS
     *         RequestCallback.RET_USING_ANOTHER_API
     *
     * @throws IllegalStateException If socket is not open
     */
    public int setLedEarColor(int LegId, int color, Robot.OnResponseListener onResponseListener)
            throws IllegalStateException {

        // LegId and color are sent as decimal strings.
        return sendRequest(
                new Message()
                        .setCategory("HARDWARE_T1")
                        .setMainCmd("LED_EAR")
                        .setSubCmd1("SET")
                        .setData1(Integer.toString(LegId))
                        .setData2(Integer.toString(color)),
                onResponseListener,
                onResponseListenerSparseArray);
    }

    /**
     * Select LED which is go to On state with LED mask.
     * LedMouth = 1<<4; 10000
     * LedRearL = 1<<3; 01000
     * LedRearR = 1<<2; 00100
     * LedLegL  = 1<<1; 00010
     * LedLegR  = 1<<0; 00001
     *
     * @param ledMask
     * @param onResponseListener
     *
     * @return RequestCallback.RET_SUCCESS
     *         RequestCallback.RET_USING_ANOTHER_API
     *
     * @throws IllegalStateException
     */
    public int turnOnLed(int ledMask, Robot.OnResponseListener onResponseListener)
            throws IllegalStateException {
        String s_led_status = "";
        int i_new_status = ledStatus | ledMask;

        // ledMask is ORed into ledStatus, so every call sends the full five-LED state, not just
        // the requested bits. Example: ledStatus 2 (LedLegL) with LedMouth (16) gives 18, binary
        // "10010". Leftmost digit is the mouth, rightmost is leg right.
        s_led_status = String.format("%05d", Integer.parseInt(Integer.toBinaryString(i_new_status)));
        // Each single digit becomes one field, joined with ':', so the robot gets one on/off flag
        // per LED in mask order.
        s_led_status = TextUtils.join(":",splitByNumber(s_led_status, 1));

        // ledStatus is updated before the request goes out, so it holds the last requested
        // combination whatever sendRequest returns.
        ledStatus = i_new_status;

        return sendRequest(
                new Message()
                        .setCategory("HARDWARE_T1")
                        .setMainCmd("LED_MONO")
                        .setSubCmd1("SET")
                        .setData1(s_led_status),
                onResponseListener,
                onResponseListenerSparseArray
        );
    }

    /**
     * Select LED which is go to Off state with LED mask.
     * LedMouth = 1<<4; 10000
     * LedRearL = 1<<3; 01000
     * LedRearR = 1<<2; 00100
     * LedLegL  = 1<<1; 00010
     * LedLegR  = 1<<0; 00001
     *
     * @param ledMask
     * @param onResponseListener
     *
     * @return RequestCallback.RET_SUCCESS
     *         RequestCallback.RET_USING_ANOTHER_API
     *
     * @throws IllegalStateException
     */
    public int turnOffLed(int ledMask, Robot.OnResponseListener onResponseListener)
            throws IllegalStateException {
        String s_led_status = "";
        // Clears only the masked bits and keeps the rest. Example: ledStatus 18 with LedMouth
        // gives 2, sent as "00010".
        int i_new_status = ledStatus & ~ledMask;

        // Same zero-padding as turnOnLed: the binary text is read as a decimal and padded to five
        // digits.
        s_led_status = String.format("%05d", Integer.parseInt(Integer.toBinaryString(i_new_status)));
        s_led_status = TextUtils.join(":",splitByNumber(s_led_status, 1));

        // Later turnOnLed/turnOffLed calls build on this value, so it must be stored for every
        // change.
        ledStatus = i_new_status;

        return sendRequest(
                new Message()
                        .setCategory("HARDWARE_T1")
                        .setMainCmd("LED_MONO")
                        .setSubCmd1("SET")
                        .setData1(s_led_status),
                onResponseListener,
                onResponseListenerSparseArray
        );
    }

    /**
     * Turn on LED Flash state
     *
     * @param onResponseListener
     *
     * @return RequestCallback.RET_SUCCESS
     *         RequestCallback.RET_USING_ANOTHER_API
     *
     * @throws IllegalStateException
     */
    public int turnOnFlash(Robot.OnResponseListener onResponseListener)
            throws IllegalStateException {

        // data1 "1" turns flash on; turnOffFlash sends "0" with the same command.
        return sendRequest(
                new Message()
                        .setCategory("HARDWARE_T1")
                        .setMainCmd("LED_SEARCH")
                        .setSubCmd1("SET")
                        .setData1("1"),
                onResponseListener,
                onResponseListenerSparseArray
        );
    }

    /**
     * Turn off LED Flash state
     *
     * @param onResponseListener
     *
     * @return RequestCallback.RET_SUCCESS
     *         RequestCallback.RET_USING_ANOTHER_API
     *
     * @throws IllegalStateException
     */
    public int turnOffFlash(Robot.OnResponseListener onResponseListener)
            throws IllegalStateException {

        return sendRequest(
                new Message()
                        .setCategory("HARDWARE_T1")
                        .setMainCmd("LED_SEARCH")
                        .setSubCmd1("SET")
                        .setData1("0"),
                onResponseListener,
                onResponseListenerSparseArray
        );
    }

    /**
     * set leg pitch
     *
     * @param LegId
     * @param pitch pitch value
     * @param onResponseListener
     *
     * @return RequestCallback.RET_SUCCESS
     *         RequestCallback.RET_USING_ANOTHER_API
     *
     * @throws IllegalStateException If socket is not open
     */
    public int setLegPitch(int LegId, int pitch, Robot.OnResponseListener onResponseListener)
            throws IllegalStateException {

        // LegId and pitch are sent as decimal strings.
        return sendRequest(
                new Message()
                        .setCategory("HARDWARE_T1")
                        .setMainCmd("LEG_PITCH")
                        .setSubCmd1("SET")
                        .setData1(Integer.toString(LegId))
                        .setData2(Integer.toString(pitch)),
                onResponseListener,
                onResponseListenerSparseArray);
    }

    /**
     * send IR data
     *
     * @param codeType   (0 : NEC_CODE, 1 : RCS_CODE, 2 : RC6_CODE)
     * @param codeName   Name of the code
     * @param repetition An integer representing the number of code repetitions
     * @param onResponseListener
     *
     * @return RequestCallback.RET_SUCCESS
     *         RequestCallback.RET_USING_ANOTHER_API
     *
     * @throws IllegalStateException If socket is not open
     */
    public int transferIRSensor(int codeType, String codeName, int repetition
            , Robot.OnResponseListener onResponseListener) throws IllegalStateException {

        // repetition travels in reserved2, not in a data field. codeType should be one of the
        // CodeType constants.
        return sendRequest(
                new Message()
                        .setCategory("HARDWARE_T1")
                        .setMainCmd("IR_SENSOR")
                        .setSubCmd1("TRANSFER")
                        .setData1(Integer.toString(codeType))
                        .setData2(codeName)
                        .setReserved2(Integer.toString(repetition)),
                onResponseListener,
                onResponseListenerSparseArray);
    }

    /**
     * request IR sensor data receive
     *
     * @param onResponseListener
     * @param onIRSensorDataEventListener
     *
     * @return RequestCallback.RET_SUCCESS
     *         RequestCallback.RET_USING_ANOTHER_API
     *
     * @throws IllegalStateException If socket is not open
     */
    public int startIRSensor(Robot.OnResponseListener onResponseListener
            , OnIRSensorDataEventListener onIRSensorDataEventListener)
            throws IllegalStateException {

        // The listener is stored before the request is sent, so reports arriving right after START
        // are delivered.
        this.onIRSensorDataEventListener = onIRSensorDataEventListener;

        return sendRequest(
                new Message()
                        .setCategory("HARDWARE_T1")
                        .setMainCmd("IR_SENSOR")
                        .setSubCmd1("START"),
                onResponseListener,
                onResponseListenerSparseArray);
    }

    /**
     * stop IR sensor data receive
     *
     * @param onResponseListener
     *
     * @return RequestCallback.RET_SUCCESS
     *         RequestCallback.RET_USING_ANOTHER_API
     *
     * @throws IllegalStateException If socket is not open
     */
    public int stopIRSensor(Robot.OnResponseListener onResponseListener)
            throws IllegalStateException {

        // Cleared before STOP is sent, so any reports still arriving are dropped in parse.
        onIRSensorDataEventListener = null;

        return sendRequest(
                new Message()
                        .setCategory("HARDWARE_T1")
                        .setMainCmd("IR_SENSOR")
                        .setSubCmd1("STOP"),
                onResponseListener,
                onResponseListenerSparseArray);
    }

    /**
     * request CDS sensor data receive
     *
     * @param LegId
     * @param onResponseListener
     * @param onCDSensorDataEventListener
     *
     * @return RequestCallback.RET_SUCCESS
     *         RequestCallback.RET_USING_ANOTHER_API
     *
     * @throws IllegalStateException If socket is not open
     */
    public int startCDSSensor(int LegId, Robot.OnResponseListener onResponseListener
            , OnCDSensorDataEventListener onCDSensorDataEventListener) throws IllegalStateException {

        // Only one CDS listener is kept; a new start call replaces the previous one.
        this.onCDSensorDataEventListener = onCDSensorDataEventListener;

        return sendRequest(
                new Message()
                        .setCategory("HARDWARE_T1")
                        .setMainCmd("CDS_SENSOR")
                        .setSubCmd1("SET")
                        .setData1(Integer.toString(LegId)),
                onResponseListener,
                onResponseListenerSparseArray
        );
    }

    /**
     * stop CDS sensor data receive
     *
     * @param onResponseListener
     *
     * @return RequestCallback.RET_SUCCESS
     *         RequestCallback.RET_USING_ANOTHER_API
     *
     * @throws IllegalStateException If socket is not open
     */
    public int stopCDSSensor(Robot.OnResponseListener onResponseListener)
            throws IllegalStateException {

        onCDSensorDataEventListener = null;

        // Stopping reuses the SET command with data1 "0" instead of a separate STOP command.
        return sendRequest(
                new Message()
                        .setCategory("HARDWARE_T1")
                        .setMainCmd("CDS_SENSOR")
                        .setSubCmd1("SET")
                        .setData1("0"),
                onResponseListener,
                onResponseListenerSparseArray
        );
    }

    /**
     * request temperature & humidity
     *
     * @param onTemperatureAndHumidityResponseListener
     *
     * @return RequestCallback.RET_SUCCESS
     *         RequestCallback.RET_USING_ANOTHER_API
     *
     * @throws IllegalStateException
     */
    public int getTemperatureAndHumidity(OnTemperatureAndHumidityResponseListener onTemperatureAndHumidityResponseListener)
            throws IllegalStateException {

        // This listener shares onResponseListenerSparseArray with the general callbacks. parse
        // tells them apart with instanceof.
        return sendRequest(
                new Message()
                        .setCategory("HARDWARE_T1")
                        .setMainCmd("TEMP_HUMID")
                        .setSubCmd1("GET"),
                onTemperatureAndHumidityResponseListener,
                onResponseListenerSparseArray
        );
    }

    /**
     * set leg joint lock
     *
     * @param LegId
     * @param jointId
     * @param value lock value
     * @param onResponseListener
     *
     * @return RequestCallback.RET_SUCCESS
     *         RequestCallback.RET_USING_ANOTHER_API
     *
     * @throws IllegalStateException If socket is not open
     */
    public int setJointLock(int LegId, int jointId, int value, Robot.OnResponseListener onResponseListener)
            throws IllegalStateException {

        // This command sets no subCmd1. value travels in reserved2.
        return sendRequest(
                new Message()
                        .setCategory("HARDWARE_T1")
                        .setMainCmd("SET_JOINT_LOCK")
                        .setData1(Integer.toString(LegId))
                        .setData2(Integer.toString(jointId))
                        .setReserved2(Integer.toString(value)),
                onResponseListener,
                onResponseListenerSparseArray
        );
    }


    /**
     * parse category
     *
     * @param message
     */
    @Override
    protected void parse(Message message) {
        try {
            int sn = message.getSn();
            switch (message.getTr()) {
                case "REPORT":
                    switch (message.getMainCmd()) {
                        case "IR_SENSOR":
                            if (onIRSensorDataEventListener != null) {
                                // data1 must be an integer (lr). Only the first reserved2 entry is
                                // passed on as data.
                                onIRSensorDataEventListener.onIRSensorDataEvent(
                                        Integer.parseInt(message.getData1()),
                                        message.getData2(),
                                        message.getReserved2()[0]);
                            }
                            break;
                        case "CDS_SENSOR":
                            if (onCDSensorDataEventListener != null) {
                                onCDSensorDataEventListener.onCDSDataEvent(message.getData1());
                            }
                            break;
                        // This case label must match the command name the robot sends, spelling
                        // included.
                        case "HARDWARE_ERROR_RECIVER":
                            if (onHardwareErrorReceiverDataEventListener != null) {
                                String code = message.getData1();
                                String data = message.getData2();
                                // code is expected to be one of the ErrorType constants. The
                                // listener's return value is ignored.
                                onHardwareErrorReceiverDataEventListener.onHardwareErrorReceiverDataEvent(code, data);
                            }
                            break;
                    }
                    break;
                case "RES":
                    // RES messages are matched to the listener stored under the same serial number
                    // by sendRequest. The stored object may be a general or a temperature/humidity
                    // listener, so the type is checked here.
                    Object obj = onResponseListenerSparseArray.get(sn);
                    if (obj != null) {
                        if (obj instanceof Robot.OnResponseListener) {//sent by general callback
                            ((Robot.OnResponseListener) obj).onResponse(sn, message.getData1());
                        } else if (obj instanceof OnTemperatureAndHumidityResponseListener) {//sent by temperature and humidity callback
                            OnTemperatureAndHumidityResponseListener onTemperatureAndHumidityResponseListener =
                                    ((OnTemperatureAndHumidityResponseListener) obj);
                            // resultCode receives the message serial number. failReason is the
                            // first reserved2 entry.
                            onTemperatureAndHumidityResponseListener.onTemperatureAndHumidityResponseResult(
                                            message.getSn(),
                                            message.getData1(),
                                            message.getData2(),
                                            message.getReserved2()[0]
                            );
                        }
                    }
                    // The entry is removed even when no listener was found or its type matched
                    // neither branch, so each serial number is answered at most once.
                    onResponseListenerSparseArray.remove(sn);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the category-specific handling for every message, including unknown Tr or
        // MainCmd values.
        super.parse(message);
    }
}
