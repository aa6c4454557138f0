/*
 * Holds the fields of one bracketed, pipe-separated robot protocol message and converts between
 * that text form and the fields. parse splits a received line into the fields; the chained setters
 * fill an outgoing one, and makeRequestMessage or makeNCRtMessage stamp the TR and the next serial
 * number before toString renders it. Serial numbers come from one static counter shared by every
 * instance, which clear resets. send hands finished text to Iop.sendCommand, and parserNotiData
 * reads a notifier payload packed into data1, data2 and the first reserved2 entry.
 */
package ipl.darsapi;

import ipl.darsapi.utils.NotiData;

public class Message {
	/**
	 * Log tag used by send and by the null warning in parserNotiData.
	 */
	private static final String TAG = "Robot";
	
	// Message Format
	public final String START_CODE = "ST"; // SOH
	public final String END_CODE = "ED"; // EOH
	public final String REQ = "REQ";
	public final String RES = "RES";
	public final String REPORT = "REPORT";

	// Message Data
	private String startCode = START_CODE;
	/**
	 * Every text field starts as NONE, so toString writes [NONE] for anything never set or parsed.
	 */
	private String tr = NONE;
	/**
	 * Set either from a parsed message or from the shared counter by setIncreamentSN.
	 */
	private int sn = 0;
	private String category = NONE;
	private String mainCmd = NONE;
	private String subCmd1 = NONE;
	private String subCmd2 = NONE;
	private String reserved1 = NONE;
	private String data1 = NONE;
	private String data2 = NONE;
	/**
	 * Stays null until setReserved2 or parse assigns it; toString turns null or empty into a
	 * single NONE entry.
	 */
	private String[] reserved2 = null;

	// TR
	public static final String TR_Req = "REQ";
	public static final String TR_Res = "RES";
	public static final String TR_Report = "REPORT";
	public static final String TR_TONCR = "TONCR";
	
	// Data default
	public final static String NONE = "NONE";

	// *********************************************************************
	// Category 
	// *********************************************************************
	public static final String Category_ImageProcessing = "IMAGE_PROCESSING";
	public static final String Category_SoundProcessing = "SOUND_PROCESSING";
	public static final String Category_ContentsCtrl = "CONTENTS_CTRL";
	public static final String Category_NetConnect = "NET_CONNECT";
	public static final String Category_IoT = "IOT";
	public static final String Category_Location = "LOCATION";
	public static final String Category_Multimedia = "MULTIMEDIA";
	public static final String Category_Contact = "CONTACT";
	public static final String Category_BaseBlock = "BASE_BLOCK";
	public static final String Category_HardwareCommon = "HARDWARE_COMMON";
	public static final String Category_HardwareT1 = "HARDWARE_T1";
	public static final String Category_CustomMessage = "CUSTOM_MESSAGE";

	// *********************************************************************
	// Main Command
	// *********************************************************************
	public final static String MainCmd_Notifier = "NOTIFIER";
	public final static String MainCmd_Robot = "ROBOT";
	public final static String MainCmd_Ping = "PING";
	public final static String MainCmd_All = "ALL";
	public final static String MainCmd_Connected = "CONNECTED";
	public final static String MainCmd_DisConnect = "DISCONNECT";
	public final static String MainCmd_DisConnected = "DISCONNECTED";
	public final static String MainCmd_ExtSensor = "EXT_SENSOR";
	public final static String MainCmd_Messenger = "MESSENGER";
	public final static String MainCmd_ContactsList = "CONTACTS_LIST";
	public final static String MainCmd_SubScenario = "SUBSCENARIO";
	public final static String MainCmd_JointStatus = "JOINT_STATUS";
	public final static String MainCmd_RunStatusCtrl = "RUN_STATUS_CTRL";
	public final static String MainCmd_PositionCtrl = "POSITION_CTRL";
	public final static String MainCmd_Touch = "TOUCH";
	public final static String MainCmd_LedEar = "LED_EAR";
	public final static String MainCmd_LedMono = "LED_MONO";
	public final static String MainCmd_StatusNotify = "STATUS_NOTIFY";
	public final static String MainCmd_SetJointLock = "SET_JOINT_LOCK";
	public final static String MainCmd_GlobalMemory = "GLOBAL_MEMORY";
	public final static String MainCmd_GetSysInfo = "GET_SYS_INFO";
	public final static String MainCmd_GetSysPath = "GET_SYS_PATH";
	public final static String MainCmd_SetMovement = "SET_MOVEMENT";
	public final static String MainCmd_H264 = "H264";
	public final static String MainCmd_HeadJoint = "HEAD_JOINT";
	public final static String MainCmd_VolumeCtrl = "VOLUME_CTRL";
	public final static String MainCmd_UnivJointManager = "UNIV_JOINT_MANAGER";
	public final static String MainCmd_ChangeScenario = "CHANGE_SCENARIO";
	public final static String MainCmd_TTS = "TTS";
	public final static String MainCmd_SpeechRecg = "SPEECH_RECG";
	public final static String MainCmd_AudioPlay = "AUDIO_PLAY";
	public final static String MainCmd_AudioRec = "AUDIO_REC";
	public final static String MainCmd_FaceDetect = "FACE_DETECT";
	public final static String MainCmd_IMUValue = "IMU_VALUE";
	public final static String MainCmd_FileManager = "FILE_MANAGER";
	public final static String MainCmd_IRSensor = "IR_SENSOR";
	public final static String MainCmd_PSD = "PSD";
	public final static String MainCmd_HWKeyInput = "HW_KEY_INPUT";
	public final static String MainCmd_TempHumid = "TEMP_HUMID";
	public final static String MainCmd_LegPitch = "LEG_PITCH";
	public final static String MainCmd_PowerSavingCTRL = "POWER_SAVING_CTRL";
	public final static String MainCmd_DateTime = "DATE_TIME";
	public final static String MainCmd_TextFileRD = "TEXT_FILE_RD";
	public final static String MainCmd_TextFileWR = "TEXT_FILE_WR";
	public final static String MainCmd_Ctrl_Power = "CTRL_POWER";
	public final static String MainCmd_CDSSensor = "CDS_SENSOR";
	public final static String MainCmd_MotionDetect = "MOTION_DETECT";
	public final static String MainCmd_Queue = "QUEUE";
	public final static String MainCmd_NoiseMeasure = "NOISE_MEASURE";
	public final static String MainCmd_SetMovementPSD = "SET_MOVEMENT_PSD";
	public final static String MainCmd_SoundVectorDetect = "SOUND_VECTOR_DETECT"; 
	public final static String MainCmd_ClappingDetect = "CLAPPING_DETECT";
	public final static String MainCmd_ARTagDetect = "AR_TAG_DETECT";
	public final static String MainCmd_Target = "TARGET";
	public final static String MainCmd_MotionPlay = "MOTION_PLAY";
	public final static String MainCmd_CamImageWrite = "CAM_IMAGE_WRITE";
	public final static String MainCmd_ContentsManage = "CONTENTS_MANAGE";
	public final static String MainCmd_LineTracer = "LINE_TRACER";
	public final static String MainCmd_HWSytemControl = "HW_SYSTEM_CONTROL";
	public final static String MainCmd_HogFaceDetector = "HOG_FACE_DETECT";
	public final static String MainCmd_FinishContents = "FINISH_CONTENTS";
	public final static String MainCmd_RunContents = "RUN_CONTENTS";
	public final static String MainCmd_VideoPlay = "VIDEO_PLAY";
	public final static String MainCmd_LedSearch = "LED_SEARCH";
	public final static String MainCmd_HardwareErrorReciver = "HARDWARE_ERROR_RECIVER";
	
	
	// *********************************************************************
	// Sub Command 1 
	// *********************************************************************
	public final static String SubCmd1_Get = "GET";
	public final static String SubCmd1_Set = "SET";
	public final static String SubCmd1_Save = "SAVE";
	public final static String SubCmd1_Transfer = "TRANSFER";
	public final static String SubCmd1_Event = "EVENT";
	public final static String SubCmd1_Receive = "RECEIVE";
	public final static String SubCmd1_Result = "RESULT";
	public final static String SubCmd1_GetTime = "GET_TIME";
	public final static String SubCmd1_MsgEvent = "MSG_EVENT";
	public final static String SubCmd1_Ping = "PING";
	public final static String SubCmd1_GetConfig = "GET_CONFIG";
	public final static String SubCmd1_Play = "PLAY";
	public final static String SubCmd1_Pause = "PAUSE";
	public final static String SubCmd1_Stop = "STOP";
	public final static String SubCmd1_Timeout = "TIMEOUT";
	public final static String SubCmd1_SetValue = "SET_VALUE";
	public final static String SubCmd1_SystemConfig = "SYSTEMCONFIG";
	public final static String SubCmd1_SystemSetting = "SYSTEMSETTING";
	public final static String SubCmd1_GetList = "GETLIST";
	public final static String SubCmd1_CurrentBase = "CURRENTBASE";
	public final static String SubCmd1_CurrentData = "CURRENTDATA";
	public final static String SubCmd1_SystemRoot = "SYSTEMROOT";
	public final static String SubCmd1_ContentsRoot = "CONTENTSROOT";
	public final static String SubCmd1_Out = "OUT";
	public final static String SubCmd1_In = "IN";
	public final static String SubCmd1_Start = "START";
	public final static String SubCmd1_Record = "RECORD";
	public final static String SubCmd1_Local = "LOCAL";
	public final static String SubCmd1_Single = "SINGLE";
	public final static String SubCmd1_Multiple = "MULTIPLE";
	public final static String SubCmd1_SendReq = "SEND_REQ";
	public final static String SubCmd1_SearchUser = "SEARCH_USER";
	public final static String SubCmd1_SendAccept = "SEND_ACCEPT";
	public final static String SubCmd1_GetEXEParam = "GET_EXEPARAM";
	public final static String SubCmd1_Kill = "KILL";
	public final static String SubCmd1_Del = "DEL";
	public final static String SubCmd1_Add = "ADD";
	public final static String SubCmd1_CntlDir = "CNTL_DIR";
	public final static String SubCmd1_GetType = "GET_TYPE";
	public final static String SubCmd1_ChangePermission = "CHANGE_PERMISSION";
	public final static String SubCmd1_MoveItem = "MOVE_ITEM";
	public final static String SubCmd1_Copy = "COPY";
	public final static String SubCmd1_Move = "MOVE";
	public final static String SubCmd1_Send = "SEND";
	public final static String SubCmd1_Process = "PROCESS";
	public final static String SubCmd1_Status = "STATUS";
	public final static String SubCmd1_Manage = "MANAGE";
	public final static String SubCmd1_Media = "MEDIA";
	public final static String SubCmd1_Edit = "EDIT";
	public final static String SubCmd1_Encorder = "ENCORDER";
	public final static String SubCmd1_Joint = "JOINT";
	public final static String SubCmd1_JointADC = "JOINT_ADC";
	public final static String SubCmd1_List = "LIST";
	public final static String SubCmd1_Speak = "SPEAK";	
	public final static String SubCmd1_Complete = "COMPLETE";	

	// *********************************************************************
	// Sub Command 2
	// *********************************************************************
	public final static String SubCmd2_All = "ALL";
	public final static String SubCmd2_Complete = "COMPLETE";
	public final static String SubCmd2_Done = "DONE";
	public final static String SubCmd2_Start = "START";
	public final static String SubCmd2_Stop = "STOP";
	public final static String SubCmd2_Category = "CATEGORY";
	public final static String SubCmd2_DirSize = "DIRSIZE";
	public final static String SubCmd2_Info = "INFO";
	public final static String SubCmd2_Contents = "CONTENTS";
	public final static String SubCmd2_List = "LIST";
	public final static String SubCmd2_Index = "INDEX";
	public final static String SubCmd2_VoiceWord = "VOICEWORD";
	public final static String SubCmd2_Once = "ONCE";
	public final static String SubCmd2_Continuos = "CONTINUOUS";

	/**
	 * Static, so every Message instance draws from the same sequence; only clear resets it.
	 */
	private static int gSN;

	/**
	 * parse a message
	 * @param msg : such as [ST]|[REQ]|[3]|[IMAGE_PROCESSING]|[FACE_DETECT]|[START]|[NONE]|[NONE]|[NONE]|[NONE]|[NONE]|[ED]
	 * @throws Exception : If the message is not protocol format.
	 */
	public void parse(String msg) throws Exception {
		if(msg == null)
			throw new Exception("message must not null!!");
			
		// Splitting on the "]|[" separators leaves the outer brackets on the ends, so token[0] is
		// "[ST" and the last token is "ED]"; neither is checked against the markers.
		String[] token = msg.split("\\]\\|\\[");
		
		// Twelve tokens is the smallest valid message: start, TR, SN, category, three commands,
		// reserved1, data1, data2, one reserved2 entry and end.
		if(token.length < 12)
			throw new Exception("message format is not correct!!");
		
		// startCode is not reassigned, so a parsed message renders with this class's own start
		// marker.
		this.tr = token[1];
		// A non-numeric SN throws NumberFormatException after tr has already been overwritten,
		// leaving the object partly updated.
		this.sn = Integer.parseInt(token[2]);
		this.category = token[3];
		this.mainCmd = token[4];
		this.subCmd1 = token[5];
		this.subCmd2 = token[6];
		this.reserved1 = token[7];
		this.data1 = token[8];
		this.data2 = token[9];
		
		// reserved2
		reserved2 = new String[token.length - 11];
		for(int i=0;i<reserved2.length;i++) {
			reserved2[i] = token[i+10];
		}
	}
	
	@Override
	public String toString() {
		StringBuilder reserved = new StringBuilder();
		
		// The substitution is stored in the field, so getReserved2 returns a one-element NONE
		// array after any toString call.
		if(reserved2 == null || reserved2.length == 0) {
			reserved2 = new String[1];
			reserved2[0] = NONE;
		}
		
		for(String token : reserved2) {
			reserved.append("[" + token + "]|");
		}
		
		// Produces the same layout parse expects, e.g. "[ST]|[REQ]|[3]|...|[NONE]|[ED]", with one
		// bracketed field per reserved2 entry before the end marker.
		String str =
			"[" + startCode + "]|" +
			"[" + tr + "]|" +
			"[" + sn + "]|" +
			"[" + category + "]|" +
			"[" + mainCmd + "]|" +
			"[" + subCmd1 + "]|" +
			"[" + subCmd2 + "]|" +
			"[" + reserved1 + "]|" +
			"[" + data1 + "]|" +
			"[" + data2 + "]|" +
			reserved.toString() +
			"[" + END_CODE + "]";
		
		return str;
	}
	
	/**
	 * getStartCode
	 * @return startCode : such as [ST] 
	 */
	public String getStartCode() {
		return startCode;
	}

	/**
	 * message TR
	 * @return : Tr such as [REQ|RES|REPORT|TONCR]
	 */
	public String getTr() {
		return tr;
	}

	/**
	 * SN
	 * @return sn : sn
	 */
	public int getSn() {
		return sn;
	}

	/**
	 * getCategory
	 * @return category : such as Category_XXXX 
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * setCategory
	 * @param category : category is such as Category_XXXX 
	 */
	public Message setCategory(String category) {
		this.category = category;
		return this;
	}

	/**
	 * getMainCmd
	 * @return mainCmd : such as MainCmd_XXXX 
	 */
	public String getMainCmd() {
		return mainCmd;
	}

	/**
	 * setMainCmd
	 * @param name : name is such as MainCmd_XXXX 
	 */
	public Message setMainCmd(String name) {
		this.mainCmd = name;
		return this;
	}

	/**
	 * getSubCmd1
	 * @return subCmd1 : such as SubCmd1_XXX 
	 */
	public String getSubCmd1() {
		return subCmd1;
	}

	/**
	 * set SubCmd1
	 * @param subCmd1 : such as SubCmd1_XXX 
	 */
	public Message setSubCmd1(String subCmd1) {
		this.subCmd1 = subCmd1;
		return this;
	}

	/**
	 * getSubCmd2
	 * @return subCmd2 : such as SubCmd2_XXXX 
	 */
	public String getSubCmd2() {
		return subCmd2;
	}

	/**
	 * setSubCmd2
	 * @param subCmd2: such as SubCmd2_XXXX 
	 */
	public Message setSubCmd2(String subCmd2) {
		this.subCmd2 = subCmd2;
		return this;
	}

	/**
	 * getReserved1
	 * @return : reserved1 
	 */
	public String getReserved1() {
		return reserved1;
	}

	/**
	 * setReserved1
	 * @param reserved1 : reserved1
	 */
	public Message setReserved1(String reserved1) { 
		this.reserved1 = reserved1;
		return this;
	}

	/**
	 * getData1
	 * @return : Data1 
	 */
	public String getData1() {
		return data1;
	}

	/**
	 * setData1
	 * @param data1 : data1
	 */
	public Message setData1(String data1) { 
		this.data1 = data1;
		return this;
	}

	/**
	 * getData2
	 * @return : Data2
	 */
	public String getData2() {
		return data2;
	}

	/**
	 * setData2
	 * @param data2 : data2
	 */
	public Message setData2(String data2) { 
		this.data2 = data2;
		return this;
	}

	/**
	 * getReserved2
	 * @return : reserved2
	 */
	public String[] getReserved2() {
		return reserved2;
	}

	/**
	 * setReserved2
	 * @param reserved2 : reserved2
	 */
	public Message setReserved2(String... reserved2) {
		this.reserved2 = reserved2;
		
		return this;
	}

	/**
	 * Make a request message to send to robot. TR is 'REQ'
	 * @return request message. SN is automatically increment. STARTCODE and SN is automatically set.
	 */
	public String makeRequestMessage() {
		// The TR assignment stays on the object, and each call takes a fresh serial number, so
		// calling this twice yields two messages with different SNs.
		tr = TR_Req;
		
		// SN
		setIncreamentSN();
		
		return toString();
	}
	
	/**
	 * Make a message to send notify control only message to robot. TR is 'TONCR'
	 * @return request message. SN is automatically increment. STARTCODE and SN is automatically set.
	 */
	public String makeNCRtMessage() { 
		// Same as makeRequestMessage except the TR is TR_TONCR; both draw from the same shared
		// counter.
		tr = TR_TONCR;
		
		// SN
		setIncreamentSN();
		
		return toString();
	}	

	/**
	 * set a sequential Serial Number
	 */
	private void setIncreamentSN() { 
		// Post-increment: after clear the first message gets SN 0, the next 1, and so on across
		// all instances.
		this.sn = gSN++;
	}

	/**
	 * Send a message to Robot. The message is transmitted thru Iop(library).
	 * @param msg : message to send
	 * @return result of Iop.sendCommand
	 */
	public int send(String msg) { 
		// Sends exactly the text passed in, usually the output of makeRequestMessage, without
		// building or checking it, and returns Iop.sendCommand's result unchanged.
		Logger.d(TAG, "sendCommand msg : " + msg);
		return Iop.sendCommand(msg);
	}
	
	/**
	 * Clear a Sequence of Serial Number.
	 */
	public static void clear() {
		// Resets the counter for every instance, so the next stamped message is numbered 0 again.
		gSN = 0;
	}

	public static NotiData parserNotiData(Message message) {
		
		// Only logs; execution continues to getData1 below.
		if(message == null) Logger.d(TAG, "message is null!");
		
		NotiData ret = new NotiData();
		
		// For example "12:3:hello" gives IDs 12 and 3 and text "hello". The text is everything
		// after the second colon, so "12:3:a:b" yields "a:b" and "12:3:" yields "". Non-numeric
		// IDs throw NumberFormatException.
		String[] tokens = message.getData1().split(":", 3);
		ret.setMessageID(Integer.parseInt(tokens[0]));
		ret.setContentsID(Integer.parseInt(tokens[1]));
		ret.setMessage(tokens[2]);
		
		// Fields marked "N" in data2 keep these zero defaults.
		int[] vals = {0,0,0,0};
		
		// data2 needs at least four colon-separated fields, each a number or "N"; for example
		// "5:N:7:N" yields 5, 0, 7, 0, and any fields after the fourth are ignored.
		tokens = message.getData2().split(":");
		for(int i = 0; i < 4; i++) {
			if(tokens[i].equals("N")) continue;
			vals[i] = Integer.parseInt(tokens[i]);				
		}
		
		ret.setVal_1(vals[0]);
		ret.setVal_2(vals[1]);
		ret.setVal_3(vals[2]);
		ret.setVal_4(vals[3]);
		// Reads only the first reserved2 entry; a message rendered by toString with no reserved2
		// set gives "NONE" here.
		ret.setVal_str(message.getReserved2()[0]);
		
		return ret;
	}
}
