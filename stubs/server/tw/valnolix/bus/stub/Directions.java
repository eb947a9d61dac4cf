/*
 * Google Directions' stand-in (see StubServer), a plain one: one route with one leg, whose steps
 * give the straight-line distance and heading from the origin to the destination.
 */
package tw.valnolix.bus.stub;

import org.json.JSONArray;
import org.json.JSONObject;

class Directions {
	static final String[] HEADINGS = {"北", "東北", "東", "東南", "南", "西南", "西", "西北"};

	/**
	 * Reads origin and destination only as lat,lng, where the real service also takes place names,
	 * and leaves out the distances, durations and polylines it returns.
	 */
	static String answer(String origin, String destination) throws Exception {
		String[] o = origin.split(","), d = destination.split(",");
		double lat1 = Math.toRadians(Double.parseDouble(o[0])), lng1 = Math.toRadians(Double.parseDouble(o[1]));
		double lat2 = Math.toRadians(Double.parseDouble(d[0])), lng2 = Math.toRadians(Double.parseDouble(d[1]));
		double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng1) / 2), 2);
		double km = 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double bearing = Math.toDegrees(Math.atan2(Math.sin(lng2 - lng1) * Math.cos(lat2),
				Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(lng2 - lng1)));
		String heading = HEADINGS[(int) Math.round(((bearing + 360) % 360) / 45) % 8];
		JSONArray steps = new JSONArray()
				.put(new JSONObject().put("html_instructions", String.format("往<b>%s</b>方前進 %.2f 公里", heading, km)))
				.put(new JSONObject().put("html_instructions", "抵達目的地"));
		JSONObject leg = new JSONObject().put("steps", steps);
		JSONObject route = new JSONObject().put("legs", new JSONArray().put(leg));
		return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(route)).toString();
	}
}
