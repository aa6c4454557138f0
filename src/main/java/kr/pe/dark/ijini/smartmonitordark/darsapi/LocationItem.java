/*
 * Holds one parsed place entry: an int index, 0 by default, and a place name, null until set.
 */
package kr.pe.dark.ijini.smartmonitordark.darsapi;

public class LocationItem {
	
	private int mIndex;
	private String mPlace;
	
	public LocationItem() {
		
	}
	
	public int getIndex() {
		return mIndex;
	}
	public void setIndex(int mIndex) {
		this.mIndex = mIndex;
	}
	public String getPlace() {
		return mPlace;
	}
	public void setPlace(String mPlace) {
		this.mPlace = mPlace;
	}
}
