/*
 * Base class for request categories that send Message objects to the robot while keeping at most
 * one queued request awaiting a response across all instances. The queue, the sending flag and
 * both timestamps are static, so every subclass shares them. sendRequest sends at once when
 * nothing is in flight and otherwise queues at the tail, while sendRequestUrgent queues at the
 * head. When parse receives a RES message, it frees the slot and sends the next queued buffer.
 * Each request's listener is stored by serial number in the map the caller passes in.
 */
package ipl.darsapi;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayDeque;
import java.util.Deque;

public abstract class Category {
	protected static final String	TAG								= "Robot";

	private static long				lastRequestTime					= 0;
	private static long				lastReceiveResponseTime			= 0;

	private static Deque<String> 	queue = new ArrayDeque<String>();
	private static boolean			isSendingMessage				= false;
	
	protected Context				context							= null;
	protected String				name							= "";

	protected SparseArray<Object>	onResponseListenerSparseArray	= new SparseArray<Object>();


	protected Category(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	protected void parse(Message msg) {
		// Only responses free the slot; any other transaction type leaves the flag and the queue
		// untouched.
		if (msg.getTr().equals("RES")) {
			lastReceiveResponseTime = System.currentTimeMillis();
			isSendingMessage = false;
			
			if (queue.size() > 0)
			{
				// The buffer is removed before the connection check, so if the robot is not
				// connected it is dropped and the slot stays free.
				String buffer = queue.removeFirst();
				if(checkIop() == true)
				{
					isSendingMessage = true;
					msg.send(buffer);
					lastRequestTime = System.currentTimeMillis();
				}
				else	
				{
					Log.e(TAG, "sendRequest fail. Robot is not connected");
				}
			}
		}
	}

	/**
	 * Returns false when the robot is disconnected, which callers turn into a logged -1, but
	 * throws when it is connected yet not initialized.
	 */
	protected boolean checkIop() throws IllegalStateException {
		Robot robot = Robot.getInstance(context);
		if (!robot.isConnectedRobot()) {
			return false;
		}
		if (!robot.isInitialized()) {
			throw new IllegalStateException("Robot is not initialized or connected");
		}
		return true;
	}

	protected int sendRequest(Message msg, Object onResponseListener, SparseArray onResponseListenerSparseArray) throws IllegalStateException {
		if (checkIop()) {
			String buffer = msg.makeRequestMessage();
			int sn = msg.getSn();
			// The listener is registered before the message is sent or queued; a repeated serial
			// number replaces the earlier listener in the SparseArray.
			onResponseListenerSparseArray.put(sn, onResponseListener);
			
			if (!isSendingMessage) {
				isSendingMessage = true;
				msg.send(buffer);
				lastRequestTime = System.currentTimeMillis();
			}
			else
			{
				queue.add(buffer);
			}
				
			return sn;
		}
		else
		{
			Log.e(TAG, "sendRequest fail. Robot is not connected");
			return -1;
		}
	}

	protected int sendRequestUrgent(Message msg, Object onResponseListener, SparseArray onResponseListenerSparseArray) throws IllegalStateException {
		if (checkIop()) {
			String buffer = msg.makeRequestMessage();
			int sn = msg.getSn();
			onResponseListenerSparseArray.put(sn, onResponseListener);
			
			if (!isSendingMessage) {
				isSendingMessage = true;
				msg.send(buffer);
				lastRequestTime = System.currentTimeMillis();
			}
			else
			{
				queue.addFirst(buffer);
			}
				
			return sn;
		}
		else
		{
			Log.e(TAG, "sendRequest fail. Robot is not connected");
			return -1;
		}
	}
	
	/**
	 * Sends straight away without touching the in-flight flag or the queue, so it can go out while
	 * another request is still pending.
	 */
	protected int sendRequestNoResponse(Message msg, Object onResponseListener, SparseArray onResponseListenerSparseArray) throws IllegalStateException {
		if (checkIop()) {
			String buffer = msg.makeRequestMessage();
			int sn = msg.getSn();
			onResponseListenerSparseArray.put(sn, onResponseListener);

			msg.send(buffer);
			return sn;
		}
		else
		{
			Log.e(TAG, "sendRequest fail. Robot is not connected");
			return -1;
		}
	}	

	/**
	 * Works like the no-response send, but builds the message with makeNCRtMessage and registers
	 * no listener.
	 */
	protected int sendNCRMessage(Message msg) throws IllegalStateException {
		if (checkIop()) {
			String buffer = msg.makeNCRtMessage();
			int sn = msg.getSn();
			
			msg.send(buffer);
			return sn;
		}
		else
		{
			Log.e(TAG, "sendRequest fail. Robot is not connected");
			return -1;
		}
	}

	protected String[] splitByNumber(String s, int size) {
		if ((s == null) || (size <= 0)) {
			return null;
		}
		// Rounds up the chunk count: a 7-character string with size 3 gives 2 + 1 = 3 chunks,
		// "abc", "def" and "g", while an empty string gives an empty array.
		int chunks = (s.length() / size) + ((s.length() % size > 0) ? 1 : 0);
		String[] arr = new String[chunks];
		for (int i = 0, j = 0, l = s.length(); i < l; i += size, j++) {
			arr[j] = s.substring(i, Math.min(l, i + size));
		}
		return arr;
	}

	public static long getLastReceiveResponseTime() {
		return lastReceiveResponseTime;
	}
	
	public static long getLastRequestTime() {
		return lastRequestTime;
	}

	public static void clear() {
		Message.clear();
		
		queue.clear();
		lastReceiveResponseTime = 0;
		lastRequestTime = 0;
		isSendingMessage = false;
	}

	protected float[] toFloatArray(String[] stringArray) {
		float[] floatArray = new float[stringArray.length];
		int i = 0;

		for (final String s : stringArray) {
			// Float.parseFloat throws NumberFormatException on a non-numeric element and
			// NullPointerException on a null one.
			floatArray[i++] = Float.parseFloat(s);
		}
		return floatArray;
	}
	
	public static void SetPacketReceived()
	{
		// Updates only the receive time; unlike parse, it does not free the sending slot.
		lastReceiveResponseTime = System.currentTimeMillis();
	}
}
