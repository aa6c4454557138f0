package ipl.darsapi.category;

import android.content.Context;

import ipl.darsapi.Category;
import ipl.darsapi.Message;
import ipl.darsapi.Robot;
import ipl.darsapi.utils.FriendData;
import ipl.darsapi.utils.NotiData;

import java.util.ArrayList;

/**
 * 주소록 관련 기능을 위한 클래스
 *
 * get 주소록 요청으로 받은 주소록을 파싱하여
 * ArrayList에 담아서 보낸다.
 *
 */
public class Contact extends Category {
	public static final int CONTACT_ALL = 0;         //Get ContactList(All)
	public static final int CONTACT_INDEX = 1;       //Get ContactList(index)
	public static final int CONTACT_NAME = 2;        //Get ContactList(name)
	public static final int CONTACT_EMAIL = 3;       //Get ContactList(email)
	public static final int CONTACT_RELATION = 4;    //Get ContactList(relation)
	public static final int CONTACT_TYPE = 5;        //Get ContactList(type)

	public static final int CONTACT_TYPE_PHONE = 2;  //ContactList TypeNumber : 2
	public static final int CONTACT_TYPE_ROBOT = 1;  //ContactList TypeNumber : 1

	public static final int CONTACT_RELATION_FAMILY = 30;  //ContactList Relation : Family
	public static final int CONTACT_RELATION_FRIEND = 20;  //ContactList Relation : Friend
	public static final int CONTACT_RELATION_MASTER = 40;  //ContactList Relation : Master

	/**
	 * Regex form of the literal "__|XX|__" separator. The pipes are escaped because String.split
	 * takes a regular expression.
	 */
	private static final String MAJOR_SPLIT = "__\\|XX\\|__";
	/**
	 * Regex form of the literal "_|X|_" separator, escaped for the same reason.
	 */
	private static final String MINOR_SPLIT = "_\\|X\\|_";

	private final int IOT_CID = 9; // getContactList()
	private final String NONE = "NONE"; // get All friends

	/**
	 * Static, and reassigned by every Contact constructor. With the singleton below, it is set
	 * once.
	 */
	private static Base base;
	private static Contact instance = null;
	private OnContactListListener onContactListListener; // 파싱한 친구 데이터를 전달하기 위한 인터페이스

	/**
	 * Contact 클래스 초기화 - Contact를 위한 Context 와 이름 설정
	 * @param context
	 * @param instanceName
	 */
	protected Contact(Context context, String instanceName) {
		super(context, instanceName);
		onContactListListener = null;

		// Routes every contacts notifier message from Base into parse. Without this, the replies
		// to getContactList never reach onContactListListener.
		base = Base.getInstance(context);
		base.setOnContactsNotifierDataEventListener(new Base.OnContactsNotifierDataEventListener() {
			@Override
			public int onContactsNotifierDataReceiveEvent(Message msg) {
				parse(msg);
				return 0;
			}
		});
	}

	/**
	 * Contact의 인스턴스를 생성
	 * @param contextParam
	 * @return
	 */
	public static Contact getInstance(Context contextParam) {
		// Lazily created. Only the first caller's context is kept, and later contexts are ignored.
		if (instance == null)
			instance = new Contact(contextParam, "Robot");
		
		return instance;
	}

	/**
	 * get 주소록
	 * @param listMode - CONTACT_INDEX ~ CONTACT_TYPE / 그 외(CONTACT_ALL) 는 전체 목록
	 * @param listData - listMode 에 해당하는 검색 값 (전체 목록일 때는 사용하지 않음)
	 * @param onResponseListener - 인터페이스 리턴 처리를 위한 응답 리스너 객체
	 * @param onContactListListener - 파싱한 친구 데이터 목록을 전달받을 리스너
	 * @return 리스너 시퀀스 넘버 전송 성공, 이로 응답 콜백 오는 것으로 동작 확인 가능
	 * @throws IllegalStateException 로봇 센터와 연결되지 않은 상태
	 */
	public int getContactList(int listMode, String listData, Robot.OnResponseListener onResponseListener, OnContactListListener onContactListListener) throws IllegalStateException {
		// Overwritten on every request, so a reply to an earlier request is delivered to the most
		// recent listener.
		this.onContactListListener = onContactListListener;

		StringBuffer buff = new StringBuffer();
		switch (listMode) {
			case CONTACT_INDEX:
				buff.append("INDEX");
				break;
			case CONTACT_NAME:
				buff.append("NAME");
				break;
			case CONTACT_EMAIL:
				buff.append("EMAIL");
				break;
			case CONTACT_RELATION:
				buff.append("RELATION");
				break;
			case CONTACT_TYPE:
				buff.append("TYPE");
				break;
			// Unknown modes are treated like CONTACT_ALL, and listData is then ignored.
			default:
				buff.append(NONE);	// CONTACT_ALL or any other listMode
		}
		
		// Filtered modes send "MODE__|XX|__value". For example, CONTACT_TYPE with "2" gives
		// "TYPE__|XX|__2". A null listData is appended as the text "null".
		if(!buff.toString().equals(NONE)) {
			buff.append("__|XX|__");
			buff.append(listData);
		}

		// 11011 : 주소록 요청 메시지 ID
		return base.transferDataNotifier(11011, IOT_CID, buff.toString(), 0, 0, 0, 0, "", onResponseListener);
	}

	/**
	 * get 주소록으로 받은 데이터를 Parsing
	 * - TR(트랜잭션) : RES(응답), REPORT(보고)
	 * - RES: onResponseListenerSparseArray 안 sequence 번호에 맞는 RES 를 찾아서 호출 data1이 일반 응답(SUCCESS/FAIL)
	 * - REPORT: NOTIFIER 만 처리
	 *
	 * 나머지는 Category.java / Robot.java 에서 처리
	 * OnContactListListener 인터페이스를 통해 FriendDataList를 넘겨준다
	 * @param msg
	 */
	@Override
	protected void parse(Message msg) {
		try {
			int msgSN = msg.getSn();

			switch (msg.getTr()) {
				case "RES":
					Object obj = onResponseListenerSparseArray.get(msgSN);

					// Not null and is correct type of OnResponseListener...
					if (obj != null && obj instanceof Robot.OnResponseListener) {
						Robot.OnResponseListener listener = (Robot.OnResponseListener) obj;
						listener.onResponse(msgSN, (msg.getData1()));
					}

					// Removed even when no Robot.OnResponseListener matched, so each sequence
					// number is handled at most once.
					onResponseListenerSparseArray.remove(msgSN);
					break;

				case "REPORT":
					switch (msg.getMainCmd()) {
						case "NOTIFIER":
							try {
								NotiData notiData = Message.parserNotiData(msg);

								switch (notiData.getMessageID()) {
									case 11011:
				        	    		if (onContactListListener != null) {
				        	    			// Replies to the all-friends request (val_str "NONE") and
				        	    			// to filtered requests carry the list in the same form.
				        	    				String[] total = notiData.getMessage().split(MAJOR_SPLIT); // Friend Data 분리

				        	    				ArrayList<FriendData> friendDataList = new ArrayList<FriendData>();
				        	    				FriendData friendData;

				        	    				// Each separator-delimited segment becomes one
				        	    				// FriendData. The empty segment of an empty list is
				        	    				// skipped, so that list ends in FAIL.
				        	    				for (String data : total) {
				        	    					if (data.isEmpty()) continue;
				        	    					friendData = new FriendData();
				        	    					friendData.parserFriendData(data); // Friend Data 분할 및 저장, 1 user return
				        	    					friendDataList.add(friendData); // FriendList 저장
				        	    				}

				        	    				if (friendDataList.isEmpty())
				        	    					onContactListListener.onContactList("FAIL", null);
				        	    				else
				        	    					onContactListListener.onContactList("SUCCESS", friendDataList);
				        	    		}
				        	    		break;
								}
							} catch (Exception e) {
								// A parse failure is only logged, so super.parse below still runs.
								e.printStackTrace();
							}
							break;
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Always reached, because both try blocks above catch everything.
		super.parse(msg);
	}

	/**
	 * get 주소록으로 받은 Data를 처리하기 위한 data(커스텀 클래스) 전달 인터페이스
	 */
	public interface OnContactListListener {
		/**
		 * 주소록 리스트를 받았을 때
		 * @param result("SUCCESS"/"FAIL")
		 *          - FAIL : 값이 한개도 없을 경우
		 *          - SUCCESS : 한개의 유저라도 데이터가 있는 경우
		 * @param friendList
		 */
		void onContactList(String result, ArrayList<FriendData> friendList);
	}
}
