package ipl.darsapi.category;

import android.content.Context;

import ipl.darsapi.Category;
import ipl.darsapi.Message;
import ipl.darsapi.Robot;

import java.util.HashMap;

/**
 * @brief Base 명령을 실행 및 응답/이벤트 수신 할 수 있는 클래스
 */

public class Base extends Category {

    /**
     *  @class 결과 전송 리스너
     *  @brief Global Data in / Read 명령어 관련 응답 전송 리스너
     */
    public interface OnGlobalDataResponseListener {
        /**
         * @public
         * @fn int onGlobalDataResponseResult(int sn, String result, int aiSize, int aiData1, int aiData2, int aiData3, String extData);
         * @brief 요청명렁에 대한 결과를 전송 받는 콜백함수
         *
     * @param sn 요청 일련번호
     * @param result 기능실행 결과 (SUCCESS: 성공, FAIL: 실패)
     * @param aiSize Data1 ~ Data3의 유효 길이 (1 ~ 3)
     * @param aiData1 Data1
     * @param aiData2 Data2
     * @param aiData3 Data3
     * @param extData Only Write, FAIL 시 이유 문자열 값
     * @return {int} 리턴 값은 모두 0입니다. (Deprecated)
         */
        int onGlobalDataResponseResult(final int sn, final String result, final int aiSize, final int aiData1, final int aiData2, final int aiData3, final String extData);
    }

    /**
     *  @class 결과 전송 리스너
     *  @brief 시스템 정보 관련 응답 전송 리스너
     */
    public interface OnSystemInfoResponseListener {
        /**
         * @public
         * @fn int onSystemInfoResponseResult(int sn, String result, String data, String extData);
         * @brief 요청명렁에 대한 결과를 전송 받는 콜백함수
         *
     * @param sn 요청 일련번호
     * @param result 기능실행 결과 (SUCCESS: 성공, FAIL: 실패)
     * @param data 기능 파라미터 값
     * @param extData FAIL 시 이유 문자열 값
     * @return {int} 리턴 값은 모두 0입니다. (Deprecated)
         */
        int onSystemInfoResponseResult(final int sn, final String result, final String data, final String extData);
    }

    /**
     * @brief onNotifierDataReceiveEvent를 전송받는 리스너 interface
     */
    public interface OnNotifierDataEventListener {

        /**
         * @public
         * @fn int onNotifierDataReceiveEvent(int sender, int receiver, String type, int aiSize, int aiData1, int aiData2, int aiData3, String extData);
         * @brief 요청명렁에 대한 결과를 전송 받는 콜백함수
         *
         * @param sender : 전송자 클래스 ID
         * @param receiver : 수신자 클래스 ID
         * @param type : 전송 데이터 형식 (String 형식 임시 지정)
         * @param aiSize : Data1 ~ Data3의 유효 길이 (1 ~ 3)
         * @param aiData1 : Data1
         * @param aiData2 : Data2
         * @param aiData3 : Data3
         * @param extData : ro_data가 사용된 경우라면 추가 데이터 정보,
         * - String 값으로 넘어옴, "NO_DATA" 라면 추가 정보가 없음
         * @return {int} 리턴 값은 모두 0입니다. (Deprecated)
         */
        int onNotifierDataReceiveEvent(int sender, int receiver, String type, int aiSize, int aiData1, int aiData2, int aiData3, String extData);
    }

    /**
     * @brief onContactsNotifierDataReceiveEvent를 전송받는 리스너 interface
     */
    protected interface OnContactsNotifierDataEventListener {

        /**
         * @protected
         * @fn int onContactsNotifierDataReceiveEvent(Message msg);
         * @brief 명령에 대한 결과값을 전송 받는 콜백함수
         *
         * @param msg : 전송받은 Message 객체
         * @return {int} 리턴 값은 모두 있으나 모두 Deprecated 되었습니다.
         */
        int onContactsNotifierDataReceiveEvent(Message msg);
    }

    /**
     * @brief onLocationNotifierDataReceiveEvent를 전송받는 리스너 interface
     */
    protected interface OnLocationNotifierDataEventListener {

        /**
        * @protected
         * @fn int onLocationNotifierDataReceiveEvent(Message msg);
         * @brief 명령에 대한 결과값을 전송 받는 콜백함수
         *
         * @param msg : 전송받은 Message 객체
         * @return {int} 리턴 값은 모두 있으나 모두 Deprecated 되었습니다.
         */
        int onLocationNotifierDataReceiveEvent(Message msg);
    }

    /**
     * @brief onIoTNotifierDataReceiveEvent를 전송받는 리스너 interface
     */
    protected interface OnIoTNotifierDataEventListener {

        /**
         * @protected
         * @fn int onIoTNotifierDataReceiveEvent(Message msg);
         * @brief 명령에 대한 결과값을 전송 받는 콜백함수
         *
         * @param msg : 전송받은 Message 객체
         * @return {int} 리턴 값은 모두 있으나 모두 Deprecated 되었습니다.
         */
        int onIoTNotifierDataReceiveEvent(Message msg);
    }

    /**
     * @brief 우의 변수들은 로봇에서 확인할 수 있는 setSysInfo 모드 변수이며 자세한 사항은 문서에서 확인할 수 있습니다.
     */
    public static final String SysInfoIdx = "SYS_IDX";
    /**
     * These strings are sent unchanged as Data1 of GET_SYS_INFO, and the robot side matches them
     * exactly.
     */
    public static final String SysInfoName = "SYS_NAME";
    public static final String SysInfoState = "SYS_STATE";
    public static final String SysInfoError = "SYS_ERROR";
    public static final String SysInfoCountry = "SYS_COUNTRY";
    public static final String SysInfoNet = "SYS_NET";
    public static final String SysInfoLanguage = "SYS_LANGUAGE";
    public static final String SysInfoModelNo = "MODELNO";
    public static final String SysInfoAuthState = "AUTH_STATE";
    public static final String SysInfoReliableList = "RELIABLE_LIST";
    public static final String SysInfoBattValue = "BATT_VALUE";
    public static final String SysInfoBattPercentage = "BATT_PERCENTAGE";
    public static final String SysInfoBattUcnt = "BATT_UCNT";
    public static final String SysInfoDirRoot = "DIR_ROOT";
    public static final String SysInfoDirMedia = "DIR_MEDIA";
    public static final String SysInfoExtStorageState = "EXT_STORAGE_STATE";
    public static final String SysInfoDirExtMedia = "DIR_EXT_MEDIA";
    public static final String SysInfoDirContents = "DIR_CONTENTS";
    public static final String SysInfoDirExtContents = "DIR_EXT_CONTENTS";
    public static final String SysInfoSystemType = "SYSTEM_TYPE";
    public static final String SysDarosVersion = "SYS_VERSION";

    /**
     * @brief 시스템 PATH 값을 Request 할 때 사용하는 상수
     */

    public static final String SysPathSystemRoot = "SYSTEMROOT";
    /**
     * Each SysPath value is used three ways: as the pathIdx accepted by getSysPath, as the SubCmd1
     * sent, and as the key of SysPathMap.
     */
    public static final String SysPathContentsRoot = "CONTENTSROOT";
    public static final String SysPathCurrentBase = "CURRENTBASE";
    public static final String SysPathCurrentData = "CURRENTDATA";
    public static final String SysPathMedia = "MEDIA";
    public static final String SysPathSystemSetting = "SYSTEMSETTING";
    public static final String SysPathSystemConfig = "SYSTEMCONFIG";

    /**
     * Created lazily on first getInstance. Listeners and SysPathMap therefore live as long as this
     * single shared object.
     */
    private static Base instance = null;
    private OnNotifierDataEventListener onNotifierDataEventListener = null;
    private OnContactsNotifierDataEventListener onContactsNotifierDataEventListener = null;
    private OnLocationNotifierDataEventListener onLocationNotifierDataEventListener = null;
    private OnIoTNotifierDataEventListener onIoTNotifierDataEventListener = null;
    /**
     * One map is reused for every OnSysPathResponseListener response. Each successful response
     * overwrites the seven entries, and every listener receives this same map object.
     */
    private HashMap<String, String> SysPathMap = new HashMap<String, String>();

    protected Base(Context context, String targertName) {
        super(context, targertName);
    }

    /**
     * Only the first caller's context is used. Later calls return the existing instance and ignore
     * their context argument.
     */
    public static Base getInstance(Context context) {
        if (instance == null)
            instance = new Base(context, "Robot");
        return instance;
    }

    /**
     *  @class 결과 전송 리스너
     *  @brief OnDateTime 명령어 관련 응답 전송 리스너
     */
    public interface OnDateTimeResponseListener {
        /**
        * @public
         * @fn int onDateTimeResponseResult(int sn, String systemTime);
         * @brief 요청명렁에 대한 결과를 전송 받는 콜백함수
         *
     * @param sn 요청 일련번호(Serial Number)
     * @param systemTime 시스템 시간
     * @return {int} 리턴 값은 모두 0입니다. (Deprecated)
         */
        int onDateTimeResponseResult(final int sn, final String systemTime);
    }

    /**
     *  @class 결과 전송 리스너
     *  @brief 시스템 경로 정보 관련 응답 전송 리스너
     */
    public interface OnSysPathResponseListener {
        /**
        * @public
         * @fn int onSysPathResponseResult(final int sn, final String result, HashMap<String, String> map);
         * @brief 요청명렁에 대한 결과를 전송 받는 콜백함수
         *
         * @param sn 요청 일련번호
         * @param result 기능실행 결과 (SUCCESS: 성공, FAIL: 실패)
         * @param map SYSTEMROOT, CONTENTSROOT, CURRENTBASE, CURRENTDATA, MEDIA, SYSTEMSETTING, SYSTEMCONFIG에 해당하는 value 값이 들어 있습니다.
         * @return {int} 리턴 값은 모두 0입니다. (Deprecated)
         */
        int onSysPathResponseResult(final int sn, final String result, HashMap<String, String> map);
    }

    /**
     *  @class 결과 전송 리스너
     *  @brief 시스템 경로 정보 관련 응답 전송 리스너
     */
    public interface OnSystemPathResponseListener {
        /**
        * @public
        * @fn int onSystemPathResponseResult(final int sn, final String result, final String extData);
         * @brief 요청명렁에 대한 결과를 전송 받는 콜백함수
         *
         * @param sn 요청 일련번호
         * @param result 기능실행 결과 (SUCCESS: 성공, FAIL: 실패)
         * @param extData FAIL 시 이유 문자열 값
         * @return {int} 리턴 값은 모두 0입니다. (Deprecated)
         */
        int onSystemPathResponseResult(final int sn, final String result, final String extData);
    }

    /**
     *  @class 결과 전송 리스너
     *  @brief 파일 정보 관련 응답 전송 리스너
     */
    public interface OnFileListResponseListener {
        /**
        * @public
        * @fn int onFileList(final int sn, final int aiSize, final String extData);
        * @brief 요청명렁에 대한 결과를 전송 받는 콜백함수
         *
        * @param sn 요청 일련번호
        * @param aiSize Data1의 0, 1 값 (0: NO_ERROR, 1: DIR_ERROR, 2: PARAM_ERROR) (0 or 1 or 2\n)
        * @param extData DIR_ERROR, PARAM ERROR 시 이유 문자열 값 및 리스트 출력 (리스트는 파싱 가이드에 따름)
        * @return {int} 리턴 값은 모두 0입니다. (Deprecated)
         */
        int onFileList(final int sn, final int aiSize, final String extData);
    }

    /**
     *  @class 결과 전송 리스너
     *  @brief 파일 정보 관련 응답 전송 리스너
     */
    public interface OnFileInfoResponseListener {
        /**
        * @public
        * @fn int onFileInfo(final int sn, final int aiSize, final String extData, final String reserved);
         * @brief 요청명렁에 대한 결과를 전송 받는 콜백함수
         *
        * @param sn 요청 일련번호
        * @param aiSize Data1의 0, 1 값 (0: NO_ERROR, 1: DIR_ERROR, 2: PARAM_ERROR) (0 or 1 or 2\n)
        * @param extData DIR_ERROR, PARAM ERROR 시 이유 문자열 값 및 리스트 출력 (리스트는 파싱 가이드에 따름)
        * @param reserved reserved 값
        * @return 리턴 값은 모두 0입니다. (Deprecated)
         */
        int onFileInfo(final int sn, final int aiSize, final String extData, final String reserved);
    }

    /**
     *  @class 결과 전송 리스너
     *  @brief 파일 정보 관련 응답 전송 리스너
     */
    public interface OnDirSizeResponseListener {
        /**
         * @public
         * @fn int onDirSize(final int sn, final String extData, final int aiSize);
         * @brief 요청명렁에 대한 결과를 전송 받는 콜백함수
         *
        * @param sn 요청 일련번호
        * @param extData FAIL 또는 디렉토리 이름
        * @param aiSize -1(FAIL) 또는 누적 파일 크기
        * @return {int} 리턴 값은 모두 0입니다. (Deprecated)
         */
        int onDirSize(final int sn, final String extData, final int aiSize);
    }

    /**
     * @public
     * @fn int getDateTime(final OnDateTimeResponseListener listener);
     * @brief 시스템 타임값 얻기.
     *
     *   @code
     *   Base base = Base.getInstance(getApplicationContext());
     *   if(base != null) {
     *       base.getDateTime(new OnDateTimeResponseListener() {
     *                  @Override
     *                  public int onDateTimeResponseResult(final int sn, final String systemTime) {
     *                     ......
     *                  }
     *              });
     *       .....
     *   }
     *   @endcode
     *
     * @param listener 로봇 응답을 받기 위한 리스너 객체
     * @return {int} 요청에 대한 일련번호를 반환, -1 이면 요청 실패.
     */
    public int getDateTime(final OnDateTimeResponseListener listener) throws IllegalStateException {
        return super.sendRequest(
                new Message().setCategory("BASE_BLOCK").setMainCmd("DATE_TIME").setSubCmd1("GET"),
                listener, onResponseListenerSparseArray);
    }

    /**
     * @public
     * @fn int writeDataToGlobalMemory(final String type, final int aiSize, final int aiData1, final int aiData2, final int aiData3, final String extData, final Robot.OnResponseListener listener);
     * @brief 파라메터 값을 전역적으로 가지는 공간에 저장.
     *
     *   @code
     *   robot.writeDataToGlobalMemory(String type, int aiSize,
     *                              int aiData1, int aiData2, int aiData3,
     *                              String extData, new OnResponseListener() {
     *                  @Override
     *                  public int onResponseResult(final int sn, final String systemTime) {
     *                     ......
     *                  }}));
     *       .....
     *   @endcode
     *
     * @param type 데이터 타입
     * @param aiSize 데이터의 크기
     * @param aiData1 Data1
     * @param aiData2 Data2
     * @param aiData3 Data3
     * @param extData extData
     * @param listener 로봇 응답을 받기 위한 리스너 객체
     * @return {int} 요청에 대한 일련번호를 반환, -1 이면 요청 실패.
     */
    public int writeDataToGlobalMemory(final String type, final int aiSize, final int aiData1, final int aiData2, final int aiData3, final String extData, final Robot.OnResponseListener listener) throws IllegalStateException {
        // Packs the four ints colon-separated. For example, aiSize 2 with data 10, 20, 0 gives
        // "2:10:20:0". A read parses this same layout back.
        final String data = String.format("%d:%d:%d:%d", aiSize, aiData1, aiData2, aiData3);
        return super.sendRequest(
                new Message().setCategory("BASE_BLOCK").setMainCmd("GLOBAL_MEMORY").setSubCmd1("IN").setData1(type).setData2(data)
                        .setReserved2(extData), listener, onResponseListenerSparseArray);
    }

    /**
     *
     * @public
     * @fn int readDataFromGlobalMemory(final String type, final OnGlobalDataResponseListener listener);
     * @brief 파라메터 값을 전역적으로 가지는 공간에서 값 읽어오기.
     *
     *   @code
     *   robot.readDataFromGlobalMemory("SYS_GLOVAR", new OnGlobalDataResponseListener(){
     *       @Override
     *       public int onGlobalDataResponseResult(final int sn, final String result, final int aiSize, final int aiData1, final int aiData2, final int aiData3, final String extData) {
     *                  if(result.equals("SUCCESS")){
     *                      ......
     *                  } else if(result.equals("FAILE")) {
     *                      ......
     *                  }
     *              }
     *          });
     *
     *   @endcode
     *
     * @param type 데이터 타입
     * @param listener 로봇 응답을 받기 위한 리스너 객체
     * @return {int} 요청에 대한 일련번호를 반환, -1 이면 요청 실패.
     */
    public int readDataFromGlobalMemory(final String type, final OnGlobalDataResponseListener listener) throws IllegalStateException {
        return super.sendRequest(
                new Message().setCategory("BASE_BLOCK").setMainCmd("GLOBAL_MEMORY").setSubCmd1("OUT").setData1(type), listener, onResponseListenerSparseArray);
    }

    /**
     *
     * @public
     * @fn int getSysInfo(final String info, final OnSystemInfoResponseListener listener);
     * @brief 시스템 info값 얻기.
     *
     *   @code
     *   robot.getSysInfo(String info, new OnSystemInfoResponseListener(){
     *       @Override
     *       public int onSystemInfoResponseResult(final int sn, final String result, final String data, final String extData) {
     *                  if(result.equals("SUCCESS")){
     *                      ......
     *                  } else if(result.equals("FAILE")) {
     *                      ......
     *                  }
     *              }
     *          });
     *
     *   @endcode
     *
     * @param info Base.SysInfoXXX
     * @param listener 로봇 응답을 받기 위한 리스너 객체
     * @return {int} 요청에 대한 일련번호를 반환, -1 이면 요청 실패.
     */
    public int getSysInfo(final String info, final OnSystemInfoResponseListener listener) throws IllegalStateException {
        return super.sendRequest(
                new Message().setCategory("BASE_BLOCK").setMainCmd("GET_SYS_INFO").setSubCmd1("GET").setData1(info), listener, onResponseListenerSparseArray);
    }

    /**
     *
     * @public
     * @fn int transferDataNotifier(final int sender, final int receiver, final String type, final int aiSize, final int aiData1, final int aiData2, final int aiData3, final String extData, final Robot.OnResponseListener listener);
     * @brief MCU로의 명령전달을 위해 noti 메시지를 전달.
     *
     *   @code
     *   robot.transferDataNotifier(int sender, int receiver, String type, int aiSize,
     *                              int aiData1, int aiData2, int aiData3,
     *                              String extData, new OnResponseListener() {
     *                  @Override
     *                  public int onResponseResult(final int sn, final String systemTime) {
     *                     ......
     *                  }}));
     *       .....
     *   @endcode
     *
     * @param sender 전송자 클래스 ID
     * @param receiver 수신자(MCU 관련은 DarsVeda) 클래스 ID
     * @param type 데이터 타입
     * @param aiSize 데이터의 크기
     * @param aiData1 Data1
     * @param aiData2 Data2
     * @param aiData3 Data3
     * @param extData extData
     * @param listener 로봇 응답을 받기 위한 리스너 객체
     * @return {int} 요청에 대한 일련번호를 반환, -1 이면 요청 실패.
     */
    public int transferDataNotifier(final int sender, final int receiver, final String type, final int aiSize, final int aiData1, final int aiData2, final int aiData3, final String extData, final Robot.OnResponseListener listener) throws IllegalStateException {
        // Example: sender 3, receiver 7 and type "INT" give "3:7:INT". Incoming notifier data is
        // split on ':' and only the third field is kept as type, so a type containing ':' would
        // come back cut.
        final String data1 = String.format("%d:%d:%s", sender, receiver, type);
        // Same four-field layout as writeDataToGlobalMemory, e.g. "1:5:0:0".
        final String data2 = String.format("%d:%d:%d:%d", aiSize, aiData1, aiData2, aiData3);
        return super.sendRequest(
                new Message().setCategory("BASE_BLOCK").setMainCmd("NOTIFIER").setSubCmd1("TRANSFER").setData1(data1).setData2(data2).setReserved2(extData), listener, onResponseListenerSparseArray);
    }


    /**
     * @brief Notifier 수신 이벤트 리스너를 등록한다.
     *
     *   @code
     *   Base base = Base.getInstance(getApplicationContext());
     *   base.setOnNotifierDataEventListener(new OnNotifierDataEventListener() {
     *          @Override
     *          public int onNotifierDataReceiveEvent(int sender, int receiver, String type, int aiSize, int aiData1, int aiData2, int aiData3, String extData) {
     *              ......
     *              return 0;
     *          }});
     *       .....
     *
     *   @endcode
     *
     * @param onNotifierDataEventListener 로봇의 데이터 이벤트를 받기 위한 리스너 객체
     */
    public void setOnNotifierDataEventListener(OnNotifierDataEventListener onNotifierDataEventListener) {
        // Replaces any earlier listener. Passing null stops the public notifier callback, but the
        // three protected listeners are still called.
        this.onNotifierDataEventListener = onNotifierDataEventListener;
    }

    protected void setOnContactsNotifierDataEventListener(OnContactsNotifierDataEventListener onContactsNotifierDataEventListener) {
        this.onContactsNotifierDataEventListener = onContactsNotifierDataEventListener;
    }

    protected void setOnLocationNotifierDataEventListener(OnLocationNotifierDataEventListener onLocationNotifierDataEventListener) {
        this.onLocationNotifierDataEventListener = onLocationNotifierDataEventListener;
    }

    protected void setOnIoTNotifierDataEventListener(OnIoTNotifierDataEventListener onIoTNotifierDataEventListener) {
        this.onIoTNotifierDataEventListener = onIoTNotifierDataEventListener;
    }

    /**
     *
     * @public
     * @fn int getSysPath(final String pathIdx, final OnSystemPathResponseListener listener);
     * @brief 시스템 PATH정보 가져오기.
     *
     *   @code
     *   robot.getSysPath(pathIdx, new OnSystemPathResponseListener(){
     *       @Override
     *       public int onSystemPathResponseResult(final int sn, final String result, final String extData) {
     *                  if(result.equals("SUCCESS")){
     *                      ......
     *                  } else if(result.equals("FAILE")) {
     *                      ......
     *                  }
     *              }
     *          });
     *
     *   @endcode
     *
     * @param pathIdx PATH Index (SysPathXXX 상수이용 가능)
     * @param listener 로봇 응답을 받기 위한 리스너 객체
     * @return {int} 요청에 대한 일련번호를 반환, -1 이면 요청 실패.
     */
    public int getSysPath(final String pathIdx, final OnSystemPathResponseListener listener) throws IllegalStateException {

        // Without SubCmd1 this message is identical to the one sent by getSysPath(listener).
        Message message = new Message().setCategory("BASE_BLOCK").setMainCmd("GET_SYS_PATH");

        // pathIdx must not be null, because a switch on a null String throws NullPointerException
        // before any request is sent. Each case sends pathIdx itself as SubCmd1.
        switch (pathIdx) {

            case SysPathSystemRoot:
                message.setSubCmd1(SysPathSystemRoot);
                break;

            case SysPathContentsRoot:
                message.setSubCmd1(SysPathContentsRoot);

                break;

            case SysPathCurrentBase:
                message.setSubCmd1(SysPathCurrentBase);

                break;

            case SysPathCurrentData:
                message.setSubCmd1(SysPathCurrentData);

                break;

            case SysPathMedia:
                message.setSubCmd1(SysPathMedia);

                break;

            case SysPathSystemSetting:
                message.setSubCmd1(SysPathSystemSetting);

                break;

            case SysPathSystemConfig:
                message.setSubCmd1(SysPathSystemConfig);
                break;
            // An unrecognised pathIdx leaves SubCmd1 unset, so the request asks for the same thing
            // as the no-index overload.
            default:
                break;
        }
        return super.sendRequest(
                message, listener, onResponseListenerSparseArray);
    }

    /**
     * This overload requests all paths at once. The reply is parsed into SysPathMap, in contrast
     * to the single-path overload, which only passes Data1 and Data2 through.
     */
    public int getSysPath(final OnSysPathResponseListener listener) throws IllegalStateException {
        return super.sendRequest(
                new Message().setCategory("BASE_BLOCK").setMainCmd("GET_SYS_PATH"), listener, onResponseListenerSparseArray);
    }

    /**
     *
     * @public
     * @fn int getFileList(final String path, final OnFileListResponseListener listener);
     * @brief 특정 폴더 내 파일&폴더 리스트 가져오기.
     *
     *   @code
     *   robot.getFileList(String path, new OnFileListResponseListener(){
     *       @Override
     *       public int onFileList(final int sn, final int aiSize, final String extData) {
     *                  if(aiSize > 0){
     *                      ......
     *                  } else {
     *                      ......
     *                  }
     *              }
     *          });
     *
     *   @endcode
     *
     * @param path 폴더 PATH (ex. Base.SysPathMedia)
     * @param listener 로봇 응답을 받기 위한 리스너 객체
     * @return {int} 요청에 대한 일련번호를 반환, -1 이면 요청 실패.
     */
    public int getFileList(final String path, final OnFileListResponseListener listener) throws IllegalStateException {
        return super.sendRequest(
                new Message().setCategory("BASE_BLOCK").setMainCmd("FILE_MANAGER").setSubCmd1("GET").setSubCmd2("LIST").setData1(path), listener, onResponseListenerSparseArray);
    }

    /**
     *
     * @public
     * @fn int copyFile(final String from, final String to, final Robot.OnResponseListener listener);
     * @brief from의 파일을 to 경로로 복사.
     *
     *   @code
     *   robot.copyFile(String from, String to, new OnResponseListener(){
     *       @Override
     *       public int onResponseResult(final int sn, final String success) {
     *                  if(success.equals("SUCCESS")){
     *                      ......
     *                  } else {
     *                      ......
     *                  }
     *              }
     *          });
     *
     *   @endcode
     *
     * @param from 원본 파일 PATH (ex. Base.SysPathMedia)
     * @param to 대상 PATH
     * @param listener 로봇 응답을 받기 위한 리스너 객체
     * @return {int} 요청에 대한 일련번호를 반환, -1 이면 요청 실패.
     */
    public int copyFile(final String from, final String to, final Robot.OnResponseListener listener) throws IllegalStateException {
        return super.sendRequest(
                new Message().setCategory("BASE_BLOCK").setMainCmd("FILE_MANAGER").setSubCmd1("COPY").setData1(from).setData2(to), listener, onResponseListenerSparseArray);
    }

    /**
     *
     * @public
     * @fn int delFile(final String path, final Robot.OnResponseListener listener);
     * @brief 해당 파일&폴더 삭제.
     *
     *   @code
     *   robot.delFile(String path,  new OnResponseListener(){
     *       @Override
     *       public int onResponseResult(final int sn, final String success) {
     *                  if(success.equals("SUCCESS")){
     *                      ......
     *                  } else {
     *                      ......
     *                  }
     *              }
     *          });
     *
     *   @endcode
     *
     * @param path 파일 PATH (ex. Base.SysPathMedia)
     * @param listener 로봇 응답을 받기 위한 리스너 객체
     * @return {int} 요청에 대한 일련번호를 반환, -1 이면 요청 실패.
     */
    public int delFile(final String path, final Robot.OnResponseListener listener) throws IllegalStateException {
        return super.sendRequest(
                new Message().setCategory("BASE_BLOCK").setMainCmd("FILE_MANAGER").setSubCmd1("DEL").setData1(path), listener, onResponseListenerSparseArray);
    }

    /**
     *
     * @public
     * @fn int moveFile(final String path, final String dir, final Robot.OnResponseListener listener);
     * @brief 해당 파일&폴더를 path 경로에서 Dir 경로로 이동.
     *
     *   @code
     *   robot.moveFile("/sdcard/daros/media", "/sdcard/daros/data", new OnResponseListener(){
     *       @Override
     *       public int onResponseResult(final int sn, final String success) {
     *                  if(success.equals("SUCCESS")){
     *                      ......
     *                  } else {
     *                      ......
     *                  }
     *              }
     *          });
     *
     *   @endcode
     *
     * @param path path (ex. Base.SysPathMedia)
     * @param dir dir
     * @param listener 로봇 응답을 받기 위한 리스너 객체
     * @return {int} 요청에 대한 일련번호를 반환, -1 이면 요청 실패.
     */
    public int moveFile(final String path, final String dir, final Robot.OnResponseListener listener) throws IllegalStateException {
        return super.sendRequest(
                new Message().setCategory("BASE_BLOCK").setMainCmd("FILE_MANAGER").setSubCmd1("MOVE").setData1(path).setData2(dir), listener, onResponseListenerSparseArray);
    }

    /**
     *
     * @public
     * @fn int getFileInfo(final String path, final OnFileInfoResponseListener listener);
     * @brief 해당 파일&폴더의 리스틀 가져오기.
     *
     *   @code
     *   robot.getFileInfo(String path, new OnFileInfoResponseListener(){
     *       @Override
     *       public int onFileInfo(final int sn, final int aiSize, final String extData, final String reserved) {
     *                  if(aiSize > 0){
     *                      ......
     *                  } else {
     *                      ......
     *                  }
     *              }
     *          });
     *
     *   @endcode
     *
     * @param path 파일 PATH (ex. Base.SysPathMedia)
     * @param listener 로봇 응답을 받기 위한 리스너 객체
     * @return {int} 요청에 대한 일련번호를 반환, -1 이면 요청 실패.
     */
    public int getFileInfo(final String path, final OnFileInfoResponseListener listener) throws IllegalStateException {
        return super.sendRequest(
                new Message().setCategory("BASE_BLOCK").setMainCmd("FILE_MANAGER").setSubCmd1("GET").setSubCmd2("INFO").setData1(path), listener, onResponseListenerSparseArray);
    }

    /**
     *
     * @public
     * @fn int cntlDir(final int type, final String path, final int check, final Robot.OnResponseListener listener);
     * @brief 해당 디렉토리 생성, 삭제
     *
     *   @code
     *   robot.cntlDir(0, "/sdcard/data", 0, new OnResponseListener(){
     *       @Override
     *       public int onResponseResult(final int sn, final String success) {
     *                  if(success.equals("SUCCESS")){
     *                      ......
     *                  } else {
     *                      ......
     *                  }
     *              }
     *          });
     *
     *   @endcode
     *
     * @param type 생성(0), 삭제(1)
     * @param path 폴더 PATH (ex. Base.SysPathMedia)
     * @param check Check 여부
     * @param listener 로봇 응답을 받기 위한 리스너 객체
     * @return {int} 요청에 대한 일련번호를 반환, -1 이면 요청 실패.
     */
    public int cntlDir(final int type, final String path, final int check, final Robot.OnResponseListener listener) throws IllegalStateException {
        // type and check go out as decimal strings. For example, type 1 with check 0 puts "1" in
        // Data1 and "0" in Reserved2.
        final String strType = Integer.toString(type);
        final String strCheck = Integer.toString(check);
        return super.sendRequest(
                new Message().setCategory("BASE_BLOCK").setMainCmd("FILE_MANAGER").setSubCmd1("CNTL_DIR").setData1(strType).setData2(path).setReserved2(strCheck), listener, onResponseListenerSparseArray);
    }

    /**
     *
     * @public
     * @fn int getDirSize(final String path, final OnDirSizeResponseListener listener);
     * @brief 해당 디렉토리의 용량을 가져온다.
     *
     *   @code
     *   robot.getDirSize(String path, new OnDirSizeResponseListener(){
     *       @Override
     *       public int onDirSize(final int sn, final String extData, final int aiSize) {
     *                  if(aiSize) > 0){
     *                      ......
     *                  } else {
     *                      ......
     *                  }
     *              }
     *          });
     *
     *   @endcode
     *
     * @param path 폴더 PATH (ex. Base.SysPathMedia)
     * @param listener 로봇 응답을 받기 위한 리스너 객체
     * @return {int} 요청에 대한 일련번호를 반환, -1 이면 요청 실패.
     */
    public int getDirSize(final String path, final OnDirSizeResponseListener listener) throws IllegalStateException {
        return super.sendRequest(
                new Message().setCategory("BASE_BLOCK").setMainCmd("FILE_MANAGER").setSubCmd1("GET").setSubCmd2("DIRSIZE").setData1(path), listener, onResponseListenerSparseArray);
    }

    /**
     * @protected
     * @fn void parse(final Message msg);
     * @brief 로봇에게 결과를 받았을때 처리 루틴을 진단한다.
     *
     * @param msg 내부에서 파싱된 Message
     */
    @Override
    protected void parse(Message msg) {
        // Any exception while decoding, including a malformed number or a missing field, is caught
        // and printed. The matching listener is then simply not called.
        try {
            int sn = msg.getSn();
            Object responseListener = null;
            // Only "RES" replies to a request and "REPORT" events are handled here. Any other type
            // falls through to super.parse only.
            switch (msg.getTr()) {
                case "RES":
                    // The listener registered by sendRequest is looked up by the reply's serial
                    // number.
                    responseListener = onResponseListenerSparseArray.get(sn);
                    // 이벤트 리스너 호출
                    if (responseListener != null && responseListener instanceof Robot.OnResponseListener) {
                        ((Robot.OnResponseListener) responseListener).onResponse(sn,
                                msg.getData1());
                    }
                    // The entry is removed whether or not a listener matched, so each serial
                    // number receives at most one reply. If decoding below fails, the listener is
                    // never called for that serial.
                    onResponseListenerSparseArray.remove(sn);

                    // The typed callback runs only when the stored listener's interface matches
                    // the command. A listener that also implements Robot.OnResponseListener is
                    // called twice, generic first.
                    switch (msg.getMainCmd()) {

                        case "DATE_TIME":
                            // 리스너 호출
                            if (responseListener != null && responseListener instanceof OnDateTimeResponseListener) {
                                ((OnDateTimeResponseListener) responseListener).onDateTimeResponseResult(msg.getSn(), msg.getData1());
                            }
                            break;
                        case "GLOBAL_MEMORY":

                            // 리스너 호출
                            if (responseListener != null && responseListener instanceof OnGlobalDataResponseListener) {
                                String result = msg.getData1();
                                // Slot 0 holds aiSize and slots 1 to 3 hold the data. All stay 0
                                // unless the result is SUCCESS.
                                int[] iSize = {0, 0, 0, 0};
                                String extData = "";
                                if (result.equals("SUCCESS")) {
                                    // Fewer than four fields throws
                                    // ArrayIndexOutOfBoundsException. The outer catch then
                                    // swallows it and the listener is skipped.
                                    String[] strSize = msg.getData2().split(":");
                                    // "N" 값은 0으로 둔다
                                    for (int i = 0; i < 4; i++) {
                                        // "N" marks an unused field and leaves its slot 0. For
                                        // example, "2:10:N:N" yields aiSize 2, data 10, 0, 0.
                                        if (!strSize[i].equals("N")) {
                                            iSize[i] = Integer.parseInt(strSize[i]);
                                        }
                                    }
                                    // Only the first Reserved2 entry is passed on as extData.
                                    extData = msg.getReserved2()[0];
                                } else {
                                    result = "FAIL";
                                }
                                ((OnGlobalDataResponseListener) responseListener).onGlobalDataResponseResult(msg.getSn(), result, iSize[0], iSize[1], iSize[2], iSize[3], extData);

                            }
                            break;
                        // Data1 is the result, Data2 the value and the first Reserved2 entry the
                        // extData, passed through unparsed.
                        case "GET_SYS_INFO":
                            // 리스너 호출
                            if (responseListener != null && responseListener instanceof OnSystemInfoResponseListener) {
                                ((OnSystemInfoResponseListener) responseListener).onSystemInfoResponseResult(msg.getSn(), msg.getData1(), msg.getData2(), msg.getReserved2()[0]);

                            }
                            break;
                        // OnSystemPathResponseListener is checked first, so an object implementing
                        // both path interfaces only gets the single-path callback.
                        case "GET_SYS_PATH":
                            // 리스너 호출
                            if (responseListener != null && responseListener instanceof OnSystemPathResponseListener) {
                                ((OnSystemPathResponseListener) responseListener).onSystemPathResponseResult(msg.getSn(), msg.getData1(), msg.getData2());
                            } else if (responseListener != null && responseListener instanceof OnSysPathResponseListener) {
                                // The seven paths arrive in Reserved2 joined by ':', in the fixed
                                // order SYSTEMROOT, CONTENTSROOT, CURRENTBASE, CURRENTDATA, MEDIA,
                                // SYSTEMSETTING, SYSTEMCONFIG.
                                String[] sysPath = msg.getReserved2()[0].split(":");
                                // Fewer than seven fields leaves the map as it was, either empty
                                // or holding the previous reply. The listener is still called with
                                // it.
                                if (sysPath.length > 6) {
                                    SysPathMap.put(SysPathSystemRoot, sysPath[0]);
                                    SysPathMap.put(SysPathContentsRoot, sysPath[1]);
                                    SysPathMap.put(SysPathCurrentBase, sysPath[2]);
                                    SysPathMap.put(SysPathCurrentData, sysPath[3]);
                                    SysPathMap.put(SysPathMedia, sysPath[4]);
                                    SysPathMap.put(SysPathSystemSetting, sysPath[5]);
                                    SysPathMap.put(SysPathSystemConfig, sysPath[6]);
                                }
                                ((OnSysPathResponseListener) responseListener).onSysPathResponseResult(msg.getSn(), msg.getData1(), SysPathMap);
                            }
                            break;
                        case "FILE_MANAGER":
                            // Only GET subcommands have typed callbacks. COPY, DEL, MOVE and
                            // CNTL_DIR replies reach only the generic Robot.OnResponseListener.
                            switch (msg.getSubCmd1()) {
                                case "GET":
                                    switch (msg.getSubCmd2()) {
                                        // Data1 must be a decimal code. A non-numeric value throws
                                        // NumberFormatException and the callback is skipped.
                                        case "INFO":
                                            // 리스너 호출
                                            if (responseListener != null && responseListener instanceof OnFileInfoResponseListener) {
                                                ((OnFileInfoResponseListener) responseListener).onFileInfo(msg.getSn(), Integer.parseInt(msg.getData1()), msg.getData2(), msg.getReserved2()[0]);
                                            }
                                            break;
                                        case "LIST":
                                            // 리스너 호출
                                            if (responseListener != null && responseListener instanceof OnFileListResponseListener) {
                                                ((OnFileListResponseListener) responseListener).onFileList(msg.getSn(), Integer.parseInt(msg.getData1()), msg.getData2());
                                            }
                                            break;
                                        // Here the size comes from Data2 and the name from Data1,
                                        // the reverse of INFO and LIST. Data2 must be a decimal
                                        // integer.
                                        case "DIRSIZE":
                                            // 리스너 호출
                                            if (responseListener != null && responseListener instanceof OnDirSizeResponseListener) {
                                                ((OnDirSizeResponseListener) responseListener).onDirSize(msg.getSn(), msg.getData1(), Integer.parseInt(msg.getData2()));
                                            }
                                            break;
                                    }
                                    break;
                            }
                            break;
                    }
                    break;
                case "REPORT":
                    // Only NOTIFIER reports are decoded. Other report commands go to super.parse
                    // alone.
                    switch (msg.getMainCmd()) {
                        case "NOTIFIER":
                            // 리스너 호출
                            if (onNotifierDataEventListener != null) {
                                // This inner catch keeps a malformed notifier payload from
                                // stopping the three protected listeners below.
                                try {
                                    // Data1 carries sender, receiver and type as "3:7:INT", the
                                    // layout written by transferDataNotifier.
                                    String[] strIdx = msg.getData1().split(":");
                                    int sender = Integer.parseInt(strIdx[0]);
                                    int receiver = Integer.parseInt(strIdx[1]);
                                    String type = strIdx[2];
                                    int[] iSize = {0, 0, 0, 0};
                                    String[] strSize = msg.getData2().split(":");
                                    // "N" 값은 0으로 둔다
                                    for (int i = 0; i < 4; i++) {
                                        if (!strSize[i].equals("N")) {
                                            iSize[i] = Integer.parseInt(strSize[i]);
                                        }
                                    }
                                    // Only the first Reserved2 entry is delivered as extData.
                                    String data = msg.getReserved2()[0];
                                    onNotifierDataEventListener.onNotifierDataReceiveEvent(sender, receiver, type, iSize[0], iSize[1], iSize[2], iSize[3], data);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The protected listeners receive the raw Message regardless of
                            // whether the decoding above succeeded.
                            if (onContactsNotifierDataEventListener != null) {
                                onContactsNotifierDataEventListener.onContactsNotifierDataReceiveEvent(msg);
                            }
                            if (onLocationNotifierDataEventListener != null) {
                                onLocationNotifierDataEventListener.onLocationNotifierDataReceiveEvent(msg);
                            }
                            if (onIoTNotifierDataEventListener != null) {
                                onIoTNotifierDataEventListener.onIoTNotifierDataReceiveEvent(msg);
                            }

                            break;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after every message, including ones whose handling threw, so the base class always
        // sees the message.
        super.parse(msg);
    }
}
