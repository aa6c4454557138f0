/*
 * Mutable holder for one notification: a message ID, a contents ID, message text, four generic int
 * slots and one string slot, each read and written through plain getters and setters with no
 * checks. Nothing is initialised, so ints start at 0 and strings at null until set.
 */
package ipl.darsapi.utils;

public class NotiData {
	private int messageID;
	private int contentsID;
	private String message;
	private int val_1;
	private int val_2;
	private int val_3;
	private int val_4;
	private String val_str;
	
	public int getMessageID() {
		return messageID;
	}
	public void setMessageID(int messageID) {
		this.messageID = messageID;
	}
	public int getContentsID() {
		return contentsID;
	}
	public void setContentsID(int contentsID) {
		this.contentsID = contentsID;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getVal_1() {
		return val_1;
	}
	public void setVal_1(int val_1) {
		this.val_1 = val_1;
	}
	public int getVal_2() {
		return val_2;
	}
	public void setVal_2(int val_2) {
		this.val_2 = val_2;
	}
	public int getVal_3() {
		return val_3;
	}
	public void setVal_3(int val_3) {
		this.val_3 = val_3;
	}
	public int getVal_4() {
		return val_4;
	}
	public void setVal_4(int val_4) {
		this.val_4 = val_4;
	}
	public String getVal_str() {
		return val_str;
	}
	public void setVal_str(String val_str) {
		this.val_str = val_str;
	}
	
    
}
