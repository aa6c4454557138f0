/*
 * Holds an icon, as a Drawable or an int id, and text, as a String or an int id; unset ids stay -1
 * and unset objects stay null.
 */
package kr.pe.dark.ijini.smartmonitordark.darsapi;

import android.graphics.drawable.Drawable;

public class BaseItem {

	private Drawable mIcon = null;
	private int mIconId = -1;
	private String mText = null;
	private int mTextId = -1;
	
	
	public Drawable getIcon() {
		return mIcon;
	}

	public int getIconId() {
		return mIconId;
	}

	public void setIcon(Drawable mIcon) {
		this.mIcon = mIcon;
	}

	public void setIconId(int mIconId) {
		this.mIconId = mIconId;
	}

	public String getText() {
		return mText;
	}

	public void setText(String mText) {
		this.mText = mText;
	}

	public int getTextId() {
		return mTextId;		
	}
}
