/*
 * Wraps the robot's HARDWARE_COMMON message category. Request methods build a Message with a fixed
 * category, main and sub commands and colon-joined data fields. They hand it to sendRequest,
 * sendRequestUrgent or sendRequestNoResponse together with a listener stored under the returned
 * serial number in onResponseListenerSparseArray. Start methods put an event listener into a
 * single field before sending, and the matching stop methods clear it, so parse can route later
 * REPORT messages to whoever is registered at that moment. parse answers RES messages by looking
 * up and removing the listener for the serial number, then calling its generic onResponse and any
 * typed result callback; it decodes REPORT messages per main command, keeps touch, adapter and
 * station state between messages, and finally passes every message to super.parse.
 */
package ipl.darsapi.category;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import ipl.darsapi.Category;
import ipl.darsapi.Logger;
import ipl.darsapi.Message;
import ipl.darsapi.Robot;

/**
 * One shared instance, obtained through getInstance, holds every listener field and every cached
 * sensor flag, so all callers in the process register into and read from the same slots;
 * registering a second listener of a kind replaces the first.
 */
public class HardwareCommon extends Category {

    // OnHWSystemControlEvent Data
    public static final String TargetFunctionSelfCalibration = "SELF_CALIBRATION";
    public static final String TargetFunctionCBDFirmwareUpdate = "CBD_FIRMWARE_UPDATE";
    public static final String TargetFunctionSetPSDLevel = "SET_PSD_LEVEL";
    public static final String TargetFunctionTestUart = "TEST_UART";
    public static final String TargetFunctionIMUCalibration = "IMU_CALIBRATION";
    public static final String TargetFunctionSystemReboot = "SYSTEM_REBOOT";
    public static final String TargetFunctionSetDropMethod = "SET_DROP_METHOD";
    public static final String TargetFunctionHardwareCalibration = "HARDWARE_CALIBRATION";
    public static final String TargetFunctionGetCBDState = "GET_CBDSTATE";

    public static final int TargetMode_AlwaysOn = 0;
    public static final int TargetMode_LCD_OFF = 1;
    public static final int TargetMode_LCD_MCU_OFF = 2;
    public static final int TargetMode_LCD_MCU_CPU_OFF = 3;

    // PSD onDataChangedEvent PSDPosition
    public static final int PSDFrontAndBack = 2;
    public static final int PSDFront = 1;
    public static final int PSDNormal = 0;
    public static final int PSDBack = -1;

    // HardwardeCommon B_Key
    public static final int HWKeyHOME = 1;
    public static final int HWKeyVolumeDown = 2;
    public static final int HWKeyVolumeUp = 3;
    public static final int HWKeyPower = 4;
    // HardwardeCommon O_State
    public static final int HWKeyStateReleased = 0;
    public static final int HWKeyStatePressed = 1;

    // Touch Event Code
    public static final int TouchHeadLeft = 0;
    public static final int TouchHeadRight = 1;
    public static final int TouchHeadBottom = 2;
    public static final int TouchLegLeft = 3;
    public static final int TouchLegRight = 4;

    /**
     * parse derives the action as ActionReleased XOR the reported bit: a reported 1 gives 1 ^ 1 =
     * 0, which is ActionTouched, and a reported 0 gives 1 ^ 0 = 1, which is ActionReleased, so
     * these two values must stay 0 and 1.
     */
    public static final int ActionTouched = 0; // 맨: 대는경우
    public static final int ActionReleased = 1; // 떼는경우

    // RawValue
    public static final int RawCorrectionValue = 0;
    /**
     * These are the values startJointStatus takes as rawValueType and sends unchanged as data1.
     */
    public static final int RawOriginalValue = 1;
    // ProceedType
    public static final int ProceedTypeImmediately = 0;
    public static final int ProceedTypeImmediateAfterTimeout = 1;
    public static final int ProceedTypeApplyStepByStepAfterTimeout = 2;

    // StartSetMovementPSD
    public static final int SetMovementPSDOptionNone = 0; // PSD 장애물 감지하지 않음
    /**
     * startSetMovementPSD sends the chosen option as data1 in decimal; numerically option 3 equals
     * option 1 OR option 2.
     */
    public static final int SetMovementPSDOptionObstacle = 1; // PSD 장애물 감지
    public static final int SetMovementPSDOptionDrop = 2; // PSD 추락 감지
    public static final int SetMovementPSDOptionObstacleDrop = 3; // PSD 장애물 및 추락 감지

    // OnExtSensorEvent
    public static final int ExtStateAdapterPlugin = 0;
    public static final int ExtStateAdapterUnPlug = 1;

    // Robot Position State
    public static final int PosStateStopped = 0;
    public static final int PosStateRotationStarted = 1;
    public static final int PosStateRotationStarting = 2;
    public static final int PosStateDrivingStarted = 3;
    public static final int PosStateDrivingCompleted = 4;
    public static final int PosStateRotateSpecifyAngle = 5;

    public static final int PosStateIMUCrashed = 100;

    /**
     * Every public Power mask includes this bit 0x40, and the six part bits 0x01 to 0x20 sit below
     * it, so every mask fits in seven bits and in the seven-field string that the power setters
     * build.
     */
    private static final int PowerGlobal = 0x00000040;

    /**
     * Each part mask adds one low bit to the global bit, e.g. PowerHeadRoll = 0x40 | 0x08 = 0x48.
     * In the seven-field power string, bit 6 is field 0 and fields 1 to 6 are PSD, HeadPitch,
     * HeadRoll, Leg, Wheel and Bumper, the same order parse reads back for CTRL_POWER.
     */
    public static final int PowerHeadRoll = (PowerGlobal | 0x08);
    public static final int PowerHeadPitch = (PowerGlobal | 0x10);
    public static final int PowerLeg = (PowerGlobal | 0x04);
    public static final int PowerWheel = (PowerGlobal | 0x02);
    public static final int PowerBumper = (PowerGlobal | 0x01);
    public static final int PowerPSD = (PowerGlobal | 0x20);

    /**
     * 0x40 | 0x3F = 0x7F, all seven bits, which setCTRLPowerOn turns into the string
     * 1:1:1:1:1:1:1.
     */
    public static final int PowerAll = (PowerGlobal | 0x3F);

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static HardwareCommon instance;

    /**
     * Each field is a single slot written by its start method (or a setter) and set back to null
     * by the matching stop method; the REPORT branch of parse reads the current value each time,
     * so reports arriving while a slot is null are dropped without error.
     */
    private OnPSDEventListener onPSDEventListener = null;
    private OnPSDDetailEventListener onPSDDetailEventListener = null;
    private OnTouchEventListener onTouchEventListener = null;
    private OnExtSensorEventListener onExtSensorEventListener = null;
    private OnPositionCtrlEventListener onPositionCtrlEventListener = null;
    private OnEncoderJointStatusEventListener onEncoderJointStatusEventListener = null;
    private OnJointADCStatusEventListener onJointADCStatusEventListener = null;
    private OnJointStatusEventListener onJointStatusEventListener = null;

    private OnIMUValueEventListener onIMUValueEventListener = null;
    private OnHWKeyEventListener onHWKeyEventListener = null;
    private OnHWSystemControlEventListener onHWSystemControlEventListener = null;

    /**
     * Set by startSetMovementPSD and cleared by stopSetMovementPSD; only SET_MOVEMENT_PSD reports
     * reach it.
     */
    private OnSetMovementPSDEventListener onSetMovementPSDEventListener = null;

    // 터치센서(Touch)
    private boolean isHeadLeftTouched = false;
    /**
     * Last touch state seen for each of the five sensors, true for a reported "1". The TOUCH
     * report branch compares new values against these to call the listener only for sensors whose
     * state changed, then overwrites them; they change only while a touch listener is registered.
     */
    private boolean isHeadRightTouched = false;
    private boolean isHeadBottomTouched = false;
    private boolean isLegLeftTouched = false;
    private boolean isLegRightTouched = false;

    //	 Ext Sensor
    private boolean isAdapterPlugin = false; // Adapter
    /**
     * Written by both the EXT_SENSOR response and the EXT_SENSOR report in parse, each true when
     * its field is "0"; they stay false until the first such message arrives and are read through
     * the public getters.
     */
    private boolean isAdapterState = false; // Adapter
    private boolean isStationState = false; // Station

    /**
     * Protected so that only subclasses and getInstance create instances; the context and name go
     * straight to Category.
     */
    protected HardwareCommon(Context context, String name) {
        super(context, name);
    }

    /**
     * The first call creates the instance with its context; later calls return the same object and
     * do not use their context argument.
     */
    public static HardwareCommon getInstance(Context context) {
        if (instance == null) instance = new HardwareCommon(context, "HardwareCommon");
        return instance;
    }

    /**
     * 노드 베이스명령. 기기의 파워 설정을 조회한다.
     *
     * @param onResponseListener 응답 함수
     * @return OnCTRLPowerResponseListener에 전달된 sn
     * @throws IllegalStateException if SDK is not initiated state.
     */
    public int getCTRLPower(OnCTRLPowerResponseListener onResponseListener) throws IllegalStateException {
        // The reply is decoded in parse under CTRL_POWER: data2 must split into exactly seven
        // colon fields, and fields 1 to 6 become the PSD, HeadPitch, HeadRoll, Leg, Wheel and
        // Bumper flags, each true only when the field is exactly "1". With any other field count
        // the typed callback is not called.
        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("CTRL_POWER")
                        .setSubCmd1("GET"),
                onResponseListener, onResponseListenerSparseArray);
    }

    /**
     * 노드 베이스 명령. 기기의 파워를 ON한다.
     *
     * @param turnOnPower 설정할 Power (예: PowerAll)
     * @param onResponseListener 응답 함수
     * @return OnCTRLPowerResponseListener에 전달된 sn
     * @throws IllegalStateException if SDK is not initiated state.
     */
    public int setCTRLPowerOn(int turnOnPower, Robot.OnResponseListener onResponseListener) throws IllegalStateException {
        // The binary digits of the mask are read back as a decimal number so that String.format
        // can zero-pad them. For PowerWheel 0x42, toBinaryString gives "1000010", and parseInt
        // yields the int 1000010, whose decimal digits are the bits.
        int power = Integer.parseInt(Integer.toBinaryString(turnOnPower));
        // %07d pads to seven digits, so a mask below 0x40 still gets seven fields, e.g. 0x02 gives
        // "0000010". The digits are then split one per field and joined with colons. 0x42 becomes
        // "1:0:0:0:0:1:0", the layout parse expects back. This holds for masks up to 0x7F.
        String strSetPower = TextUtils.join(":", splitByNumber(String.format("%07d", power), 1));

        // The SET command carries the whole seven-field state in data1; the bits given here become
        // the full new state rather than being added to the current one.
        return this.sendRequestUrgent(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("CTRL_POWER")
                        .setSubCmd1("SET")
                        .setData1(strSetPower),
                onResponseListener, onResponseListenerSparseArray);
    }

    /**
     * 노드 베이스 명령. 기기의 파워를 OFF한다.
     *
     * @param turnOfPower 설정할 Power (예: PowerAll)
     * @param onResponseListener 응답 함수
     * @return OnCTRLPowerResponseListener에 전달된 sn
     * @throws IllegalStateException if SDK is not initiated state.
     */
    public int setCTRLPowerOff(int turnOfPower, Robot.OnResponseListener onResponseListener) throws IllegalStateException {
        // Two round trips: a GET reads the current state, and only its response sends the SET. The
        // returned serial number belongs to the GET. The caller's onResponseListener is attached
        // only to the later SET, so it hears nothing when the GET fails or its reply is not
        // decoded.
        return getCTRLPower(new OnCTRLPowerResponseListener() {
            @Override
            public int onCTRLPowerResponseResult(int sn, String result, boolean PSD, boolean HeadPitch,
                                                 boolean HeadRoll, boolean Leg, boolean Wheel, boolean Bumper) {
                // Any result other than exactly "SUCCESS" ends here and no SET is sent. A null
                // result would throw inside parse and be caught there.
                if (result.equals("SUCCESS")) {
                    // The six flags are folded back into one mask starting from PowerGlobal, so
                    // the rebuilt state always has bit 6 set, e.g. all flags true gives 0x7F and
                    // only Wheel true gives 0x42.
                    int Power = PowerGlobal;
                    if (PSD) Power |= PowerPSD;
                    if (HeadPitch) Power |= PowerHeadPitch;
                    if (HeadRoll) Power |= PowerHeadRoll;
                    if (Leg) Power |= PowerLeg;
                    if (Wheel) Power |= PowerWheel;
                    if (Bumper) Power |= PowerBumper;

                    // Every bit set in turnOfPower is cleared from the current state, and a part
                    // already off stays off. Every public Power constant carries PowerGlobal, so
                    // the global bit is always cleared and the first field is always 0. For
                    // example, with everything on (0x7F) and turnOfPower = PowerWheel (0x42),
                    // 0x7F & ~0x42 = 0x3D, which is sent as "0:1:1:1:1:0:1".
                    int pwrResult = Power & ~turnOfPower;
                    // Same binary-to-padded-digits encoding as setCTRLPowerOn, applied to the
                    // cleared mask.
                    int power = Integer.parseInt(Integer.toBinaryString(pwrResult));
                    String strPower = TextUtils.join(":", splitByNumber(String.format("%07d", power), 1));

                    return sendRequestUrgent(new Message()
                                    .setCategory("HARDWARE_COMMON")
                                    .setMainCmd("CTRL_POWER")
                                    .setSubCmd1("SET")
                                    .setData1(strPower),
                            onResponseListener, onResponseListenerSparseArray);
                }
                // The return value of this callback is discarded by parse; 0 marks the path where
                // no SET was sent.
                return 0;
            }
        });
    }

    /**
     * 노드 베이스명령. TargetNode의 속도를 설정한다.
     *
     * @param w_velocity    0 < w_velocity < 255
     * @param theta 0 < w_ velocity < 255
     * @return Robot.OnResponseListener에 전달된 sn
     * @throws IllegalStateException if SDK is not initiated state.
     */
    public int setMovement(int w_velocity, int theta) throws IllegalStateException {
        // Fire-and-forget: no listener is stored for the serial number, so a reply to it would
        // find nothing in onResponseListenerSparseArray. The two values are sent as plain decimal
        // strings in data1 and data2.
        return this.sendRequestNoResponse(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("SET_MOVEMENT")
                        .setSubCmd1("MOVE")
                        .setData1(Integer.toString(w_velocity))
                        .setData2(Integer.toString(theta)),
                null, onResponseListenerSparseArray);
    }

    /**
     * Platform 베이스 명령. PSD와 함께 이동한다.
     *
     * @param moveParam             (0 SetMovementPSDOptionNone - PSD를 감지하지 않음, 1 SetMovementPSDOptionObstacle - 장애물 감지, 2 SetMovementPSDOptionDrop - 추락 감지 , 3 SetMovementPSDOptionObstacleDrop - 장애물 및 추락)
     * @param onResponseListener    응답 함수
     * @param onSetMovementPSDEventListener set_movement_psd event 함수
     * @return OnResponseListener에 전달된 sn
     * @throws IllegalStateException if SDK is not initiated state.
     */
    public int startSetMovementPSD(int moveParam, Robot.OnResponseListener onResponseListener,
                                   OnSetMovementPSDEventListener onSetMovementPSDEventListener) throws IllegalStateException {

        // The listener is stored before the request is sent, so a report that arrives before the
        // START response is still delivered; a second start replaces the earlier listener.
        this.onSetMovementPSDEventListener = onSetMovementPSDEventListener;
        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("SET_MOVEMENT_PSD")
                        .setSubCmd1("START")
                        .setData1(Integer.toString(moveParam)),
                onResponseListener, onResponseListenerSparseArray);
    }

    /**
     * Plarform 베이스 명령. 진행중인 startSetMovementPSD 기능을 중단한다.
     *
     * @param onResponseListener 응답 함수
     * @return OnResponseListener에 전달된 sn
     * @throws IllegalStateException if SDK is not initiated state.
     */
    public int stopSetMovementPSD(Robot.OnResponseListener onResponseListener) throws IllegalStateException {

        // Cleared before the STOP goes out, so reports that arrive while the stop is still in
        // flight are already ignored by parse.
        this.onSetMovementPSDEventListener = null;
        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("SET_MOVEMENT_PSD")
                        .setSubCmd1("STOP"),
                onResponseListener, onResponseListenerSparseArray);
    }

    /**
     * Platform 베이스 명령. startSetMovementPSD 도작 이후 회전, 직진 하는 함수.
     *
     * @param w_velocity    0 < w_velocity < 255
     * @param theta         0 < theta < 255
     * @return OnResponseListener에 전달된 sn
     * @throws IllegalStateException if SDK is not initiated state.
     */
    public int setMovementPSD(int w_velocity, int theta) throws IllegalStateException {
        // Sends like setMovement but under SET_MOVEMENT_PSD; reports caused by this movement go to
        // the listener registered by startSetMovementPSD.
        return this.sendRequestNoResponse(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("SET_MOVEMENT_PSD")
                        .setSubCmd1("MOVE")
                        .setData1(Integer.toString(w_velocity))
                        .setData2(Integer.toString(theta)),
                null, onResponseListenerSparseArray);
    }

    /**
     * Node 베이스 명령. Head Joint 제어
     *
     * @param High_Freq_Cutoff          고주파 잡음 차단 필터 (range 0~4)
     * @param Low_Freq_Cutoff              저주파 잡음 차단 필터 (range 0~4)
     * @param Sensitivity   감도 (range 0~8)
     * @param Stability     안정성 ON: 1 , OFF: 0
     * @return Robot.OnResponseListener에 전달된 sn
     * @throws IllegalStateException if SDK is not initiated state.
     */
    public int setHeadJoint(int High_Freq_Cutoff, int Low_Freq_Cutoff, int Sensitivity, int Stability) throws IllegalStateException {

        // Case 0 ~ Case 1: Set HeadJoint
        String strHeadAngle;
        // Four integers joined by colons in argument order, e.g. (2, 1, 4, 1) gives "2:1:4:1"; the
        // values are not range-checked here.
        strHeadAngle = String.format("%d:%d:%d:%d", High_Freq_Cutoff, Low_Freq_Cutoff, Sensitivity, Stability);

        return this.sendRequestNoResponse(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("HEAD_JOINT")
                        .setSubCmd1("SET")
                        .setData1(strHeadAngle),
                null, onResponseListenerSparseArray);
    }

    /**
     * Node 베이스 명령. Head Joint 제어
     *
     * @param headRollAngle          Head수평각도
     * @param headRollSpeed          Head수평속도
     * @param headPitchAngle   Head수직각도
     * @param headPitchSpeed     Head수직속도
     * @param headScanAngle     Head팬 각도
     * @param headScanSpeed     Head팬 속도
     * @return Robot.OnResponseListener에 전달된 sn
     * @throws IllegalStateException if SDK is not initiated state.
     */
    public int setHeadJointT2(float headRollAngle, int headRollSpeed, float headPitchAngle, int headPitchSpeed, float headScanAngle, int headScanSpeed) throws IllegalStateException {

        // Case 2: Move Robot Head
        String strHeadAngle;
        // Angles are rounded to one decimal and speeds kept whole, alternating angle and speed for
        // roll, pitch and scan, e.g. (12.34, 50, -5.0, 30, 0.0, 10) gives
        // "12.3:50:-5.0:30:0.0:10".
        strHeadAngle = String.format("%.1f:%d:%.1f:%d:%.1f:%d", headRollAngle, headRollSpeed, headPitchAngle, headPitchSpeed, headScanAngle, headScanSpeed);

        // SubCmd2 "2" is the only thing besides the data format that separates this request from
        // setHeadJoint, which sends HEAD_JOINT SET without it.
        return this.sendRequestNoResponse(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("HEAD_JOINT")
                        .setSubCmd1("SET")
                        .setSubCmd2("2")
                        .setData1(strHeadAngle),
                null, onResponseListenerSparseArray);
    }

    /**
     * Registers the touch listener and asks the robot to start TOUCH reports; the parse TOUCH
     * branch then delivers only state changes.
     */
    public int startTouch(Robot.OnResponseListener onResponseListener, OnTouchEventListener onTouchEventListener) throws IllegalStateException {

        // The five stored touch flags are not reset here, so the first report after a restart is
        // compared with whatever state was last seen before stopTouch.
        this.onTouchEventListener = onTouchEventListener;
        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("TOUCH")
                        .setSubCmd1("START"),
                onResponseListener, onResponseListenerSparseArray);
    }

    public int stopTouch(Robot.OnResponseListener onResponseListener) throws IllegalStateException {

        // With the listener null, parse skips TOUCH reports entirely, so the stored touch flags
        // stop updating until startTouch is called again.
        this.onTouchEventListener = null;
        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("TOUCH")
                        .setSubCmd1("STOP"),
                onResponseListener, onResponseListenerSparseArray);
    }

    /**
     * 기능없음.
     *
     * @param onResponseListener
     * @return
     * @throws IllegalStateException
     */
    public int getEXTSensorStatus(OnEXTSensorResponseListener onResponseListener) throws IllegalStateException {

        // The reply is decoded under EXT_SENSOR in parse, which also refreshes isAdapterPlugin
        // and, when reserved2 holds a usable "a|b" value, the adapter and station flags.
        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("EXT_SENSOR")
                        .setSubCmd1("STATUS"),
                onResponseListener, onResponseListenerSparseArray);
    }

    /**
     * Platform 베이스 명령. PSD 센서 제어
     *
     * @param psd_period    센서 값 체크 주기 (단위: usec):  0~0x7FFF
     * @param onResponseListener    응답 함수
     * @param onPSDEventListener    PSD event 함수
     * @return OnResponseListener에 전달된 sn
     * @throws IllegalStateException if SDK is not initiated state.
     */
    public int startPSD(int psd_period, Robot.OnResponseListener onResponseListener, OnPSDEventListener onPSDEventListener) throws IllegalStateException {

        // Only the four-value slot is set here; a listener set earlier by startPSDDetail stays
        // registered, and both receive the same reports.
        this.onPSDEventListener = onPSDEventListener;
        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("PSD")
                        .setSubCmd1("START")
                        .setData1(Integer.toString(psd_period)),
                onResponseListener, onResponseListenerSparseArray);
    }

    /**
     * Platform 베이스 명령. PSD 센서 제어
     *
     * @param psd_period    센서 값 체크 주기 (단위: usec):  0~0x7FFF
     * @param onResponseListener    응답 함수
     * @param onPSDDetailEventListener    PSD event 함수
     * @return OnResponseListener에 전달된 sn
     * @throws IllegalStateException if SDK is not initiated state.
     */
    public int startPSDDetail(int psd_period, Robot.OnResponseListener onResponseListener, OnPSDDetailEventListener onPSDDetailEventListener) throws IllegalStateException {

        // Sends exactly the same message as startPSD; only the listener slot differs. The detail
        // listener is called only for reports that carry at least five fields.
        this.onPSDDetailEventListener = onPSDDetailEventListener;
        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("PSD")
                        .setSubCmd1("START")
                        .setData1(Integer.toString(psd_period)),
                onResponseListener, onResponseListenerSparseArray);
    }

    /**
     * Platform 베이스 명령. PSD 센서 제어 중지
     *
     * @param onResponseListener    응답 함수
     * @return OnResponseListener에 전달된 sn
     * @throws IllegalStateException if SDK is not initiated state.
     */
    public int stopPSD(Robot.OnResponseListener onResponseListener) throws IllegalStateException {

        // Both the four-value listener and the one set by startPSDDetail are cleared here.
        this.onPSDEventListener = null;
        this.onPSDDetailEventListener = null;
        // Stopping is expressed as another START with a period of "0" rather than a separate STOP
        // command.
        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("PSD")
                        .setSubCmd1("START")
                        .setData1("0"),
                onResponseListener, onResponseListenerSparseArray);
    }

    /**
     * 기능없음.
     *
     * @param message_period
     * @param onResponseListener
     * @param onEncoderJointStatusEventListener
     * @return
     * @throws IllegalStateException
     */
    public int startEncoderJointStatus(int message_period, Robot.OnResponseListener onResponseListener,
                                       OnEncoderJointStatusEventListener onEncoderJointStatusEventListener) throws IllegalStateException {

        // The period goes in data1; reports come back as JOINT_STATUS with SubCmd1 "ENCORDER",
        // spelled exactly as sent here.
        this.onEncoderJointStatusEventListener = onEncoderJointStatusEventListener;
        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("JOINT_STATUS")
                        .setSubCmd1("ENCORDER")
                        .setSubCmd2("START")
                        .setData1(Integer.toString(message_period)),
                onResponseListener, onResponseListenerSparseArray);
    }

    /**
     * 기능없음.
     *
     * @param onResponseListener
     * @return
     * @throws IllegalStateException
     */
    public int stopEncoderJointStatus(Robot.OnResponseListener onResponseListener) throws IllegalStateException {

        this.onEncoderJointStatusEventListener = null;
        // Stops the stream by repeating the START with a period of "0".
        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("JOINT_STATUS")
                        .setSubCmd1("ENCORDER")
                        .setSubCmd2("START")
                        .setData1("0"),
                onResponseListener, onResponseListenerSparseArray);
    }

    /**
     * 기능없음.
     *
     * @param rawValueType
     * @param message_period
     * @param onResponseListener
     * @param onJointStatusEventListener
     * @return
     * @throws IllegalStateException
     */
    public int startJointStatus(int rawValueType, int message_period, Robot.OnResponseListener onResponseListener,
                                OnJointStatusEventListener onJointStatusEventListener) throws IllegalStateException {

        this.onJointStatusEventListener = onJointStatusEventListener;
        // data1 carries the RawValue choice and data2 the period. Reports reach the listener with
        // each position divided by 10.
        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("JOINT_STATUS")
                        .setSubCmd1("JOINT")
                        .setSubCmd2("START")
                        .setData1(Integer.toString(rawValueType))
                        .setData2(Integer.toString(message_period)),
                onResponseListener, onResponseListenerSparseArray);
    }

    /**
     * 기능없음.
     *
     * @param onResponseListener
     * @return
     * @throws IllegalStateException
     */
    public int stopJointStatus(Robot.OnResponseListener onResponseListener) throws IllegalStateException {

        this.onJointStatusEventListener = null;
        // Both the value type and the period are sent as "0" to stop the stream.
        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("JOINT_STATUS")
                        .setSubCmd1("JOINT")
                        .setSubCmd2("START")
                        .setData1("0")
                        .setData2("0"),
                onResponseListener, onResponseListenerSparseArray);

    }

    /**
     * 기능없음.
     *
     * @param message_period
     * @param onResponseListener
     * @param onJointADCStatusEventListener
     * @return
     * @throws IllegalStateException
     */
    public int startJointADCStatus(int message_period, Robot.OnResponseListener onResponseListener,
                                   OnJointADCStatusEventListener onJointADCStatusEventListener) throws IllegalStateException {

        this.onJointADCStatusEventListener = onJointADCStatusEventListener;
        // The period goes in data1; reports must carry at least three values to reach the
        // listener.
        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("JOINT_STATUS")
                        .setSubCmd1("JOINT_ADC")
                        .setSubCmd2("START")
                        .setData1(Integer.toString(message_period)),
                onResponseListener, onResponseListenerSparseArray);
    }

    /**
     * 기능없음.
     *
     * @param onResponseListener
     * @return
     * @throws IllegalStateException
     */
    public int stopJointADCStatus(Robot.OnResponseListener onResponseListener) throws IllegalStateException {

        this.onJointADCStatusEventListener = null;
        // Stops by sending START with a period of "0".
        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("JOINT_STATUS")
                        .setSubCmd1("JOINT_ADC")
                        .setSubCmd2("START")
                        .setData1("0"),
                onResponseListener, onResponseListenerSparseArray);
    }

    /**
     * Node 베이스 명령. 위치제어
     *
     * @param Linear_Velocity    직진속도 0~255
     * @param Angular_Velocity      회전속도 0~255
     * @param Radius    회전반경(두바퀴 중심간 거리 +-)
     * @param onResponseListener    응답 함수
     * @return OnResponseListener에 전달된 sn
     * @throws IllegalStateException if SDK is not initiated state.
     */
    public int initPositionCtrl(int Linear_Velocity, int Angular_Velocity, int Radius, Robot.OnResponseListener onResponseListener) throws IllegalStateException {
        // Builds "1:linear:angular:radius:flag". flag is 1 only if a position listener is still
        // registered from an earlier startPositionCtrl, because this method does not set one. For
        // example (100, 50, 0) with no listener gives "1:100:50:0:0".
        String strPositionCtrlData = String.format("%d:%d:%d:%d:%d", 1, Linear_Velocity, Angular_Velocity, Radius, onPositionCtrlEventListener == null ? 0 : 1);

        // Sent as a GET under POSITION_CTRL. If the listener is an OnPositionCtrlResponseListener,
        // its typed callback is decoded from the reply in parse.
        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("POSITION_CTRL")
                        .setSubCmd1("GET")
                        .setData1(strPositionCtrlData),
                onResponseListener, onResponseListenerSparseArray);
    }

    /**
     * Node 베이스 명령. 위치제어
     * 위치 제어 온오프 검출
     * PID 제어값 설정
     *
     * @param Linear_Velocity       직진속도 0~255
     * @param Angular_Velocity      회전속도 0~255
     * @param Radius                 회전반경(두바퀴 중심간 거리 +-)
     * @param PIDEnable             제어 온오프 검출
     * @param P_Gain                정방향 비례제어 비율(step)
     * @param I_Gain                  적분제어 비율(step)
     * @param D_Gain               미별제어 비율(step)
     * @param PIDControlFrequency   PID제어주기(10msec)
     * @param Encoder               엔코더값 0~255 (CW 방향 회전각도를 엔코더값으로 변환하여 제어)
     * @param Turn_Control_2End     회전각 제어 시 피드백 방식 (일반적인 경우 “0”값 사용)
     * @param onResponseListener    응답 함수
     * @return OnResponseListener에 전달된 sn
     * @throws IllegalStateException if SDK is not initiated state.
     */
    public int startPositionCtrl(int Linear_Velocity, int Angular_Velocity, int Radius, int PIDEnable, int P_Gain, int I_Gain, int D_Gain, int PIDControlFrequency, int Encoder, int Turn_Control_2End,
                                 Robot.OnResponseListener onResponseListener, OnPositionCtrlEventListener onPositionCtrlEventListener) throws IllegalStateException {

        // Registered before sending so that EVENT and COMPLETE reports for this run reach it; a
        // previous run's listener is replaced.
        this.onPositionCtrlEventListener = onPositionCtrlEventListener;

        // Ten integers joined by colons in argument order; the gains and frequency are passed
        // through without checking.
        String strPositionCtrlData = String.format("%d:%d:%d:%d:%d:%d:%d:%d:%d:%d", Linear_Velocity, Angular_Velocity, Radius, PIDEnable, P_Gain, I_Gain, D_Gain, PIDControlFrequency, Encoder, Turn_Control_2End);

        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("POSITION_CTRL")
                        .setSubCmd1("SET")
                        .setData1(strPositionCtrlData),
                onResponseListener, onResponseListenerSparseArray);
    }

    /**
     * Node 베이스 명령. initPositionCtrl 함수 사용후 stop 해야함.
     *
     * @param onResponseListener    응답 함수
     * @return OnResponseListener에 전달된 sn
     * @throws IllegalStateException if SDK is not initiated state.
     */
    public int stopPositionCtrl(Robot.OnResponseListener onResponseListener) throws IllegalStateException {

        // A leading 0 followed by nine -1 fields, the same ten-field shape as startPositionCtrl.
        String strPositionCtrlData = String.format("0:-1:-1:-1:-1:-1:-1:-1:-1:-1");
        // Cleared before the request is sent, so later COMPLETE or EVENT reports are ignored; a
        // later initPositionCtrl therefore sends flag 0.
        this.onPositionCtrlEventListener = null;

        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("POSITION_CTRL")
                        .setSubCmd1("SET")
                        .setData1(strPositionCtrlData),
                onResponseListener, onResponseListenerSparseArray);
    }

    /**
     * 기능없음.
     *
     * @param onResponseListener
     * @return
     * @throws IllegalStateException
     */
    public int getPositionCtrl(OnPositionCtrlResponseListener onResponseListener) throws IllegalStateException {

        // Five -1 fields under GET; parse reads the reply's data2 as linear, angular and radius
        // values plus reserved2 as a state string.
        String strPositionCtrlData = String.format("-1:-1:-1:-1:-1");

        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("POSITION_CTRL")
                        .setSubCmd1("GET")
                        .setData1(strPositionCtrlData),
                onResponseListener, onResponseListenerSparseArray);
    }

    public int getIMUValue(OnIMUValueResponseListener onResponseListener) throws IllegalStateException {

        // SubCmd2 "ONCE" asks for one reading, answered as a RES that parse passes to
        // onIMUResponseResult; continuous readings arrive as REPORT messages instead.
        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("IMU_VALUE")
                        .setSubCmd1("GET")
                        .setSubCmd2("ONCE"),
                onResponseListener, onResponseListenerSparseArray);

    }

    /**
     * Node 베이스 명령. 기기에 장착된 IMU 값을 수신한다.
     *
     * @param imu_msg_frequency     IMU 값 수신 주기
     * @param onResponseListener    응답 함수
     * @param onIMUValueEventListener    IMU event 함수
     * @return OnResponseListener에 전달된 sn
     * @throws IllegalStateException if SDK is not initiated state.
     */
    public int startIMUValueEvent(int imu_msg_frequency, Robot.OnResponseListener onResponseListener, OnIMUValueEventListener onIMUValueEventListener) throws IllegalStateException {

        // Set before the CONTINUOUS request goes out, so parse can forward the first IMU_VALUE
        // report.
        this.onIMUValueEventListener = onIMUValueEventListener;

        // The value goes in data1 as a decimal string.
        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("IMU_VALUE")
                        .setSubCmd1("GET")
                        .setSubCmd2("CONTINUOUS")
                        .setData1(Integer.toString(imu_msg_frequency)),
                onResponseListener, onResponseListenerSparseArray);
    }

    /**
     * Node 베이스 명령. 기기에 장착된 IMU 값 수신 중지
     *
     * @param onResponseListener
     * @return
     * @throws IllegalStateException
     */
    public int stopIMUValueEvent(Robot.OnResponseListener onResponseListener) throws IllegalStateException {

        this.onIMUValueEventListener = null;

        // The stop differs from the start only in having no data1; the listener is cleared first,
        // so further reports are dropped.
        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("IMU_VALUE")
                        .setSubCmd1("GET")
                        .setSubCmd2("CONTINUOUS"),
                onResponseListener, onResponseListenerSparseArray);
    }

    /**
     * Platform 베이스 명령. 로봇 전면에 부착된 Home, 볼륨, 전원 버튼 입력을 수신한다.
     *
     * @param onResponseListener
     * @param onHWKeyEventListener
     * @return
     * @throws IllegalStateException
     */
    public int startHWKeyInput(Robot.OnResponseListener onResponseListener, OnHWKeyEventListener onHWKeyEventListener) throws IllegalStateException {

        // Stored first; each HW_KEY_INPUT report then calls it with the key and state parsed from
        // data1 and data2.
        this.onHWKeyEventListener = onHWKeyEventListener;

        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("HW_KEY_INPUT")
                        .setSubCmd1("START"),
                onResponseListener, onResponseListenerSparseArray);
    }

    /**
     * Platform 베이스 명령. 로봇 전면에 부착된 Home, 볼륨, 전원 버튼 입력 수신 중지
     *
     * @param onResponseListener
     * @return
     * @throws IllegalStateException
     */
    public int stopHWKeyInput(Robot.OnResponseListener onResponseListener) throws IllegalStateException {

        // With the listener null, key reports are ignored by parse.
        this.onHWKeyEventListener = null;

        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("HW_KEY_INPUT")
                        .setSubCmd1("STOP"),
                onResponseListener, onResponseListenerSparseArray);
    }

    /***
     * 기능 없음.
     * 기기의 sensor, board 등을 제어 한다.
     * @param data1 제어 대상 기능
     * @param data2 제어 파라미터
     * @param ctrlParams      darsCtrlHWSystem Params
     * @param onResponseListener  응답 함수
     * @param onHWSystemControlEventListener  hwsystem control event 함수
     * @return
     * @throws IllegalStateException if SDK is not initiated state.
     */
    public int startHWSystemControl(String data1, String data2, String ctrlParams, Robot.OnResponseListener onResponseListener, OnHWSystemControlEventListener onHWSystemControlEventListener) throws IllegalStateException {

        this.onHWSystemControlEventListener = onHWSystemControlEventListener;

        // data1 and data2 go through as given, and ctrlParams travels in reserved2. Progress and
        // completion come back as HW_SYSTEM_CONTROL reports with SubCmd1 "EVENT" or "COMPLETE".
        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("HW_SYSTEM_CONTROL")
                        .setSubCmd1("START")
                        .setData1(data1)
                        .setData2(data2)
                        .setReserved2(ctrlParams),
                onResponseListener, onResponseListenerSparseArray);
    }

    /**
     * 기능 없음.
     *
     * @param onResponseListener
     * @return
     * @throws IllegalStateException
     */
    public int stopHWSystemcontrol(Robot.OnResponseListener onResponseListener) throws IllegalStateException {

        // Cleared before the STOP is sent, so no EVENT or COMPLETE report reaches the old listener
        // afterwards.
        this.onHWSystemControlEventListener = null;

        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("HW_SYSTEM_CONTROL")
                        .setSubCmd1("STOP"),
                onResponseListener, onResponseListenerSparseArray);
    }

    /**
     * 기능 없음.
     *
     * @param powersave_mode
     * @param COLOR_BRIGTHESS_GAIN
     * @param MAX_SPEED_LEVEL
     * @param onRESPONSE
     * @return
     * @throws IllegalStateException
     */
    public int setPowerSavingMode(int powersave_mode, int COLOR_BRIGTHESS_GAIN, int MAX_SPEED_LEVEL, int onRESPONSE, int POWER_ON_DELAY, Robot.OnResponseListener onResponseListener) throws IllegalStateException {

        // Four values joined by colons, e.g. (2, 3, 1, 5) gives "2:3:1:5"; powersave_mode is not
        // part of this string.
        String strPowerSavingParams = String.format("%d:%d:%d:%d", COLOR_BRIGTHESS_GAIN, MAX_SPEED_LEVEL, onRESPONSE, POWER_ON_DELAY);

        // data1 is "0" here and "1" in getPowerSavingMode; that is the only difference between the
        // two SET requests apart from the payload.
        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("POWER_SAVING_CTRL")
                        .setSubCmd1("SET")
                        .setData1("0")
                        .setData2(Integer.toString(powersave_mode))
                        .setReserved2(strPowerSavingParams),
                onResponseListener, onResponseListenerSparseArray);
    }

    /**
     * 기능 없음.
     *
     * @param onResponseListener
     * @return
     *  @throws IllegalStateException
     */
    public int getPowerSavingMode(OnPowerSavingModeResponseListener onResponseListener) throws IllegalStateException {

        // The reply is decoded under POWER_SAVING_CTRL, which needs at least four integer fields
        // in data2.
        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("POWER_SAVING_CTRL")
                        .setSubCmd1("SET")
                        .setData1("1"),
                onResponseListener, onResponseListenerSparseArray);
    }

    /***
     * config 파라미터 조회
     * @param onRESPONSE
     * @throws IllegalStateException
     */

    public int getConfigUnivJointManager(OnGetConfigUnivJointManagerResponseListener onRESPONSE) throws IllegalStateException {

        // The reply is decoded under UNIV_JOINT_MANAGER / GET_CONFIG; data2 must hold at least
        // three "|" groups and reserved2 at least two, or only an error is logged.
        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("UNIV_JOINT_MANAGER")
                        .setSubCmd1("GET_CONFIG"),
                onRESPONSE, onResponseListenerSparseArray);
    }

    /**
     * type 파라미터 조회
     * @param param1
     * @param onRESPONSE
     * @throws IllegalStateException
     */

    public int getTypeUnivJointManager(int param1, OnGetTypeUnivJointManagerResponseListener onRESPONSE) throws IllegalStateException {

        // param1 goes as decimal in data1; the GET_TYPE reply is split into colon fields without
        // length checks.
        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("UNIV_JOINT_MANAGER")
                        .setSubCmd1("GET_TYPE")
                        .setData1(Integer.toString(param1)),
                onRESPONSE, onResponseListenerSparseArray);
    }


    /**
     * 파라미터 입력
     * @param univJointValues
     * @param param1
     * @throws IllegalStateException
     */
    public int setUnivJointManager(UnivJointValue[] univJointValues, int param1, Robot.OnResponseListener onResponseListener) throws IllegalStateException {

        // Three parallel colon lists, one per field of UnivJointValue, so the robot can match
        // entries by position.
        String strTypes = "";
        String strAngles = "";
        String strSpeeds = "";
        String strParam1 = Integer.toString(param1);
        // A null array throws here; an empty array leaves all three lists empty.
        int size = univJointValues.length;

        int i = 0;
        for (UnivJointValue univJointValue : univJointValues) {
            strTypes += univJointValue.typeAlias;
            strAngles += univJointValue.angle;
            strSpeeds += univJointValue.speed;

            // A separator is added after every entry except the last, e.g. ("A", 10, 5) and ("B",
            // -20, 3) give "A:B", "10:-20" and "5:3".
            if (i != size - 1) {
                strTypes += ":";
                strAngles += ":";
                strSpeeds += ":";
            }
            i++;
        }
        // Types go in reserved1, angles in data1, speeds in data2 and param1 in reserved2.
        return this.sendRequest(new Message()
                        .setCategory("HARDWARE_COMMON")
                        .setMainCmd("UNIV_JOINT_MANAGER")
                        .setSubCmd1("SET_VALUE")
                        .setReserved1(strTypes)
                        .setData1(strAngles)
                        .setData2(strSpeeds)
                        .setReserved2(strParam1),
                onResponseListener, onResponseListenerSparseArray);
    }


    /**
     * @Name: UnivJointValue
     * @Description: setUnivJointManager에 전달할 관절 타입, 각도, 속도.
     */
    public static class UnivJointValue {
        /**
         * Read directly by setUnivJointManager; the three values are written only by the
         * constructor.
         */
        private String typeAlias;
        private int angle;
        private int speed;

        public UnivJointValue(String typeAlias, int angle, int speed){
            this.typeAlias = typeAlias;
            this.angle = angle;
            this.speed = speed;
        }
    }

    /***
     * {@link HardwareCommon#getIMUValue(OnIMUValueResponseListener)}
     */
    public interface OnIMUValueResponseListener {
        /**
         * Filled from a RES message. data2 gives the three flags, each true for "1". reserved2[0]
         * gives seven integers in parameter order; with fewer than three flags or fewer than seven
         * integers the callback is not called.
         */
        int onIMUResponseResult(int sn, String result, boolean Raw, boolean Acc, boolean Ang,
                                int X_Component, int Y_Component, int Yaw_Component, int Roll_Component, int Pitch_Component, int X_RotateAngle, int Y_RotateAngle);
    }

    /***
     * {@link HardwareCommon#getPowerSavingMode(OnPowerSavingModeResponseListener)}
     */
    public interface OnPowerSavingModeResponseListener {
        /**
         * The four integers are data2's fields in order. A non-numeric field makes parse throw and
         * skip the callback.
         */
        int onPowerSavingModeResponseResult(int sn, String result, int PowerSaving_ON, int POWEROFF_MODE, int POWERSAVING_MODE, int ON_RESPONSE);
    }

    /***
     * {@link HardwareCommon#getCTRLPower(OnCTRLPowerResponseListener)}
     */
    public interface OnCTRLPowerResponseListener {
        /**
         * Arguments come from data2 fields 1 to 6; field 0, the global bit, is not passed on.
         */
        int onCTRLPowerResponseResult(int sn, String result, boolean PSD, boolean HeadPitch, boolean HeadRoll, boolean Leg, boolean Wheel, boolean Bumper);
    }

    /**
     * Answers getPositionCtrl and initPositionCtrl.
     */
    public interface OnPositionCtrlResponseListener {
        /**
         * PositionCtrl_X and PositionCtrl_Y are data2 fields 0 and 1 parsed as floats,
         * PositionCtrl_Seta is field 2 as an int, and RobotStateInOK is reserved2[0] unchanged; at
         * least three data2 fields are needed.
         */
        int onPositionCtrlResponseResult(int sn, String message, float PositionCtrl_X, float PositionCtrl_Y, int PositionCtrl_Seta, String RobotStateInOK);
    }

    /**
     * Answers getConfigUnivJointManager.
     */
    public interface OnGetConfigUnivJointManagerResponseListener {
        /**
         * s_Param is data1 split by colons. The three B arrays are the first three "|" groups of
         * data2, and the two Gap arrays are the first two groups of reserved2[0], each group split
         * by colons and converted with toFloatArray.
         */
        int onGetConfigUnivJointManagerResult(int sn, String message, String[] s_Param, float[] B_AngleGain, float[] B_LeftBase, float[] B_RightBase,
                                                 float[] B_LeftGap, float[] B_RightGap);
    }

    /**
     * Answers getTypeUnivJointManager.
     */
    public interface OnGetTypeUnivJointManagerResponseListener {
        /**
         * B_Param is data1 split by colons, D_AngleGain comes from data2 and D_MaxStep from
         * reserved2[0], each split by colons and converted with toFloatArray.
         */
        int onGetTypeUnivJointManagerResult(int sn, String message, String[] B_Param, float[] D_AngleGain, float[] D_MaxStep);
    }

    /**
     * Answers getEXTSensorStatus.
     */
    public interface OnEXTSensorResponseListener {
        /**
         * B_Adapter_onRESPONSE is data2 parsed as an int; the cached adapter and station flags are
         * updated before this is called.
         */
        int onExtSensorResponseResult(int sn, String message, int B_Adapter_onRESPONSE);
    }

    /***
     * onPSDEventListener HardwareCommon startPSD init
     */
    public interface OnPSDEventListener {
        /**
         * Receives the first four colon fields of a PSD report's data1 as ints; a report with five
         * fields still calls it with the first four.
         */
        int onPSDDataChangedEvent(int axis1, int axis2, int axis3, int axis4);
        /**
         * @param axis1 AR105M (Front)Right )
         *              AR150M  (Back) Right
         * @param axis2 AR105M (Back) Right
         *              AR150M  (Front) Left
         * @param axis3 AR105M (Front) Left
         *              AR105M  (Front) Middle
         * @param axis4 AR105M (Back) Left
         *              AR105M  (Back) Middle
         */
    }
    public interface OnPSDDetailEventListener {
        /**
         * Called only when the report carries at least five fields; it can run for the same report
         * as OnPSDEventListener.
         */
        int onPSDDataChangedEvent(int axis1, int axis2, int axis3, int axis4, int axis5);
        /**
         * @param axis1 AR150M  (Front) Right
         * @param axis2 AR150M  (Front) Left
         * @param axis3 AR150M  (Front) Middle
         * @param axis4 AR150M  (Back) Left
         * @param axis5 AR150M  (Back) Right
         */
    }
    /**
     *Event Argument
     *
     * Touch Event Argument onTouchEventLisenter 는 사람이 터치의 접촉을 감지하는 센서로 터치 상태를 나타낸다.
     * @param plce Touch::Loc_HEAD_LEFT = 0,Touch::Loc_HEAD_RIGHT = 1,Touch::Loc_HEAD_BOTTOM = 2,Touch::Loc_LEG_LEFT = 3,Touch::Loc_LEG_RIGHT = 4
     * @param event Touch::State_TOUCH = 0, Touch::State_LOCAL_RELEASED = 1
     *
     *
     */
    public interface OnTouchEventListener {
        /**
         * plce is one of the Touch constants; event is ActionTouched or ActionReleased and is
         * delivered only when that sensor's state differs from the last report.
         */
        int onTouchEvent(int plce, int event);
    }

    /***
     * {@link HardwareCommon#startSetMovementPSD(int, Robot.OnResponseListener, OnSetMovementPSDEventListener)}
     * 이동 제어시 PSD 센서를 이용하여 안전한 이동 기능을 사용하기 위한 Util Function
     */

    public interface OnSetMovementPSDEventListener {
        /**
         * Receives data1 of a SET_MOVEMENT_PSD report parsed as an int; a non-numeric value is
         * caught and skipped.
         */
        int onSetMovementPSDEvent(int SetMovementPSDOption);
    }

    /***
     * {@link HardwareCommon#startHWSystemControl(String, String, String, Robot.OnResponseListener, OnHWSystemControlEventListener)}
     */
    public interface OnHWSystemControlEventListener {
        /**
         * Called for an "EVENT" report with data1 as given.
         */
        int onHWSystemControlEvent(String TargetFunction);
        /**
         * Called for a "COMPLETE" report with data1 and data2 as given.
         */
        int onHWSystemControlCompleteEvent(String ResultType, String ResultValue);
    }

    /***
     * {@link HardwareCommon#startHWKeyInput(Robot.OnResponseListener, OnHWKeyEventListener)}
     * b_key : HWKeyHOME, HWKeyVolumeDown, HWKeyVolumeUp, HWKeyPower
     * b_state : HWKeyStateReleased, HWKeyStatePressed
     *
     */

    public interface OnHWKeyEventListener {
        /**
         * Both arguments are parsed from data1 and data2; if either is not a number, the callback
         * is skipped.
         */
        int onHWKeyEvent(int b_Key, int b_State);
    }

    /***
     * {@link HardwareCommon#startPositionCtrl(int, int, int, int, int, int, int, int, int, int, Robot.OnResponseListener, OnPositionCtrlEventListener)}
     */
    public interface OnPositionCtrlEventListener {
        /**
         * @param statusCode 위치 제어 상태 코드
         */
        int onPositionCtrlStateChangeEvent(int statusCode);
        /**
         * Called for a POSITION_CTRL report whose SubCmd2 is "COMPLETE"; this check wins over the
         * EVENT check.
         */
        int onPositionCtrlCompletedEvent();
    }

    /***
     * 기능 없음.
     */

    public interface OnEncoderJointStatusEventListener {
        /**
         * Receives the first two colon fields of data2 when data1, read as a count, is at least 2.
         */
        int onEncoderJointValueChangeEvent(int firstEventJointStatus, int secondEventJointStatus);
    }

    /***
     * 기능 없음.
     */
    public interface OnJointADCStatusEventListener {
        /**
         * Receives three data2 values when data1 as a count is at least 3; any parse error is
         * caught in parse.
         */
        int onJointADCValueChangeEvent(int firstEventJointStatus, int secondEventJointStatus, int thirdEvnetJointStatus);
    }

    /***
     * 기능 없음.
     */

    public interface OnJointStatusEventListener {
        /**
         * Positions are data2 values divided by 10 with integer division, e.g. 1234 becomes 123
         * and -15 becomes -1; statuses are the matching fields of reserved2[0].
         */
        int onJointValueChangeEvent(int firstEventJointPosition, int firstEventJointStatus, int secondEventJointPosition, int secondEventJointStatus,
                                       int thirdEvnetJointPosition, int thirdEvnetJointStatus);
    }

    /**
     * {@link HardwareCommon#startIMUValueEvent(int, Robot.OnResponseListener, OnIMUValueEventListener)}
     */
    public interface OnIMUValueEventListener {
        /**
         * parse fills the arguments by position: three values from data1, then three from data2,
         * then reserved2[0] as the seventh. Missing data1 or data2 groups arrive as zeros.
         */
        int onIMUValueChangeEvent(int X_Component, int Y_Component, int Yaw_Component, int Roll_Component, int Pitch_Component, int X_Rotate, int Y_Rotate);
    }

    /**
     * {@link HardwareCommon#setOnExtSensorEventListener(OnExtSensorEventListener)}
     */
    public interface OnExtSensorEventListener {
        /**
         * Receives data1 of an EXT_SENSOR report parsed as an int; the cached flags are updated
         * before the call.
         */
        int onExtSensorStateChangeEvent(int state);
    }

    /**
     * True only when the latest EXT_SENSOR response or report carried "0" in its adapter field.
     */
    public boolean isAdapterPlugin(){
        return isAdapterPlugin;
    }
    /**
     * Reflects the first "|" field of the latest usable EXT_SENSOR value; it is left unchanged
     * when that value is empty or "NONE".
     */
    public boolean isAdapterState(){
        return isAdapterState;
    }
    /**
     * Reflects the second "|" field, under the same update rule as isAdapterState.
     */
    public boolean isStationState(){
        return isStationState;
    }

    /**
     * Unlike the other listeners, this one is set without sending any request; the flags above
     * update whether or not it is set.
     */
    public void setOnExtSensorEventListener(OnExtSensorEventListener onExtSensorEventListener) {
        this.onExtSensorEventListener = onExtSensorEventListener;
    }

    /**
     * Any exception in decoding or in a callback is caught by the outer try, so one bad message
     * cannot stop later ones, and super.parse still runs for every message.
     */
    @Override
    protected void parse(Message message) {
        try {
            final int sn = message.getSn();

            switch (message.getTr()) {
                case "RES":
                    // The listener is looked up by serial number; a RES with no stored listener,
                    // such as one for a no-response request, skips every callback below.
                    Object listener = onResponseListenerSparseArray.get(sn);
                    if (listener != null && listener instanceof Robot.OnResponseListener)
                        ((Robot.OnResponseListener) listener).onResponse(sn, message.getData1());
                    // Removed right after the generic call, so each stored listener answers at
                    // most one response; the local variable still carries it into the typed
                    // decoding below.
                    onResponseListenerSparseArray.remove(sn);

                    switch (message.getMainCmd()) {
                        case "CTRL_POWER":
                            if (listener != null && listener instanceof OnCTRLPowerResponseListener) {
                                OnCTRLPowerResponseListener l = (OnCTRLPowerResponseListener) listener;
                                String[] d2 = message.getData2().split(":");
                                // Exactly seven fields are required, matching the seven-field SET
                                // format; the flags use fields 1 to 6.
                                if (d2.length == 7)
                                    l.onCTRLPowerResponseResult(message.getSn(), message.getData1()
, d2[1].equals("1"), d2[2].equals("1"), d2[3].equals("1"), d2[4].equals("1")
, d2[5].equals("1"), d2[6].equals("1"));
                            }
                            break;

                        case "POSITION_CTRL":
                            if (listener != null && listener instanceof OnPositionCtrlResponseListener) {
                                OnPositionCtrlResponseListener l = (OnPositionCtrlResponseListener) listener;
                                String[] d2 = message.getData2().split(":");
                                // Integer.valueOf on field 2 is unboxed to int; a non-numeric
                                // field throws and is caught by the outer try.
                                if (d2.length >= 3) {
                                    float in_Linear_Velocity = Float.valueOf(d2[0]);
                                    float in_Angular_Velocity = Float.valueOf(d2[1]);
                                    int in_Radius = Integer.valueOf(d2[2]);
                                    l.onPositionCtrlResponseResult(message.getSn(), message.getData1()
, in_Linear_Velocity, in_Angular_Velocity, in_Radius, message.getReserved2()[0]);
                                }
                            }
                            break;

                        case "IMU_VALUE":
                            try {
                                if (listener != null && listener instanceof OnIMUValueResponseListener) {
                                    OnIMUValueResponseListener l = (OnIMUValueResponseListener) listener;
                                    String[] d2 = message.getData2().split(":");

                                    // At least three flag fields are needed before reserved2[0] is
                                    // split into the seven readings.
                                    if (d2.length >= 3) {
                                        boolean Raw = d2[0].equals("1");
                                        boolean Acc = d2[1].equals("1");
                                        boolean Ang = d2[2].equals("1");

                                        String[] r2 = message.getReserved2()[0].split(":");

                                        if (r2.length >= 7) {
                                            //imu relative
                                            int X_Component = Integer.parseInt(r2[0]);
                                            int Y_Component = Integer.parseInt(r2[1]);
                                            int Yaw_Component = Integer.parseInt(r2[2]);
                                            int Roll_Component = Integer.parseInt(r2[3]);
                                            int Pitch_Component = Integer.parseInt(r2[4]);
                                            int X_RotateAngle = Integer.parseInt(r2[5]);
                                            int Y_RotateAngle = Integer.parseInt(r2[6]);
                                            l.onIMUResponseResult(message.getSn(), message.getData1()
, Raw, Acc, Ang, X_Component, Y_Component, Yaw_Component, Roll_Component, Pitch_Component, X_RotateAngle, Y_RotateAngle);
                                        }
                                    }
                                }

                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            break;
                        case "POWER_SAVING_CTRL":
                            if (listener != null && listener instanceof OnPowerSavingModeResponseListener) {
                                OnPowerSavingModeResponseListener l = (OnPowerSavingModeResponseListener) listener;

                                // Always true after the instanceof check above; decoding continues
                                // only with four or more fields.
                                if (l != null) {
                                    String[] d2 = message.getData2().split(":");
                                    if (d2.length >= 4) {
                                        //PowerSaving Params
                                        int PowerSaving_ON = Integer.parseInt(d2[0]);
                                        int POWEROFF_MODE = Integer.parseInt(d2[1]);
                                        int POWERSAVING_MODE = Integer.parseInt(d2[2]);
                                        int ON_RESPONSE = Integer.parseInt(d2[3]);
                                        l.onPowerSavingModeResponseResult(message.getSn(), message.getData1(), PowerSaving_ON, POWEROFF_MODE, POWERSAVING_MODE, ON_RESPONSE);
                                    }
                                }
                            }
                            break;

                        case "UNIV_JOINT_MANAGER":
                            switch (message.getSubCmd1()) {
                                case "GET_CONFIG":
                                    if (listener != null && listener instanceof OnGetConfigUnivJointManagerResponseListener) {
                                        OnGetConfigUnivJointManagerResponseListener l = (OnGetConfigUnivJointManagerResponseListener) listener;

                                        String[] s_Param = message.getData1().split(":");
                                        String[] splitB = message.getData2().split("\\|");
                                        String[] splitR = message.getReserved2()[0].split("\\|");

                                        // With too few groups in either field, only an error is
                                        // logged and the listener is not called.
                                        if (splitB.length >= 3 && splitR.length >= 2) {
                                            String[] split1B = splitB[0].split(":");
                                            String[] split2B = splitB[1].split(":");
                                            String[] split3B = splitB[2].split(":");

                                            float[] ArrB1 = toFloatArray(split1B);
                                            float[] ArrB2 = toFloatArray(split2B);
                                            float[] ArrB3 = toFloatArray(split3B);

                                            String[] split1R = splitR[0].split(":");
                                            String[] split2R = splitR[1].split(":");

                                            float[] ArrR1 = toFloatArray(split1R);
                                            float[] ArrR2 = toFloatArray(split2R);
                                            l.onGetConfigUnivJointManagerResult(message.getSn(), message.getData1(), s_Param, ArrB1, ArrB2, ArrB3, ArrR1, ArrR2);
                                        } else {
                                            Log.e("Robot", "angles or speeds length not corrented!!");
                                        }
                                    }
                                    break;

                                case "GET_TYPE":
                                    if (listener != null && listener instanceof OnGetTypeUnivJointManagerResponseListener) {
                                        OnGetTypeUnivJointManagerResponseListener l = (OnGetTypeUnivJointManagerResponseListener) listener;

                                        String[] B_Param = message.getData1().split(":");
                                        String[] d2 = message.getData2().split(":");
                                        // There is no length check, so an empty or short payload
                                        // gives short arrays rather than skipping the callback.
                                        String[] f2 = message.getReserved2()[0].split(":");

                                        float[] ArrD1 = toFloatArray(d2);
                                        float[] ArrD2 = toFloatArray(f2);

                                        l.onGetTypeUnivJointManagerResult(message.getSn(), message.getData1(), B_Param, ArrD1, ArrD2);
                                    }
                                    break;
                            }
                            break;

                        case "EXT_SENSOR":
                            if (listener != null && listener instanceof OnEXTSensorResponseListener) {
                                OnEXTSensorResponseListener l = (OnEXTSensorResponseListener) listener;
                                // Parsed before any flag changes, so a non-numeric data2 leaves
                                // all three flags as they were and skips the callback.
                                int B_Adapter_onRESPONSE = Integer.parseInt(message.getData2());
                                isAdapterPlugin = false;
                                if (message.getData2().equals("0")) {
                                    isAdapterPlugin = true;
                                }
                                String reserved2 = message.getReserved2()[0];
                                // An empty or "NONE" reserved2 keeps the previous adapter and
                                // station flags; only isAdapterPlugin is always rewritten.
                                if (reserved2 != null && !reserved2.isEmpty() && !reserved2.equals("NONE")) {
                                    String[] splitReserved = reserved2.split("\\|");
                                    if (splitReserved.length >= 2) {
                                        isAdapterState = splitReserved[0].equals("0");
                                        isStationState = splitReserved[1].equals("0");
                                    }
                                }
                                l.onExtSensorResponseResult(message.getSn(), message.getData1(), B_Adapter_onRESPONSE);
                            }
                            break;
                    }
                    break;

                case "REPORT":
                    switch (message.getMainCmd()) {
                        case "EXT_SENSOR":{
                            // The flags are set from the report before the listener is called, so
                            // the getters already show the new state inside the callback.
                            String state = message.getData1();//0 - onActive, >0 - deActive
                            isAdapterPlugin = false;
                            if (state.equals("0")) {
                                isAdapterPlugin = true;
                            }
                            String data2 = message.getData2();
                            if (data2 != null && !data2.isEmpty() && !data2.equals("NONE")) {
                                String[] splitReserved = data2.split("\\|");
                                if (splitReserved.length >= 2) {
                                    isAdapterState = splitReserved[0].equals("0");
                                    isStationState = splitReserved[1].equals("0");
                                }
                            }

                            // Parse errors from state are caught here, after the flags have
                            // already been updated.
                            if(onExtSensorEventListener != null){
                                try {
                                    onExtSensorEventListener.onExtSensorStateChangeEvent(Integer.parseInt(state));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }

                            break;

                        case "TOUCH":
                            // Without a listener the whole report is ignored, including the stored
                            // touch flags.
                            if(onTouchEventListener != null){
                                final String data1[] = message.getData1().split(":");

                                // Fewer than five fields skips the report and leaves the stored
                                // flags unchanged.
                                if(data1.length >= 5) {
                                    // Only "1" counts as touched; any other text becomes 0.
                                    int headLeft = data1[0].equals("1") ? 1 :0 ;
                                    int headRight = data1[1].equals("1") ? 1 :0 ;
                                    int headBottom = data1[2].equals("1") ? 1 :0 ;
                                    int legLeft = data1[3].equals("1") ? 1 :0 ;
                                    int legRight = data1[4].equals("1") ? 1 :0 ;

                                    // The XOR is non-zero only when the new bit differs from the
                                    // stored one, e.g. stored false and new 1 calls
                                    // onTouchEvent(TouchHeadLeft, ActionTouched), while a repeated
                                    // 1 calls nothing.
                                    if(((isHeadLeftTouched ? 1 : 0) ^ headLeft) != 0) onTouchEventListener.onTouchEvent(TouchHeadLeft, ActionReleased ^ headLeft); //differ. then do callback
                                    if(((isHeadRightTouched ? 1 : 0) ^ headRight) != 0 )onTouchEventListener.onTouchEvent(TouchHeadRight, ActionReleased ^ headRight); //differ. then do callback
                                    if(((isHeadBottomTouched ? 1 : 0) ^ headBottom) != 0) onTouchEventListener.onTouchEvent(TouchHeadBottom, ActionReleased ^ headBottom); //differ. then do callback
                                    if(((isLegLeftTouched ? 1 : 0) ^ legLeft) != 0 )onTouchEventListener.onTouchEvent(TouchLegLeft, ActionReleased ^ legLeft); //differ. then do callback
                                    if(((isLegRightTouched ? 1 : 0) ^ legRight) != 0) onTouchEventListener.onTouchEvent(TouchLegRight, ActionReleased ^ legRight); //differ. then do callback

                                    // Stored after all five callbacks, so a listener that reads
                                    // other touch state during a callback still sees the previous
                                    // values.
                                    isHeadLeftTouched = headLeft != 0;
                                    isHeadRightTouched = headRight != 0;
                                    isHeadBottomTouched = headBottom != 0;
                                    isLegLeftTouched = legLeft != 0;
                                    isLegRightTouched = legRight != 0;
                                }
                            }
                            break;

                        case "PSD":
                            // Tr is already "REPORT" in this branch, so the inner case always
                            // matches.
                            switch (message.getTr()) {
                                case "REPORT":
                                    if (onPSDEventListener != null) {
                                        String data1[] = message.getData1().split(":");
                                        if (data1.length >= 4) {
                                            onPSDEventListener.onPSDDataChangedEvent(Integer.parseInt(data1[0]), Integer.parseInt(data1[1]), Integer.parseInt(data1[2]), Integer.parseInt(data1[3]));
                                        }
                                    }
                                    // Checked independently of the four-value listener, so one
                                    // report can reach both.
                                    if (onPSDDetailEventListener != null) {
                                        String data1[] = message.getData1().split(":");
                                        if (data1.length >= 5) {
                                            onPSDDetailEventListener.onPSDDataChangedEvent(Integer.parseInt(data1[0]), Integer.parseInt(data1[1]), Integer.parseInt(data1[2])
                                                    , Integer.parseInt(data1[3]), Integer.parseInt(data1[4]));
                                        }
                                    }
                                    break;

                            }
                            break;

                        case "JOINT_STATUS":
                            switch (message.getSubCmd1()) {
                                case "ENCORDER":
                                    if (onEncoderJointStatusEventListener != null) {
                                        String size = message.getData1();
                                        String[] EncoderJointValue = message.getData2().split(":");

                                        // data1 is read as a count, and both it and the field
                                        // count of data2 must be at least 2.
                                        int size1 = Integer.parseInt(size);

                                        if (size1 >= 2 && EncoderJointValue.length >= 2) {
                                            onEncoderJointStatusEventListener.onEncoderJointValueChangeEvent(Integer.parseInt(EncoderJointValue[0]),
                                                    Integer.parseInt(EncoderJointValue[1]));
                                        }
                                    }

                                    break;

                                case "JOINT":
                                    try {
                                        if (onJointStatusEventListener != null) {
                                            String size = message.getData1();
                                            String[] JointValue = message.getData2().split(":");
                                            // reserved2[0] supplies the status fields matched by
                                            // index to the positions in data2.
                                            String[] JointValueSet = message.getReserved2()[0].split(":");

                                            int size1 = Integer.parseInt(size);

                                            if (size1 >= 3 && JointValue.length >= 3) {
                                                onJointStatusEventListener.onJointValueChangeEvent(Integer.parseInt(JointValue[0]) / 10, Integer.parseInt(JointValueSet[0])
                                                        , Integer.parseInt(JointValue[1]) / 10, Integer.parseInt(JointValueSet[1])
                                                        , Integer.parseInt(JointValue[2]) / 10, Integer.parseInt(JointValueSet[2]));
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case "JOINT_ADC":
                                    try {
                                        if (onJointADCStatusEventListener != null) {
                                            String size = message.getData1();
                                            String[] JointADCValue = message.getData2().split(":");

                                            // Needs at least three values and a count of at least
                                            // 3.
                                            int size1 = Integer.parseInt(size);
                                            if (size1 >= 3 && JointADCValue.length >= 3) {
                                                onJointADCStatusEventListener.onJointADCValueChangeEvent(Integer.parseInt(JointADCValue[0]),
                                                        Integer.parseInt(JointADCValue[1]), Integer.parseInt(JointADCValue[2]));
                                            }

                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                            break;

                        case "POSITION_CTRL":
                            // Every POSITION_CTRL report is logged with the current listener, even
                            // when the listener is null.
                            Logger.d("Robot", "MainCmd_PositionCtrl onPositionCtrlEventListener : " + onPositionCtrlEventListener + " message : " + message.toString());
                            if (onPositionCtrlEventListener != null) {
                                // COMPLETE is checked on SubCmd2 before EVENT on SubCmd1, so a
                                // message carrying both is treated as completion.
                                if(message.getSubCmd2().equals("COMPLETE")){
                                    onPositionCtrlEventListener.onPositionCtrlCompletedEvent();
                                } else if(message.getSubCmd1().equals("EVENT")) {
                                    int statusCode = Integer.parseInt(message.getData1());
                                    onPositionCtrlEventListener.onPositionCtrlStateChangeEvent(statusCode);
                                }
                            }
                            break;

                        case "IMU_VALUE":
                            if (onIMUValueEventListener != null) {
                                String size = message.getData1();
                                String event_position = message.getData2();
                                // data1, data2 and reserved2[0] hold the first triple, the second
                                // triple and the seventh value that parse hands to the listener.
                                String temperature = message.getReserved2()[0];

                                try {
                                    //imu relative
                                    String[] coords = size.split(":");
                                    int ax = 0, ay = 0, ayaw = 0;
                                    // A data1 with fewer than three fields leaves the first triple
                                    // at 0 instead of skipping the report.
                                    if (coords.length >= 3) {
                                        ax = Integer.parseInt(coords[0]);
                                        ay = Integer.parseInt(coords[1]);
                                        ayaw = Integer.parseInt(coords[2]);
                                    }
                                    int vx = 0, vy= 0, vyaw = 0;
                                    coords = event_position.split(":");
                                    if (coords.length >= 3) {
                                        vx = Integer.parseInt(coords[0]);
                                        vy = Integer.parseInt(coords[1]);
                                        vyaw = Integer.parseInt(coords[2]);
                                    }
                                    // A non-numeric seventh value throws NumberFormatException and
                                    // skips the whole callback, even if both triples were parsed.
                                    int temp = Integer.parseInt(temperature);
                                    onIMUValueEventListener.onIMUValueChangeEvent(ax, ay, ayaw, vx, vy, vyaw, temp);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;

                        case "HW_KEY_INPUT":
                            if (onHWKeyEventListener != null) {
                                String bKey = message.getData1();
                                String oState = message.getData2();
                                try {
                                    onHWKeyEventListener.onHWKeyEvent(Integer.parseInt(bKey), Integer.parseInt(oState));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }

                            break;

                        case "HW_SYSTEM_CONTROL":
                            if (onHWSystemControlEventListener != null) {
                                // Only "EVENT" and "COMPLETE" are handled; other SubCmd1 values
                                // are ignored.
                                switch (message.getSubCmd1()) {
                                    case "EVENT":
                                        try {
                                            onHWSystemControlEventListener.onHWSystemControlEvent(message.getData1());
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        break;

                                    case "COMPLETE":
                                        String data1 = message.getData1() ;
                                        String data2 = message.getData2() ;
                                        try {
                                            // The two values are passed as strings, so nothing
                                            // inside this try parses a number.
                                            onHWSystemControlEventListener.onHWSystemControlCompleteEvent(data1, data2);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                }
                            }
                            break;

                        case "SET_MOVEMENT_PSD":
                            try {
                                // The data1 value is parsed only when a listener is registered;
                                // any exception from parsing or the callback is caught locally.
                                if (onSetMovementPSDEventListener != null) {
                                    onSetMovementPSDEventListener.onSetMovementPSDEvent(Integer.parseInt(message.getData1()));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the category-specific handling, for every message, including ones that threw
        // above.
        super.parse(message);
    }
}
