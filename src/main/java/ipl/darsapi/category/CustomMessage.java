package ipl.darsapi.category;

import android.content.Context;

import ipl.darsapi.Category;
import ipl.darsapi.Message;
import ipl.darsapi.Robot;

/**
 * 커스텀 메시지 클래스
 * 연결된 타 기기와 커스텀 메시지를 주고받는다.
 */
public class CustomMessage extends Category {
	/**
	 * Lazily created singleton. Only the first caller's context is kept.
	 */
	private static CustomMessage instance = null;  													//유일한 인스턴스 객체
	
	private OnCustomMessageReceiveEventListener onCustomMessageReceiveEventListener = null;		//Custom Message Received Event Listener

	/**
	 * CustomMessage 초기화 - CustomMessage를 위한 Context 와 이름 설정
	 * @param context
	 * @param instanceName
	 */
	protected CustomMessage(Context context, String instanceName) {
		super(context, instanceName);
	}

	/**
	 * CustomMessage의 인스턴스를 생성
	 * @param contextParam
	 * @return
	 */
	public static CustomMessage getInstance(Context contextParam) {
		if (instance == null)
			instance = new CustomMessage(contextParam, "Robot");
		
		return instance;
	}

	/**
	 * 로봇에 커스텀 메시지를 전달
	 * @param msg 메시지 내용
	 * @param onResponseListener - 인터페이스 리턴 처리를 위한 응답 리스너 객체
	 * @return 리스너 시퀀스 넘버
	 * @throws IllegalStateException 로봇 센터와 연결되지 않은 상태
	 */
	public int sendCustomMessageToRobot(String msg, Robot.OnResponseListener onResponseListener) throws IllegalStateException {
		// subCmd2 carries this device's own ID as the sender, and data1 carries the text.
		return sendRequest(new Message().setCategory("CUSTOM_MESSAGE")
				.setMainCmd("ROBOT")
				.setSubCmd2(Robot.getInstance(context).getMyID())	//from
				.setData1(msg),	//input text
				onResponseListener, onResponseListenerSparseArray);
	}

	/**
	 * 입력 된 id 에 직접 커스텀 메세지를 전달
	 * @param id    특정 유저 ID
	 * @param msg 메시지 내용
	 * @param onResponseListener
	 * @return 리스너 시퀀스 넘버
	 * @throws IllegalStateException 로봇 센터와 연결되지 않은 상태
	 */
	public int sendCustomMessageToTarget(String id, String msg, Robot.OnResponseListener onResponseListener) throws IllegalStateException {
		// subCmd1 is the receiver and subCmd2 is this device's own ID. This is the same slot the
		// TARGET report reads as the sender.
		return sendRequest(new Message().setCategory("CUSTOM_MESSAGE")
				.setMainCmd("TARGET")
				.setSubCmd1(id)
				.setSubCmd2(Robot.getInstance(context).getMyID())
				.setData1(msg),
				onResponseListener, onResponseListenerSparseArray);
	}
	
	/**
	 * CustomMessageReceiveEvent 관련 리스너 등록
	 * @param onCustomMessageReceiveEventListener
	 */
	public void setOnCustomMessageReceiveEventListener(OnCustomMessageReceiveEventListener onCustomMessageReceiveEventListener) {
		this.onCustomMessageReceiveEventListener = onCustomMessageReceiveEventListener;
	}

	/**
	 * Custom Message parse
	 * @param msg
	 */
	@Override
	protected void parse(Message msg) {
		try {
			switch(msg.getTr()) {
			case "RES":
				Object obj = onResponseListenerSparseArray.get(msg.getSn());
				
				// Not null and is correct type of OnResponseListener...
				if (obj != null && obj instanceof Robot.OnResponseListener) {
					Robot.OnResponseListener listener = (Robot.OnResponseListener) obj;
					listener.onResponse(msg.getSn(), (msg.getData1()));
				}

				// Removed even when no listener matched, so each sequence number is handled once.
				onResponseListenerSparseArray.remove(msg.getSn());
				break;
				
			case "REPORT":
				switch (msg.getMainCmd()) {
				// ALL reports are accepted but not delivered to any listener.
				case "ALL":
					break;
					
				case "TARGET":
					// subCmd2 holds the sender ID, mirroring how the send methods fill it.
					String sid = msg.getSubCmd2();
					
					try {
						// The sender ID must parse as an integer. A non-numeric ID throws, is
						// caught, and no callback runs.
						if (Integer.parseInt(sid) < 0) {	// 음수 ID : 로봇에서 온 메시지
							if (onCustomMessageReceiveEventListener != null)
								onCustomMessageReceiveEventListener.onCustomMessageReceivedFromRobot(msg.getData1());
						} else { // 타 기기에서 온 메시지
							if (onCustomMessageReceiveEventListener != null)
								onCustomMessageReceiveEventListener.onCustomMessageReceivedFromTarget(sid, msg.getData1());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case "ROBOT":
					String robot_id = msg.getSubCmd2();
					try {
						// ROBOT reports go to onCustomMessageReceivedFromTarget with the sender
						// ID. Only TARGET reports with a negative ID reach
						// onCustomMessageReceivedFromRobot.
						if (onCustomMessageReceiveEventListener != null)
							onCustomMessageReceiveEventListener.onCustomMessageReceivedFromTarget(robot_id, msg.getData1());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Always reached, because the outer catch keeps any exception above from escaping.
		super.parse(msg);
	}
	
	/**
	 * Custom Message Receive 관련 리스너
	 */
	public interface OnCustomMessageReceiveEventListener {
		/**
		 * 로봇으로부터 커스텀 메시지를 받았을 때
		 * @param msg 메시지
		 * @return
		 */
		int onCustomMessageReceivedFromRobot(String msg);

		/**
		 * 타 기기로부터 커스텀 메시지를 받았을 때
		 * @param srcID 메시지를 보낸 기기의 ID
		 * @param msg 메시지
		 * @return
		 */
		int onCustomMessageReceivedFromTarget(String srcID, String msg);
	}
}
