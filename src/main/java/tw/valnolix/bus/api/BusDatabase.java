/*
 * Reads route and stop records from a local SQLite file through one lazily opened handle and turns
 * cursor rows into Route and Stop objects. Each public query first calls openDatabse, then runs a
 * region-specific SQL query and walks the cursor. A failed open or any exception while reading
 * makes the method return null, or false in putStopsForRoute. Rows are read by column position, so
 * the code depends on the column order of the Routes and Stops tables; od is the only column
 * looked up by name.
 */
package tw.valnolix.bus.api;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;

import tw.valnolix.bus.app.APP;
import tw.valnolix.bus.app.DatabaseOpenHelper;

public class BusDatabase {
	/**
	 * Cached handle, null until openDatabse succeeds and shared by every query method.
	 */
	SQLiteDatabase db;
	Context context;
	
	public BusDatabase(Context context){
		this.context = context;
	}
	/**
	 * Opens only when no handle is cached, so later calls reuse it. On failure db stays null and
	 * false is returned, so the next call tries again.
	 */
	boolean openDatabse(){
		boolean result = true;
		if (db == null){
			try{
				String dbFileName = APP.dbFileName + ".db";

				DatabaseOpenHelper doh = new DatabaseOpenHelper(context, dbFileName, null, 1);
				db = doh.getReadableDatabase();
			}catch(Exception e){
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}
	
    /**
     * Returns routes whose names start with keyword, sticky routes first. A null keyword becomes
     * empty, so the pattern is just % and every name matches.
     */
    public ArrayList<Route> getRoutes(int region, String keyword) {
        if (!openDatabse()){
            return null;
        }
        try {
            ArrayList<Route> routes = new ArrayList<Route>();

            HashSet<String> favorite = APP.getStickyRoutes(region);
            int i, j, totalCount, favCount, columnIndexOd;
            Cursor c;
            String queryString;
            favCount = 0;
            if (keyword == null){
                keyword = "";
            }
            // With a nonzero APP.appRegion, region 10 is added to the requested region. Region 1
            // always also pulls in region 2, sorting regions 1 and 2 ahead of 10 and then by name.
            if (APP.appRegion == 0){
                if (region == 1){
                    queryString =
                        "SELECT * FROM Routes WHERE (region = '1' OR region = '2') AND name LIKE ? ORDER BY (CASE region WHEN 1 THEN 1 WHEN 2 THEN 1 WHEN 10 THEN 2 END), name ASC";
                }else{
                    queryString =
                        String
                        .format("SELECT * FROM Routes WHERE region = '%d' AND (name LIKE ?) ORDER BY region ASC, id ASC",
                                region);
                }
            }else{
                if (region == 1){
                    queryString =
                        "SELECT * FROM Routes WHERE (region = '1' OR region = '2' OR region = '10') AND name LIKE ? ORDER BY (CASE region WHEN 1 THEN 1 WHEN 2 THEN 1 WHEN 10 THEN 2 END), name ASC";
                }else{
                    queryString =
                        String
                        .format("SELECT * FROM Routes WHERE (region = '%d' OR region = '10') AND (name LIKE ?) ORDER BY region ASC, id ASC",
                                region);
                }
            }
        
            // prefix match on the route name
            c = db.rawQuery(queryString, new String[]{keyword + "%"});
            c.moveToFirst();
            columnIndexOd = c.getColumnIndex("od");
            for (i = 0, totalCount = c.getCount(); i < totalCount; i++) {
                Route r;
                // Column 7 goes to the Route constructor, 6 is the id, 1 the name, and 4 and 5 the
                // endpoints.
                r = new Route(c.getInt(7));
                r.id = c.getInt(6);
                r.nameZh = c.getString(1);
                r.dept = c.getString(4);
                r.dest = c.getString(5);
                // od is read by name because the column may be absent; getColumnIndex then gives
                // -1 and od is left unset.
                if (columnIndexOd != -1)
                    r.od = c.getString(columnIndexOd);
                // A non-empty column 3 lists extra providers after column 2: values 3 and "5,7"
                // yield {3, 5, 7}. Any non-numeric piece throws, and the whole call returns null.
                if (c.getString(3) != null && !c.getString(3).equals("")) {
                    String providers[] = (c.getString(2) + "," + c.getString(3))
                                         .split(",");
                    r.provider = new int[providers.length];
                    for (j = 0; j < providers.length; j++) {
                        r.provider[j] = Integer.parseInt(providers[j]);
                    }
                }else{
                    r.provider = new int[1]; 
                    r.provider[0] = c.getInt(2);
                }
                // Sticky routes, keyed as region,id, are inserted at favCount, so they keep query
                // order at the head while the others follow.
                if (favorite.contains(r.region + "," + Integer.toString(r.id))) {
                    routes.add(favCount++, r);//append sticky routes to the head
                    r.isSticked = true;
                }else{
                    routes.add(r);
                }
                c.moveToNext();
            }
            c.close();
            return routes;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
        
    }
	
	/**
	 * Groups stops within 500 m of gps by stop name. The SQL only keeps a 0.02 degree longitude
	 * band with no latitude bound, and distFrom then applies the real radius. Groups follow first
	 * appearance, and a null gps throws inside the try, so null is returned.
	 */
	public ArrayList<LinkedList<Stop>> getNearbyStopGroups(Location gps){
	    if (!openDatabse()){
	        return null;
	    }else{
	        try{
	            int i, totalCount;
	            Cursor c = null;
	            ArrayList<LinkedList<Stop>> stopList = new ArrayList<LinkedList<Stop>>();
	            double myLatitude, myLongitude;
	            myLatitude = gps.getLatitude();
	            myLongitude = gps.getLongitude();
	            double lng1 = myLongitude - 0.02;
	            double lng2 = myLongitude + 0.02;
	            // Locale.US keeps the decimal separator a dot, so the SQL numbers parse in any
	            // device locale.
	            final String queryString = String.format(Locale.US, "SELECT * FROM Stops WHERE longitude between %f and %f;", lng1, lng2);
	            c = db.rawQuery(queryString, null);
	            c.moveToFirst();
	            Stop s;
	            double distance;
                HashMap<String, LinkedList<Stop>> lookup = new HashMap<String, LinkedList<Stop>>();

                for (totalCount = c.getCount(), i = 0; i < totalCount; i++){
                    // Column 12 is latitude and 11 longitude, hence the reversed order in the
                    // call.
                    distance = distFrom(myLatitude, myLongitude, c.getDouble(12), c.getDouble(11));
                    if (distance < 500){
                        s = new Stop(c.getInt(14));
                        s.stopId = c.getInt(1);
                        s.routeId = c.getInt(2);
                        s.routeDept = c.getString(3);
                        s.routeDest = c.getString(4);
                        s.routeName = c.getString(5);
                        s.provider = c.getInt(6);
                        s.provider2 = c.getInt(7);
                        s.stopName = c.getString(8);
                        s.goBack = c.getInt(10);
                        s.latitude = c.getDouble(12);
                        s.longitude = c.getDouble(11);
                        s.estTime = -50;
                        s.distance = distance;
                        LinkedList<Stop> prev = null;
                        // The map finds a name's group directly while stopList keeps first-seen
                        // order; both share the same list objects, so adding to prev updates the
                        // result.
                        if ((prev = lookup.get(s.stopName)) == null){
                            prev = new LinkedList<Stop>();
                            lookup.put(s.stopName, prev);
                            stopList.add(prev);
                        }
                        prev.add(s);
                    }
                    c.moveToNext();
                }
                c.close();

	            return stopList;
	        }catch(Exception e){
	            e.printStackTrace();
	        }
	    }
	    return null;
	}
	/**
	 * Returns the route with this region and code, or null when no row matches. Only a null column
	 * 3 takes the single-provider branch; an empty value takes the split path, where "3," splits
	 * to just {3}.
	 */
	public Route getRoute(int region, int id) {
        if (!openDatabse()){
            return null;
        }
		try {
			String q;
			Cursor c;
			Route r = null;
			q =
			    String.format("SELECT * FROM Routes WHERE region = '%d' AND code = '%d';",
					region, id);
			c = db.rawQuery(q, null);
            int columnIndexOd;
            columnIndexOd = c.getColumnIndex("od");
			if (c.getCount() > 0) {
				c.moveToFirst();
				r = new Route(c.getInt(7));
				r.id = c.getInt(6);
				r.nameZh = c.getString(1);
				r.dept = c.getString(4);
				r.dest = c.getString(5);
                if (columnIndexOd != -1)
                    r.od = c.getString(columnIndexOd);
				if (c.getString(3) == null) {
					r.provider = new int[1]; 
					r.provider[0] = c.getInt(2);
				} else {
					String providers[] = (c.getString(2) + "," + c.getString(3))
							.split(",");
					r.provider = new int[providers.length];
					for (int j = 0; j < providers.length; j++) {
						r.provider[j] = Integer.parseInt(providers[j]);
					}
				}
				
				c.close();
				return r;
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns every stop row with exactly this name in the region, and regions 1 and 2 are
	 * searched together. It returns null rather than an empty list when nothing matches.
	 */
	public LinkedList<Stop> getStopGroup(int region, String stopName) {
        if (!openDatabse()){
            return null;
        }
		try {
			LinkedList<Stop> list = new LinkedList<Stop>();
			String q;
			if (region == 1 || region == 2){
				q =
						String.format(
								"SELECT * FROM Stops WHERE (region = '%d' OR region = '2') AND name = ?",
							1);
			}else{
				q =
						String.format(
								"SELECT * FROM Stops WHERE region = '%d' AND name = ?",
								region);
			}
			Cursor c;
			Stop s;

			// String.valueOf turns a null stopName into the text null rather than binding a null
			// argument.
			c = db.rawQuery(q, new String[]{String.valueOf(stopName)});

			if (c.getCount() > 0) {
				c.moveToFirst();
				for (int i = 0, totalCount = c.getCount(); i < totalCount; i++) {
					s = new Stop(c.getInt(14));
					s.stopId = c.getInt(1);
					s.routeId = c.getInt(2);
					s.routeDept = c.getString(3);
					s.routeDest = c.getString(4);
					s.routeName = c.getString(5);
					s.provider = c.getInt(6);
					s.provider2 = c.getInt(7);
					s.stopName = c.getString(8);
					s.goBack = c.getInt(10);
					s.latitude = c.getDouble(12);
					s.longitude = c.getDouble(11);
					s.estTime = -50; // invalid est time
					list.add(s);
					c.moveToNext();
				}
				c.close();
				return list;
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Appends the route's stops to r in seqNo order, each with a direction label. It returns false
	 * when there are no stops, and stops added before a mid-read exception stay in r.
	 */
	public boolean putStopsForRoute(Route r){
		if (!openDatabse()){
			return false;
		}
		try{
			String q = String.format(
					"SELECT * FROM Stops WHERE region = '%d' AND routeId = '%d' ORDER BY seqNo ASC;", r.region, r.id);
			Cursor c = db.rawQuery(q, null);
			Stop s;
			if (c.getCount() > 0){
				c.moveToFirst();
				for (int i = 0, totalCount = c.getCount(); i < totalCount; i++){
					s = new Stop(c.getInt(14));
					s.stopId = c.getInt(1);
					s.routeId = c.getInt(2);
					s.routeDept = c.getString(3);
					s.routeDest = c.getString(4);
					s.routeName = c.getString(5);
					s.provider = c.getInt(6);
					s.provider2 = c.getInt(7);
					s.stopName = c.getString(8);
					s.goBack = c.getInt(10);
                    s.longitude = c.getDouble(11);
                    s.latitude = c.getDouble(12);
					// A stop whose goBack equals its forward value is labelled with the
					// destination, otherwise with the departure endpoint.
					if (s.goBack == s.forward){
						s.direction = (s.routeDest);
					}else{
						s.direction = (s.routeDept);
					}
					r.addStop(s);
					c.moveToNext();
				}
				c.close();
				return true;
			}
			c.close();
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Finds the stop row a vehicle is at, or null if none matches. Regions 1 and 2 match by route
	 * and stop id, region 5 also by goBack, and region 8 by stopIdOld using car.stopOldId.
	 */
	public Stop getCurrentStop(Car car) {
        if (!openDatabse()){
            return null;
        }
		try {
			String q = "";
			Cursor c;
			Stop s = null;
			if (car.region == 1 || car.region == 2){
				q =
				    String
				        .format(
				                "SELECT * FROM Stops WHERE routeId = '%d' AND stopId = '%d' AND (region = '1' OR region = '2')",
				            car.routeId, car.stopId);
			}else if (car.region == 5){
				q =
				    String
				        .format(
				                "SELECT * FROM Stops WHERE routeId = '%d' AND goBack = '%d' AND stopId = '%d' AND region = '5'",
				            car.routeId, car.goBack, car.stopId);
			}else if (car.region == 8){
				q =
					    String
					        .format(
					                "SELECT * FROM Stops WHERE routeId = '%d' AND goBack = '%d' AND stopIdOld = '%d' AND region = '8'",
					            car.routeId, car.goBack, car.stopOldId);
			}
			c = db.rawQuery(q, null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				s = new Stop(c.getInt(14));
				s.stopId = c.getInt(1);
				s.routeId = c.getInt(2);
				s.routeDept = c.getString(3);
				s.routeDest = c.getString(4);
				s.routeName = c.getString(5);
				s.stopName = c.getString(8);
				s.goBack = c.getInt(10);
				s.longitude = c.getFloat(11);
				s.latitude = c.getFloat(12);
				s.direction = (s.goBack == s.forward) ? s.routeDest : s.routeDept;
			}
			c.close();
			return s;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Loads region 5 stops for route ids 300 to 308 as one list sorted by seqNo alone, not grouped
	 * by route; returns null when none exist.
	 */
	public ArrayList<Stop> getTaichungBusLane() {
        if (!openDatabse()){
            return null;
        }
		try {
			int i, totalCount;
			Cursor c = null;
			ArrayList<Stop> stopList = null;
			final String queryString =
				    "SELECT * FROM Stops WHERE region = '5' AND routeId IN ('300','301','302','303','304','305','306','307','308') ORDER BY seqNo ASC";
			c = db.rawQuery(queryString, null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				stopList = new ArrayList<Stop>();
				for (totalCount = c.getCount(), i = 0; i < totalCount; i++) {

					Stop s = new Stop(c.getInt(14));
					s.stopId = c.getInt(1);
					s.routeId = c.getInt(2);
					s.routeDept = c.getString(3);
					s.routeDest = c.getString(4);
					s.routeName = c.getString(5);
					s.provider = c.getInt(6);
					s.provider2 = c.getInt(7);
					s.stopName = c.getString(8);
					s.goBack = c.getInt(10);

					s.latitude = c.getDouble(12);
					s.longitude = c.getDouble(11);
					s.estTime = -50; // invalid est time
					stopList.add(s);
					c.moveToNext();

				}
				c.close();
				return stopList;
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void close(){
		if (db != null){
			db.close();
		}
	}
	/**
	 * Haversine distance in meters on a sphere of radius 6371 km: points 0.01 degrees of latitude
	 * apart come out about 1112 m apart.
	 */
	public static double distFrom(double lat1, double lng1, double lat2, double lng2) {
	    double earthRadius = 6371000; //meters
	    double dLat = Math.toRadians(lat2-lat1);
	    double dLng = Math.toRadians(lng2-lng1);
	    double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
	               Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
	               Math.sin(dLng/2) * Math.sin(dLng/2);
	    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
	    return earthRadius * c;
	  }
}
