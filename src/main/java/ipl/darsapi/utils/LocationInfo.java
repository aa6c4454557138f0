package ipl.darsapi.utils;

/**
 * One saved location of the robot: its index and name, from the "index name" pairs of the
 * location notifier replies.
 */
public class LocationInfo {
	private int locationIndex;
	private String locationName;

	public void setLocationIndex(int locationIndex) {
		this.locationIndex = locationIndex;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
}
