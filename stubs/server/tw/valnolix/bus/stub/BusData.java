/*
 * The bus data server's stand-in (see StubServer): answers BusServer's ops from the bundled
 * routes.db and stubs/data/cars.csv, and computes each arrival estimate from where the cars are.
 * A request is "<abbr>,<version>,<op>,<args...>"; the answer is a status line, then the payload.
 */
package tw.valnolix.bus.stub;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

class BusData {
	/** A car k stops away arrives in k times this. */
	static final int SECONDS_PER_STOP = 120;
	/** The code the app shows as 尚未發車: no car is coming. */
	static final int NONE_COMING = -1;

	private static SQLiteDatabase db;

	static synchronized SQLiteDatabase db() {
		if (db == null)
			db = SQLiteDatabase.openDatabase(new File("src/main/res/raw/routes.db").getAbsolutePath(), null,
					SQLiteDatabase.OPEN_READONLY);
		return db;
	}

	static String answer(String host, String request) throws IOException {
		boolean down = listed("stub.bus.down", host);
		String status = down ? "OK1_,0_,0_,0_,0" : "OK1_,1_,1_,1_,1";
		String payload;
		if (listed("stub.bus.error", host)) {
			payload = "ERROR";
		} else {
			String[] q = request.split(",");
			payload = op(Integer.parseInt(q[2]), Arrays.copyOfRange(q, 3, q.length));
		}
		return status + "\n" + payload;
	}

	static boolean listed(String property, String host) {
		return Arrays.asList(System.getProperty(property, "").split(",")).contains(host);
	}

	static String op(int op, String[] a) throws IOException {
		switch (op) {
			case 1:
			case 2: {
				int region = Integer.parseInt(a[0]), route = Integer.parseInt(a[1]);
				String answer = region == 10 ? highway(route, op == 1) : route(region, route, op == 1);
				return answer == null ? "ERROR" : answer;
			}
			case 3: {
				List<String> stops = new ArrayList<>();
				for (int i = 0; i + 3 < a.length; i += 4)
					stops.add(stopTime(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]),
							Integer.parseInt(a[i + 3])));
				return String.join("_|", stops);
			}
			case 4: {
				List<String> cars = new ArrayList<>();
				for (int i = 0; i + 1 < a.length; i += 2)
					cars.add(carByPlate(a[i + 1]));
				return String.join("_|", cars);
			}
			case 5:
				return bikes(Integer.parseInt(a[0]));
		}
		return "ERROR";
	}

	/** Op 1 (full) or 2 (times only) of a city route; null for a route the database lacks. */
	static String route(int region, int route, boolean full) throws IOException {
		List<String[]> stops = stops(region, route);
		if (stops.isEmpty()) return null;
		List<String> out = new ArrayList<>();
		for (String[] s : stops)
			out.add(stopLine(region, route, s, full));
		String cars = cars(region, route, -1);
		return String.join("_|", out) + (cars.isEmpty() ? "" : "_@" + cars);
	}

	/** The highway form: a path for each direction, its stops with times in seconds, and its cars. */
	static String highway(int route, boolean full) throws IOException {
		List<String[]> stops = stops(10, route);
		if (stops.isEmpty()) return null;
		List<String> paths = new ArrayList<>();
		for (int goBack = 0; goBack <= 1; goBack++) {
			List<String> out = new ArrayList<>();
			String first = null, last = null;
			for (String[] s : stops) {
				if (Integer.parseInt(s[1]) != goBack) continue;
				if (first == null) first = s[3];
				last = s[3];
				out.add(stopLine(10, route, s, full));
			}
			String cars = cars(10, route, goBack);
			paths.add((route * 10 + goBack + 1) + "_@" + first + " - " + last + "_@" + String.join("_|", out)
					+ (cars.isEmpty() ? "" : "_@" + cars));
		}
		return String.join("_||", paths);
	}

	/**
	 * A stop as ops 1 (full) and 2 list it: stopId, goBack, [seqNo, name,] estimate, schedule time,
	 * [old id, latitude, longitude].
	 */
	static String stopLine(int region, int route, String[] s, boolean full) throws IOException {
		int est = estimate(region, route, Integer.parseInt(s[1]), Integer.parseInt(s[2]));
		return full ? String.join("_,", s[0], s[1], s[2], s[3], shown(region, est), clock(est), s[6], s[4], s[5])
				: String.join("_,", s[0], s[1], shown(region, est), clock(est));
	}

	/** Op 3: one stop's estimate, then its schedule time; a highway stop may name its path. */
	static String stopTime(int region, int route, int goBack, int stopId) throws IOException {
		if (region == 10 && stops(10, route).isEmpty()) route /= 10;
		for (String[] s : stops(region, route)) {
			if (Integer.parseInt(s[0]) != stopId) continue;
			int est = estimate(region, route, goBack, Integer.parseInt(s[2]));
			return shown(region, est) + "_," + clock(est);
		}
		return "ERROR_,null";
	}

	/** An estimate as BusServer reads it: seconds for Taipei and the highway, minutes elsewhere. */
	static String shown(int region, int est) {
		return "" + (est < 0 || region == 1 || region == 10 ? est : est / 60);
	}

	/** Seconds until the nearest car before the stop (or at it) reaches it; NONE_COMING without one. */
	static int estimate(int region, int route, int goBack, int seqNo) throws IOException {
		int best = Integer.MAX_VALUE;
		for (String[] car : cars())
			if (Integer.parseInt(car[1]) == region && Integer.parseInt(car[2]) == route
					&& Integer.parseInt(car[3]) == goBack && Integer.parseInt(car[4]) <= seqNo)
				best = Math.min(best, seqNo - Integer.parseInt(car[4]));
		return best == Integer.MAX_VALUE ? NONE_COMING : best * SECONDS_PER_STOP;
	}

	static String clock(int est) {
		if (est < 0) return "null";
		SimpleDateFormat f = new SimpleDateFormat("HH:mm");
		f.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
		return f.format(new Date(System.currentTimeMillis() + est * 1000L));
	}

	/** The route's cars (of one direction, or all with -1), as op 1 lists them. */
	static String cars(int region, int route, int goBack) throws IOException {
		List<String> out = new ArrayList<>();
		for (String[] car : cars()) {
			if (Integer.parseInt(car[1]) != region || Integer.parseInt(car[2]) != route) continue;
			if (goBack != -1 && Integer.parseInt(car[3]) != goBack) continue;
			String[] stop = stopOf(car);
			out.add(String.join("_,", car[0], car[5], car[6], "0", stop[0], "1", car[3], "0", stop[6], stop[4], stop[5]));
		}
		return String.join("_|", out);
	}

	/** Op 4: where a car is; -1 for a car that is off duty or unknown. */
	static String carByPlate(String plate) throws IOException {
		for (String[] car : cars()) {
			if (!car[0].equalsIgnoreCase(plate) || car[2].equals("-1")) continue;
			String[] stop = stopOf(car);
			return String.join("_,", car[2], car[3], stop[0], car[5], car[6], "0", "1", "0", stop[6], stop[4], stop[5], car[1]);
		}
		return "-1";
	}

	static String[] stopOf(String[] car) throws IOException {
		for (String[] s : stops(Integer.parseInt(car[1]), Integer.parseInt(car[2])))
			if (s[1].equals(car[3]) && s[2].equals(car[4])) return s;
		throw new IOException("car " + car[0] + " stands at no stop");
	}

	/** A route's stops: stopId, goBack, seqNo, name, latitude, longitude, stopIdOld. */
	static List<String[]> stops(int region, int route) {
		List<String[]> stops = new ArrayList<>();
		try (Cursor c = db().rawQuery("SELECT stopId, goBack, seqNo, name, latitude, longitude, stopIdOld FROM Stops"
				+ " WHERE region = ? AND routeId = ? ORDER BY goBack, seqNo", new String[]{"" + region, "" + route})) {
			while (c.moveToNext()) {
				String[] s = new String[7];
				for (int i = 0; i < 7; i++) s[i] = c.getString(i);
				stops.add(s);
			}
		}
		return stops;
	}

	/** Op 5: the bike stations of a region (0: all). */
	static String bikes(int region) throws IOException {
		List<String> out = new ArrayList<>();
		for (String[] b : csv("bikes.csv"))
			if (region == 0 || Integer.parseInt(b[1]) == region)
				out.add(String.join("_,", b[0], b[2], b[3], b[4], b[5], b[6], b[7], b[8], b[9]));
		return out.isEmpty() ? "ERROR" : String.join("_|", out);
	}

	static List<String[]> cars() throws IOException {
		return csv("cars.csv");
	}

	static List<String[]> csv(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(new File(StubServer.DATA, name).toPath(), StandardCharsets.UTF_8))
			if (!line.startsWith("#") && !line.trim().isEmpty()) rows.add(line.split(","));
		return rows.subList(1, rows.size());
	}
}
