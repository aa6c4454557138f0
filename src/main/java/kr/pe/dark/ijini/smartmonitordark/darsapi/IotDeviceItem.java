/*
 * Holds one device entry as an index string and a name, both null until set.
 */
package kr.pe.dark.ijini.smartmonitordark.darsapi;

public class IotDeviceItem {
	
	private String mIndex;
	private String mDeviceName;
	
	public IotDeviceItem() {
		mIndex = null;
		mDeviceName = null;
	}
	public String getIndex() {
		return mIndex;
	}
	public void setIndex(String mIndex) {
		this.mIndex = mIndex;
	}
	public String getDeviceName() {
		return mDeviceName;
	}
	public void setDeviceName(String mDeviceName) {
		this.mDeviceName = mDeviceName;
	}
}
