/*
 * Orders device list entries, which are maps holding a DeviceInfo under "vi" and a title under
 * "title". Higher status sorts first; equal status falls back to lower-cased titles compared by a
 * Chinese-locale collator.
 */
package com.selvenex.ipcam;

import java.text.Collator;
import java.util.Comparator;
import java.util.Map;

public class DeviceComparator implements Comparator {


	public int compare(Object one, Object two){
		return compareDevices((Map)one, (Map)two);
	}
	public int compareDevices(Map one, Map two) {

		DeviceInfo vic1 = (DeviceInfo)one.get("vi");
		DeviceInfo vic2 = (DeviceInfo)two.get("vi");
		int c = 0;

		int s1 = vic1.getStatus();
		int s2 = vic2.getStatus();

		// Statuses 1 and 0 give -1, so the first entry sorts earlier.
		if (s1 > s2)
			c = -1;
		else if (s1 < s2)
			c = 1;
		else {

			String name1 = (String)one.get("title");
			String name2 = (String)two.get("title");
			Comparator<Object> comparator = Collator
					.getInstance(java.util.Locale.CHINA);
			c = comparator.compare(name1.toLowerCase(), name2.toLowerCase());
		}
		return c;
	}

}
