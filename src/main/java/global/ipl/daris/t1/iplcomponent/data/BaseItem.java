/*
 * Holds one list entry's icon, as a Drawable or a resource id, and its label, as a String or a
 * resource id; null and -1 mark a value as unset.
 */
package global.ipl.daris.t1.iplcomponent.data;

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
	
	public void setIcon(Drawable icon) {
		mIcon = icon;
	}
	
	public void setIconId(int iconId) {
		mIconId = iconId;
	}
	
	public String getText() {
		return mText;
	}
	
	public void setText(String text) {
		mText = text;
	}
	
	public int getTextId() {
		return mTextId;
	}
}
