/*
 * Pairs a mode name with a location index; a new instance holds "NONE" and -1, and toString joins
 * them as "mode:index", so a fresh one prints "NONE:-1".
 */
package ipl.darsapi.utils;

public class LocationRegInfo {
	private String modeName;
	private int LocationIndex;

	public LocationRegInfo() {
		this.modeName = "NONE";
		this.LocationIndex = -1;
	}

    public String getModeName() {
		return modeName;
	}
	public void setModeName(String modeName) {
		this.modeName = modeName;
	}
	public int getLocationIndex() {
		return LocationIndex;
	}
	public void setLocationIndex(int locationIndex) {
		LocationIndex = locationIndex;
	}

    @Override
    public String toString() {
		return this.modeName + ":" + Integer.toString(this.LocationIndex);
	}
}
