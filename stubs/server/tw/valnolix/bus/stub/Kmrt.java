/*
 * Kaohsiung MRT open data's stand-in (see StubServer): the next two arrivals of each direction at
 * a station, computed from stubs/data/kmrt.properties (headway, minutes between stations, service
 * hours) and the clock, in the JSON KmrtTime reads; NODATA for an unknown station code.
 */
package tw.valnolix.bus.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

class Kmrt {
	static String answer(String code) throws Exception {
		Properties p = StubServer.properties("kmrt.properties");
		for (String line : new String[]{"red", "orange"}) {
			List<String> codes = Arrays.asList(p.getProperty(line + ".codes").split(","));
			int i = codes.indexOf(code);
			if (i < 0) continue;
			String[] ends = p.getProperty(line + ".ends").split(",");
			int hop = Integer.parseInt(p.getProperty(line + ".hop"));
			int headway = Integer.parseInt(p.getProperty(line + ".headway"));
			int first = minutes(p.getProperty("first")), last = minutes(p.getProperty("last"));
			Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
			int clock = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
			JSONArray mrt = new JSONArray();
			// Toward the first end the trains come from the last one, and the other way round.
			if (i > 0) mrt.put(direction(ends[0], (codes.size() - 1 - i) * hop, first, last, headway, clock));
			if (i < codes.size() - 1) mrt.put(direction(ends[1], i * hop, first, last, headway, clock));
			return new JSONObject().put("MRT", mrt).toString();
		}
		return "NODATA";
	}

	/** "0" for a train coming in, "--" before the first one, "e" after the last one. */
	static JSONObject direction(String toward, int travel, int first, int last, int headway, int clock) throws Exception {
		String[] next = {"--", "--"};
		int found = 0;
		for (int dep = first; dep <= last && found < 2; dep += headway) {
			int arrival = dep + travel - clock;
			if (arrival >= 0) next[found++] = "" + arrival;
		}
		if (clock < first) next = new String[]{"--", "--"};
		else if (found == 0) next = new String[]{"e", "e"};
		else if (found == 1) next[1] = "e";
		return new JSONObject().put("descr", toward).put("arrival", next[0]).put("next_arrival", next[1]);
	}

	static int minutes(String hhmm) {
		String[] t = hhmm.split(":");
		return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
	}
}
