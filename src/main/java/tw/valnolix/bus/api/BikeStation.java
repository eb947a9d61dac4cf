/*
 * Holds one station record and formats it for display. It builds availability text, a location
 * line with optional distance from the user, and marker text and style chosen by renting versus
 * returning.
 */
package tw.valnolix.bus.api;

import android.location.Location;

public class BikeStation {
	public String location, name;
	public double latitude, longitude;

	public int totalSpace, availableSpace, availableCars, onService, sno, region;
	
	public BikeStation(int region){
		this.region = region;
	}
	
	public String getAvailableInfo(){
		StringBuilder result = new StringBuilder();
		result.append("車輛：").append(availableCars);
		result.append("　空位：").append(availableSpace);
		return result.toString();
	}

	public String getLocation(Location gps){
		StringBuilder result = new StringBuilder();
		result.append(location);
		
		// distFrom returns meters, so 1534 m prints as 1.53 公里. With no GPS fix only the location
		// text is used, and a null location appends the text null.
		if (gps != null){
            double d = distFrom(gps.getLatitude(), gps.getLongitude(), latitude, longitude);
			result.append(String.format("(距離：%.2f 公里)", d/1000.0));
		}
		return result.toString();
	}
	
	/**
	 * A station with onService 0 shows 停用. Otherwise it shows availableCars when renting and
	 * availableSpace when returning.
	 */
	public String getMarkerText(boolean isRent){
	    return (isRent) ?  ((onService == 0) ? "停用": Integer.toString(availableCars)):
	        ((onService == 0) ? "停用": Integer.toString(availableSpace));
	}
	
	/**
	 * Returns 3 when out of service or the relevant count is zero, 7 for counts below 10, and 5
	 * otherwise; renting with availableCars 4 gives 7.
	 */
	public int getMarkerStyle(boolean isRent){
	    return  (isRent) ? ((onService != 0 && availableCars != 0) ? ((availableCars < 10) ? 7:5):3):
	        ((onService != 0 && availableSpace != 0) ? ((availableSpace < 10) ? 7:5):3);
	}
	static double distFrom(double lat1, double lng1, double lat2, double lng2) {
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
