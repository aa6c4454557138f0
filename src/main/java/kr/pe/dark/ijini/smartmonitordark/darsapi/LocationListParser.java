/*
 * Builds LocationItem objects from colon-separated records of an index and a place split by
 * whitespace.
 */
package kr.pe.dark.ijini.smartmonitordark.darsapi;

import java.util.Vector;

public class LocationListParser {
	/**
	 * Example: "3 kitchen_a:5 hall" gives (3, kitchen) and (5, hall). Records with fewer than two
	 * fields are skipped; a non-numeric index throws NumberFormatException.
	 */
	static Vector<LocationItem> getList(String source) {
		String[] lists = source.split(":");
		Vector<LocationItem> items = new Vector<LocationItem>();
		if(lists.length > 0) {
			for(String stmp : lists) {
				String[] sitem = stmp.split("\\s");
				LocationItem item = new LocationItem();
				if(sitem.length >= 2) {
					item.setIndex(Integer.parseInt(sitem[0]));
					
					String[] place = sitem[1].split("\\_");
					item.setPlace(place[0]);
					items.add(item);
				}
			}
			return items;
		}
		return null;
	}
}
