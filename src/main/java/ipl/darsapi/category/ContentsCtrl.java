package ipl.darsapi.category;

import android.content.Context;

import ipl.darsapi.Category;
import ipl.darsapi.Message;
import ipl.darsapi.Robot;

/**
 * 콘텐츠와 관련된 다양한 기능들을 제공하는 클래스
 */
public class ContentsCtrl extends Category {
	public static final int TypeUIContents		= 1;    //실행 콘텐츠의 종류 중 UI 실행 컨텐츠
	public static final int TypeNoUIContents	= 2;    //실행 콘텐츠의 종류 중 백그라운드 실행 컨텐츠

	public static final String PermissionBackground			= "BACKGROUND";             //실행 컨텐츠의 퍼미션 중 백그라운드 타입
	public static final String PermissionExclusivePower		= "EXCLUSIVEPOWER";         //실행 컨텐츠의 퍼미션 중 전원 독점 타입
	public static final String PermissionExclusiveRun		= "EXCLUSIVERUN";           //실행 컨텐츠의 퍼미션 중 실행 독점 타입
	public static final String PermissionExclusiveNetwork	= "EXCLUSIVENETWORK";       //실행 컨텐츠의 퍼미션 중 네트워크 독점 타입
	public static final String PermissionIgnoreCall			= "IGNORECALL";	            //실행 컨텐츠의 퍼미션 중 call 무시 타입
	public static final String PermissionIgnoreLowPower		= "IGNORELOWPOWER";         //실행 컨텐츠의 퍼미션 중 로우 파워 무시 타입

	public static final String TargetTypeAll	= "0";    //콘텐츠 타입 타겟팅 요청 시 모두 불러오기
	public static final String TargetTypeSystem	= "1";    //콘텐츠 타입 타겟팅 요청 시 시스템 콘텐츠
	public static final String TargetTypeUser	= "2";    //콘텐츠 타입 타겟팅 요청 시 사용자 컨텐츠
	public static final String TargetTypeEtc	= "3";    //콘텐츠 타입 타겟팅 요청 시 기타 컨텐츠

	public static final String TargetStateAll			= "0"; //콘텐츠 상태 타겟팅 요청 시 모두 불러오기
	public static final String TargetStateNotPosted		= "1"; //콘텐츠 상태 타겟팅 요청 시 배포되지 않은 콘텐츠
	public static final String TargetStatePosted		= "3"; //콘텐츠 상태 타겟팅 요청 시 배포된 컨텐츠

	/**
	 * Lazily created singleton. Only the first caller's context is kept.
	 */
	private static ContentsCtrl instance = null;			//유일한 인스턴스 객체
	
	private OnStatusNotifyEventListener onStatusNotifyEventListener = null;		//Status Notify Event Listener

	/**
	 * ContentsCtrl 초기화 - ContentsCtrl를 위한 Context 와 이름 설정
	 * @param context
	 * @param instanceName
	 */
	protected ContentsCtrl(Context context, String instanceName) {
		super(context, instanceName);
	}

	/**
	 * ContentsCtrl의 인스턴스를 생성
	 * @param contextParam
	 * @return
	 */
	public static ContentsCtrl getInstance(Context contextParam) {
		if (instance == null) {
			instance = new ContentsCtrl(contextParam, "Robot");
		}

		return instance;
	}

	/**
	 * 특정 콘텐츠를 실행한다.
	 * @param id - 실행시키고자 하는 컨텐츠 id
	 * @param luncherID - 실행을 요청하는 쪽의 id
	 * @param onResponseListener
	 * @return 리스너 시퀀스 넘버	전송 성공, 이로 응답 콜백 오는 것으로 동작 확인 가능
	 * @throws IllegalStateException 로봇 센터와 연결되지 않은 상태
	 */
	public int runContents(int id, int luncherID, Robot.OnResponseListener onResponseListener) throws IllegalStateException {
		// Both IDs travel as decimal strings, with id in data1 and luncherID in data2.
		return sendRequest(
				new Message().setCategory("CONTENTS_CTRL")
						.setMainCmd("RUN_CONTENTS")
						.setData1(Integer.toString(id))
						.setData2(Integer.toString(luncherID)),
				onResponseListener, onResponseListenerSparseArray);
	}

	/**
	 * 동작 중인 콘텐츠를 종료한다.
	 * @param onResponseListener
	 * @return 리스너 시퀀스 넘버	전송 성공, 이로 응답 콜백 오는 것으로 동작 확인 가능
	 * @throws IllegalStateException 로봇 센터와 연결되지 않은 상태
	 */
	public int finishContents(Robot.OnResponseListener onResponseListener) throws IllegalStateException {
		return sendRequest(
				new Message().setCategory("CONTENTS_CTRL")
						.setMainCmd("FINISH_CONTENTS"),
				onResponseListener, onResponseListenerSparseArray);
	}

	/**
	 * 새로운 시나리오를 동작시킨다.
	 * @param scenario - 새롭게 동작시킬 시나리오
	 * @param onResponseListener
	 * @return 리스너 시퀀스 넘버	전송 성공, 이로 응답 콜백 오는 것으로 동작 확인 가능
	 * @throws IllegalStateException 로봇 센터와 연결되지 않은 상태
	 */
	public int changeScenario(String scenario, Robot.OnResponseListener onResponseListener) throws IllegalStateException {
		return sendRequest(
				new Message().setCategory("CONTENTS_CTRL")
						.setMainCmd("CHANGE_SCENARIO")
						.setData1(scenario),
				onResponseListener, onResponseListenerSparseArray);
	}
	
	/**
	 * 현재 콘텐츠의 프로세스 상태를 요청
	 * @param contentId - 사용되지 않음, 현재 로봇의 콘텐츠 ID 로 요청한다.
	 * @param onResponseListener
	 * @return 리스너 시퀀스 넘버
	 * @throws IllegalStateException
	 */
	public int getContents(int contentId, Robot.OnResponseListener onResponseListener) throws IllegalStateException {
		// contentId is not sent. The robot's current contents ID is read at call time.
		return sendRequest(new Message()
				.setCategory("CONTENTS_CTRL")
				.setMainCmd("RUN_STATUS_CTRL")
				.setSubCmd1("GET")
				.setData1(Integer.toString(Robot.getInstance(context).getContentsID())),
				onResponseListener, onResponseListenerSparseArray);
	}
	
	/**
	 * 현재 콘텐츠를 강제 종료할 때 사용되는 기능
	 * @param onResponseListener
	 * @return 리스너 시퀀스 넘버
	 * @throws IllegalStateException
	 */
	public int killContents(Robot.OnResponseListener onResponseListener) throws IllegalStateException {
		return sendRequest(new Message()
				.setCategory("CONTENTS_CTRL")
				.setMainCmd("RUN_STATUS_CTRL")
				.setSubCmd1("KILL")
				.setData1(Integer.toString(Robot.getInstance(context).getContentsID())),
				onResponseListener, onResponseListenerSparseArray);
	}
	
	/**
	 * 현재 콘텐츠의 퍼미션을 변경하는 기능
	 * @param permissionType - 변경할 퍼미션 (Permission* 상수)
	 * @param used - Permission을 적용할 것인지 여부
	 * @param onResponseListener
	 * @return 리스너 시퀀스 넘버
	 * @throws IllegalStateException
	 */
	public int changePermission(String permissionType, boolean used, Robot.OnResponseListener onResponseListener) throws IllegalStateException {
		// The flag is encoded as "1" or "0" in reserved2, and the target is always the current
		// contents ID.
		return sendRequest(new Message()
				.setCategory("CONTENTS_CTRL")
				.setMainCmd("RUN_STATUS_CTRL")
				.setSubCmd1("CHANGE_PERMISSION")
				.setData1(Integer.toString(Robot.getInstance(context).getContentsID()))
				.setData2(permissionType)
				.setReserved2(used ? "1" : "0"),
				onResponseListener, onResponseListenerSparseArray);
	}
	
	/**
	 * 콘텐츠 리스트를 받아온다.
	 * @param type - 콘텐츠 요청 타입 리스트 .
	 * @param onGetContentsListResponseListener
	 * @return 리스너 시퀀스 넘버	전송 성공, 이로 응답 콜백 오는 것으로 동작 확인 가능
	 * @throws IllegalStateException 로봇 센터와 연결되지 않은 상태
	 */
	public int getContentsList(String type, OnGetContentsListResponseListener onGetContentsListResponseListener) throws IllegalStateException {
		// parse finds this listener by sequence number and picks the getlist callback by its type.
		return sendRequest(
				new Message().setCategory("CONTENTS_CTRL")
						.setMainCmd("CONTENTS_MANAGE")
						.setSubCmd1("GETLIST")
						.setSubCmd2("CONTENTS")
						.setData1(type),
				onGetContentsListResponseListener, onResponseListenerSparseArray);
	}

	/**
	 * 카테고리 리스트를 받아온다.
	 * @param state - 카테고리 요청 상태 리스트.
	 * @param onGetCategoryListResponseListener
	 * @return 리스너 시퀀스 넘버	전송 성공, 이로 응답 콜백 오는 것으로 동작 확인 가능
	 * @throws IllegalStateException 로봇 센터와 연결되지 않은 상태
	 */
	public int getCategoryList(String state, OnGetCategoryListResponseListener onGetCategoryListResponseListener) throws IllegalStateException {
		return sendRequest(
				new Message().setCategory("CONTENTS_CTRL")
						.setMainCmd("CONTENTS_MANAGE")
						.setSubCmd1("GETLIST")
						.setSubCmd2("CATEGORY")
						.setData1(state),
				onGetCategoryListResponseListener, onResponseListenerSparseArray);
	}

	/**
	 * 콘텐츠 정보를 관리한다.
	 * @param id - 컨텐츠 sid
	 * @param option - 관리할 정보 종류
	 * @param onManageContentsResponseListener
	 * @return 리스너 시퀀스 넘버	전송 성공, 이로 응답 콜백 오는 것으로 동작 확인 가능
	 * @throws IllegalStateException 로봇 센터와 연결되지 않은 상태
	 */
	public int manageContents(String id, String option, OnManageContentsResponseListener onManageContentsResponseListener) throws IllegalStateException {
		return sendRequest(
				new Message().setCategory("CONTENTS_CTRL")
						.setMainCmd("CONTENTS_MANAGE")
						.setSubCmd1("MANAGE")
						.setSubCmd2("CONTENTS")
						.setData1(id)
						.setData2(option),
				onManageContentsResponseListener, onResponseListenerSparseArray);
	}

	/**
	 * 카테고리 정보를 관리한다.
	 * @param id - 영향을 받을 카테고리의 sid
	 * @param option - 관리할 정보 종류
	 * @param part1 - reserved2 에 ':' 로 연결되어 전달되는 첫번째 값
	 * @param part2 - reserved2 에 ':' 로 연결되어 전달되는 두번째 값
	 * @param part3 - reserved2 에 ':' 로 연결되어 전달되는 세번째 값
	 * @param part4 - reserved2 에 ':' 로 연결되어 전달되는 네번째 값
	 * @param onManageCategoryResponseListener
	 * @return 리스너 시퀀스 넘버	전송 성공, 이로 응답 콜백 오는 것으로 동작 확인 가능
	 * @throws IllegalStateException 로봇 센터와 연결되지 않은 상태
	 */
	public int manageCategory(String id, String option, String part1, String part2, String part3, String part4, OnManageCategoryResponseListener onManageCategoryResponseListener) throws IllegalStateException {
		// Parts are joined with ':'. For example, "a","b","c","d" gives "a:b:c:d". A null part
		// becomes the text "null", and a ':' inside a part adds an extra field.
		String reserved2 = String.format("%s:%s:%s:%s", part1, part2, part3, part4);

		return sendRequest(
				new Message().setCategory("CONTENTS_CTRL")
						.setMainCmd("CONTENTS_MANAGE")
						.setSubCmd1("MANAGE")
						.setSubCmd2("CATEGORY")
						.setData1(id)
						.setData2(option)
						.setReserved2(reserved2),
				onManageCategoryResponseListener, onResponseListenerSparseArray);
	}

	/**
	 * 아이템을 원하는 위치로 이동 시킨다.
	 * 요청은 MOVE_ITEM / CATEGORY 명령으로 전송된다.
	 * @param id - 영향을 받을 카테고리의 sid
	 * @param option - 관리할 정보 종류
	 * @param part1 - reserved2 에 ':' 로 연결되어 전달되는 첫번째 값
	 * @param part2 - reserved2 에 ':' 로 연결되어 전달되는 두번째 값
	 * @param part3 - reserved2 에 ':' 로 연결되어 전달되는 세번째 값
	 * @param onMoveItemResponseListener
	 * @return 리스너 시퀀스 넘버	전송 성공, 이로 응답 콜백 오는 것으로 동작 확인 가능
	 * @throws IllegalStateException 로봇 센터와 연결되지 않은 상태
	 */
	public int moveItem(String id, String option, String part1, String part2, String part3, OnMoveItemResponseListener onMoveItemResponseListener) throws IllegalStateException {
		// Same as manageCategory but with three parts. For example, "a","b","c" gives "a:b:c".
		// This goes out as MOVE_ITEM / CATEGORY, the command whose reply parse hands to
		// onMoveItemResponse.
		String reserved2 = String.format("%s:%s:%s", part1, part2, part3);

		return sendRequest(
				new Message().setCategory("CONTENTS_CTRL")
						.setMainCmd("CONTENTS_MANAGE")
						.setSubCmd1("MOVE_ITEM")
						.setSubCmd2("CATEGORY")
						.setData1(id)
						.setData2(option)
						.setReserved2(reserved2),
				onMoveItemResponseListener, onResponseListenerSparseArray);
	}

	/**
	 * 음성 단어 리스트를 반환 받는다.
	 * @param category - 요청할 카테고리
	 * @param onGetVoiceWordListResponseListener
	 * @return 리스너 시퀀스 넘버	전송 성공, 이로 응답 콜백 오는 것으로 동작 확인 가능
	 * @throws IllegalStateException 로봇 센터와 연결되지 않은 상태
	 */
	public int getVoiceWordList(String category, OnGetVoiceWordListResponseListener onGetVoiceWordListResponseListener) throws IllegalStateException {
		return sendRequest(
				new Message().setCategory("CONTENTS_CTRL")
						.setMainCmd("CONTENTS_MANAGE")
						.setSubCmd1("GETLIST")
						.setSubCmd2("VOICEWORD")
						.setData1(category),
				onGetVoiceWordListResponseListener, onResponseListenerSparseArray);
	}

	/**
	 * EXE 파라미터를 반환 받는다.
	 * @param id - 컨텐츠 sid
	 * @param onGetEXEParamResponseListener
	 * @return 리스너 시퀀스 넘버	전송 성공, 이로 응답 콜백 오는 것으로 동작 확인 가능
	 * @throws IllegalStateException 로봇 센터와 연결되지 않은 상태
	 */
	public int getEXEParam(String id, OnGetEXEParamResponseListener onGetEXEParamResponseListener) throws IllegalStateException {
		return sendRequest(
				new Message().setCategory("CONTENTS_CTRL")
						.setMainCmd("CONTENTS_MANAGE")
						.setSubCmd1("GET_EXEPARAM")
						.setData1(id),
				onGetEXEParamResponseListener, onResponseListenerSparseArray);
	}
	
	/**
	 * StatusNotifyEvent 관련 리스너 등록
	 * @param onStatusNotifyEventListener
	 */
	public void setOnStatusNotifyEventListener(OnStatusNotifyEventListener onStatusNotifyEventListener) {
		// Replaces any earlier listener. Passing null stops STATUS_NOTIFY delivery.
		this.onStatusNotifyEventListener = onStatusNotifyEventListener;
	}
	
	/**
	 * ContentsCtrl parse
	 * - TR(트랜잭션) : RES(응답), REPORT(보고)
	 * - RES: onResponseListenerSparseArray 안 sequence 번호에 맞는 RES 를 찾아서 호출
	 * - REPORT: STATUS_NOTIFY 만 처리
	 * 나머지는 Category.java / Robot.java 에서 처리
	 * @param msg
	 */
	@Override
	protected void parse(Message msg) {
		int msgSN = msg.getSn();
		
		switch(msg.getTr()) {
		case "REPORT":
			switch(msg.getMainCmd()) {
			// Reports arriving while no listener is set are dropped.
			case "STATUS_NOTIFY":
				if (onStatusNotifyEventListener != null)
					onStatusNotifyEventListener.onStatusNotifyEvent(msg.getData1(), msg.getData2());
				break;
			}
			break;

		case "RES":
			// Kept in a local variable so the typed branches below can still use it after the
			// entry is removed.
			Object obj = onResponseListenerSparseArray.get(msgSN);

			// Not null and is correct type of OnResponseListener...
			if (obj != null && obj instanceof Robot.OnResponseListener) {
				Robot.OnResponseListener listener = (Robot.OnResponseListener) obj;
				listener.onResponse(msgSN, (msg.getData1()));
			}

			// Removed before the typed dispatch, so a repeated reply with the same sequence number
			// finds nothing.
			onResponseListenerSparseArray.remove(msgSN);
			
			switch(msg.getMainCmd()) {
			case "CONTENTS_MANAGE":
				switch(msg.getSubCmd1()) {
				case "GETLIST":
					switch(msg.getSubCmd2()) {
					case "CONTENTS":
						if (obj != null && obj instanceof OnGetContentsListResponseListener) {
							OnGetContentsListResponseListener listener = (OnGetContentsListResponseListener) obj;
							try {
								// data1 must be a decimal integer. Otherwise NumberFormatException
								// is caught and the listener is not called.
								listener.onGetContentsListResponse(msgSN, Integer.parseInt(msg.getData1()), msg.getData2());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
					case "CATEGORY":
						if (obj != null && obj instanceof OnGetCategoryListResponseListener) {
							OnGetCategoryListResponseListener listener = (OnGetCategoryListResponseListener) obj;
							try {
								// Same numeric rule for data1 as the contents list.
								listener.onGetCategoryListResponse(msgSN, Integer.parseInt(msg.getData1()), msg.getData2());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
					case "VOICEWORD":
						if (obj != null && obj instanceof OnGetVoiceWordListResponseListener) {
							OnGetVoiceWordListResponseListener listener = (OnGetVoiceWordListResponseListener) obj;
							try {
								// Same numeric rule for data1 as the contents list.
								listener.onGetVoiceWordListResponse(msgSN, Integer.parseInt(msg.getData1()), msg.getData2());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
					}
					break;
				case "MANAGE":
					switch(msg.getSubCmd2()) {
					case "CONTENTS":
						if (obj != null && obj instanceof OnManageContentsResponseListener) {
							OnManageContentsResponseListener listener = (OnManageContentsResponseListener) obj;
							try {
								listener.onManageContentsResponse(msgSN, msg.getData1(), msg.getData2());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
					case "CATEGORY":
						if (obj != null && obj instanceof OnManageCategoryResponseListener) {
							OnManageCategoryResponseListener listener = (OnManageCategoryResponseListener) obj;
							try {
								// Only the first reserved2 element is passed on. An empty array
								// throws inside the try, and the callback is skipped.
								listener.onManageCategoryResponse(msgSN, msg.getData1(), msg.getData2(), msg.getReserved2()[0]);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
					}
					break;
				// onMoveItemResponse is only called when the reply's subCmd1 is MOVE_ITEM.
				case "MOVE_ITEM":
					if (obj != null && obj instanceof OnMoveItemResponseListener) {
						OnMoveItemResponseListener listener = (OnMoveItemResponseListener) obj;
						try {
							listener.onMoveItemResponse(msgSN, msg.getData1(), msg.getData2());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case "GET_EXEPARAM":
					if (obj != null && obj instanceof OnGetEXEParamResponseListener) {
						OnGetEXEParamResponseListener listener = (OnGetEXEParamResponseListener) obj;
						try {
							// Only the first reserved2 element is passed, with the same
							// empty-array rule as the category reply.
							listener.onGetEXEParamResponse(msgSN, msg.getData1(), msg.getData2(), msg.getReserved2()[0]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
				break;
			}
		}
		
		// This block has no outer try, so an exception thrown by onResponse or onStatusNotifyEvent
		// leaves parse before super.parse runs.
		super.parse(msg);
	}
	
	/**
	 * StatusNotifyEvent 관련 리스너
	 */
	public interface OnStatusNotifyEventListener {
		/**
		 * 콘텐츠 상태 통보를 받았을 때
		 * @param state - 로봇 콘텐츠 상태 정보
		 * @param curID - 현재 동작 중인 콘텐츠 ID 정보
		 * @return
		 */
		int onStatusNotifyEvent(String state, String curID);
	}

	/**
	 * 컨텐츠 리스트 응답 리스너
	 */
	public interface OnGetContentsListResponseListener {
		/**
		 * 컨텐츠 리스트를 받았을 때
		 * @param msgSN
		 * @param data1
		 * @param data2
		 * @return
		 */
		int onGetContentsListResponse(int msgSN, int data1, String data2);
	}

	/**
	 * 카테고리 리스트 응답 리스너
	 */
	public interface OnGetCategoryListResponseListener {
		/**
		 * 카테고리 리스트를 받았을 때
		 * @param msgSN
		 * @param data1
		 * @param data2
		 * @return
		 */
		int onGetCategoryListResponse(int msgSN, int data1, String data2);
	}

	/**
	 * 컨텐츠 관리 응답 리스너
	 */
	public interface OnManageContentsResponseListener {
		/**
		 * 컨텐츠 관리 응답을 받았을 때
		 * @param msgSN
		 * @param data1
		 * @param data2
		 * @return
		 */
		int onManageContentsResponse(int msgSN, String data1, String data2);
	}

	/**
	 * 카테고리 관리 응답 리스너
	 */
	public interface OnManageCategoryResponseListener {
		/**
		 * 카테고리 관리 응답을 받았을 때
		 * @param msgSN
		 * @param data1
		 * @param data2
		 * @param reserved
		 * @return
		 */
		int onManageCategoryResponse(int msgSN, String data1, String data2, String reserved);
	}

	/**
	 * 아이템 이동 응답 리스너
	 */
	public interface OnMoveItemResponseListener {
		/**
		 * 아이템 이동 응답을 받았을 때
		 * @param msgSN
		 * @param data1
		 * @param data2
		 * @return
		 */
		int onMoveItemResponse(int msgSN, String data1, String data2);
	}

	/**
	 * 음성 단어 리스트 응답 리스너
	 */
	public interface OnGetVoiceWordListResponseListener {
		/**
		 * 음성 단어 리스트를 받았을 때
		 * @param msgSN
		 * @param data1
		 * @param data2
		 * @return
		 */
		int onGetVoiceWordListResponse(int msgSN, int data1, String data2);
	}

	/**
	 * EXE 파라미터 응답 리스너
	 */
	public interface OnGetEXEParamResponseListener {
		/**
		 * EXE 파라미터를 받았을 때
		 * @param msgSN
		 * @param data1
		 * @param data2
		 * @param reserve2
		 * @return
		 */
		int onGetEXEParamResponse(int msgSN, String data1, String data2, String reserve2);
	}
}
