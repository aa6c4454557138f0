package ipl.darsapi.utils;

/**
 * One IoT device of the robot's order list, parsed from an "index:name" entry.
 */
public class DeviceInfo {
	private int deviceIndex;
	private String deviceName;

	/**
	 * Returns null for an entry without ':' or with a non-numeric index.
	 */
	public static DeviceInfo parserDeviceInfoData(String data) {
		String[] tmp = data.split(":", 2);
		if (tmp.length < 2) return null;
		DeviceInfo info = new DeviceInfo();
		try {
			info.deviceIndex = Integer.parseInt(tmp[0].trim());
		} catch (NumberFormatException e) {
			return null;
		}
		info.deviceName = tmp[1];
		return info;
	}
}
