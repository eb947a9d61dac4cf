/*
 * Fetches bus, bike-station and highway-bus data from one of the hosts supplied by RandomServer
 * and parses the server's delimited text replies into Route, Stop, Car, BikeStation and PathGroup
 * objects. Every public query builds a comma-separated query path that starts with clientStr and a
 * numeric request code, then passes it to connect. connect checks a status header line and, for
 * the configured region, returns the reply's second line. Each query parses that line and, on a
 * null reply, an ERROR marker or any exception, calls itself again for as long as
 * rndServer.hasNextServer() is true; otherwise it returns null.
 */
package tw.valnolix.bus.api;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import tw.valnolix.bus.R;

public class BusServer {
	/**
	 * Per-area availability codes parsed from the reply header by connect. They start at -1, which
	 * stateAvailable treats as unavailable, and each connect call overwrites them.
	 */
	int taipeiState = -1;
	int xinbeiState = -1;
	int taichungState = -1;
	int kaohsiungState = -1;
	int taiwanState = -1;
	String serverVersion = "";
	Context context;
	RandomServer rndServer;
	int queryRegion;
	String clientStr;
	
	/**
	 * queryRegion is fixed here and decides which availability codes connect requires. clientStr
	 * becomes "<app_abbr>,<versionCode>," so each query can append its request code straight after
	 * it.
	 */
	public BusServer(Context context, int queryRegion) {
		this.context = context;
		this.queryRegion = queryRegion;
		rndServer = new RandomServer(context);
		try {
			String app = context.getResources().getString(R.string.app_abbr);
			int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			clientStr = app + "," + version + ",";
		} catch (Exception e) {
			// Any failure reading the resource or the package info still gives a prefix with the
			// same two-field shape.
			clientStr = "UNKNOWN_APP,0,";
		}
	}
	
	/**
	 * Sends one GET and returns the second line of a 200 reply whose first line contains "OK" and
	 * whose parsed states pass checkRegionState. Any other outcome retries through itself while
	 * rndServer.hasNextServer() is true and returns null otherwise. Every call overwrites
	 * serverVersion and the state fields.
	 */
	public String connect(String queryString) {
		String result = null;
        try {
        	String serverURL = String.format("http://%s/%s/%s", rndServer.getRandomServer(), context.getString(R.string.app_abbr), queryString);
        	System.out.println("URL = "+ serverURL);
        	HttpGet httpGetRequest =new HttpGet(serverURL);
        	httpGetRequest.setHeader(new BasicHeader("Cache-Control", "no-cache"));
        	// A 10 s connect and read timeout applies only while another server remains to fall
        	// back to. For the last server, 0 means no timeout in HttpClient's parameters, so the
        	// call waits indefinitely.
        	int timeout = rndServer.hasNextServer() ? 10000 : 0;
        	HttpParams httpParameters = new BasicHttpParams();
        	HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
            HttpConnectionParams.setSoTimeout(httpParameters, timeout);
        	HttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpResponse httpResponse = httpClient.execute(httpGetRequest);
            if(httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                System.out.println(strResult);
                String[] arrayResult = strResult.split("\n");
                if (arrayResult[0].contains("OK")) {
                	// The header is split on "_,": field 0 is the version and fields 1 to 4 are
                	// the four state codes. Missing fields or non-numeric codes throw and land in
                	// the retry catch below.
                	String[] strState = arrayResult[0].split("_,");
                	serverVersion = strState[0];
                	taipeiState = Integer.parseInt(strState[1]);
                	xinbeiState = Integer.parseInt(strState[2]);
                	taichungState = Integer.parseInt(strState[3]);
                	kaohsiungState = Integer.parseInt(strState[4]);
                	if (checkRegionState())
                		result = arrayResult[1];
                	else {
                		if (rndServer.hasNextServer()) 
                			result = connect(queryString);
                		else
                			result = null;
                	}
                } else {
                	// The first line lacks "OK", so this server's reply is discarded in the same
                	// way as a non-200 status or an exception.
                	if (rndServer.hasNextServer()) 
            			result = connect(queryString);
            		else
            			result = null;
                }
            } else {
            	if (rndServer.hasNextServer()) 
            		result = connect(queryString);
        		else
        			result = null;
            }
        } catch (Exception e) {
        	e.printStackTrace();
        	if (rndServer.hasNextServer()) 
        		result = connect(queryString);
    		else
    			result = null;
        }
        return result;
	}
	
	/**
	 * queryRegion 1 or 2 needs both taipeiState and xinbeiState, 5 needs taichungState, 8 needs
	 * kaohsiungState, and 0 needs all four.
	 */
	private boolean checkRegionState() {
		if (queryRegion == 1 || queryRegion == 2) {
			return stateAvailable(taipeiState) && stateAvailable(xinbeiState);
		} else if (queryRegion == 5) {
			return stateAvailable(taichungState);
		} else if (queryRegion == 8) {
			return stateAvailable(kaohsiungState);
		} else if (queryRegion == 0) {
			return stateAvailable(taipeiState) && stateAvailable(xinbeiState) && stateAvailable(taichungState) && stateAvailable(kaohsiungState);
		}
		// Any other queryRegion accepts the reply whatever the states are.
		return true;
	}
	
	/**
	 * Only codes 1 and 2 count as available, so the initial -1 and any other value fail.
	 */
	private boolean stateAvailable(int state) {
		return (state == 1 || state == 2) ? true : false;
	}
	
	/**
	 * Request code 1 returns a new Route that copies the caller's id, names and od, then adds the
	 * full stop list and any vehicles. A parse failure anywhere discards the partial Route and
	 * retries from the start.
	 */
	public Route routeQuery(Route route) {
		Route rtn = new Route(route.region);
		rtn.id = route.id;
		rtn.nameZh = route.nameZh;
		rtn.dept = route.dept;
		rtn.dest = route.dest;
		rtn.od = route.od;
		try {
			// With the fallback prefix, region 5 and id 307, the path tail is
			// "UNKNOWN_APP,0,1,5,307".
			String queryString = clientStr + "1," + route.region+","+route.id;
			String result = connect(queryString);
			if (result == null || result.contains("ERROR")) { //connect fail
				throw new Exception();
			}
			// "_@" separates the stop section from an optional vehicle section. Inside each
			// section "_|" separates entries and "_," separates fields.
			String[] arrayResult = result.split("_@");
			String[] arrayStops = arrayResult[0].split("_\\|");
			for (int i = 0; i < arrayStops.length; i++) {
				String[] arrayStop = arrayStops[i].split("_,");
				Stop stop = new Stop(route.region);
				stop.stopId = Integer.parseInt(arrayStop[0]);
				stop.goBack = Integer.parseInt(arrayStop[1]);
				stop.seqNo = Integer.parseInt(arrayStop[2]);
				stop.stopName = arrayStop[3];
				stop.routeId = route.id;
				try {
					int estTime = Integer.parseInt(arrayStop[4]);
					// Region 1 values and negative values are kept as sent. Any other region's
					// non-negative value is multiplied by 60, so 3 becomes 180, while negative
					// values such as -99 keep their meaning.
					if (route.region == 1 || estTime < 0)
						stop.estTime = estTime;
					else
						stop.estTime = estTime*60;
				} catch (Exception e) {
					// A missing or non-numeric field becomes -99 rather than failing the whole
					// route.
					stop.estTime = -99;
				}
				stop.schTime = arrayStop[5];
				stop.stopOldId = Integer.parseInt(arrayStop[6]);
				
				stop.routeDept = route.dept;
				stop.routeDest = route.dest;
				stop.routeName = route.nameZh;
				// A stop whose goBack equals its forward value is labelled with the route's
				// destination; any other stop gets the departure.
				stop.direction = stop.goBack == stop.forward ? stop.routeDest : stop.routeDept;
				try {
					// Coordinates are optional. A stop with fewer than nine fields, or with
					// unparsable numbers, keeps its default position.
					if (arrayStop.length >= 9 ) {
						stop.latitude = Double.parseDouble(arrayStop[7]);
						stop.longitude = Double.parseDouble(arrayStop[8]);
					}
				} catch (Exception e) {
					
				}
				rtn.addStop(stop);
			}
			// Vehicle fields 0 to 8 are required and throw if missing. Fields 9 and 10 give the
			// position and may be absent.
			if (arrayResult.length > 1) {
				String[] arrayBuses = arrayResult[1].split("_\\|");
				for (int i = 0; i < arrayBuses.length; i++) {
					String[] arrayBus = arrayBuses[i].split("_,");
					Car car = new Car(route.region);
					car.busId = arrayBus[0];
					car.providerId = Integer.parseInt(arrayBus[1]);
					car.carType = Integer.parseInt(arrayBus[2]);
					car.dutyStatus = Integer.parseInt(arrayBus[3]);
					car.stopId = Integer.parseInt(arrayBus[4]);
					car.carOnStop = Integer.parseInt(arrayBus[5]);
					car.goBack = Integer.parseInt(arrayBus[6]);
					car.busStatus = Integer.parseInt(arrayBus[7]);
					car.stopOldId = Integer.parseInt(arrayBus[8]);
					car.routeId = route.id;
					try {
						car.latitude = Double.parseDouble(arrayBus[9]);
						car.longitude = Double.parseDouble(arrayBus[10]);
					} catch (Exception e) {
						
					}
					rtn.cars.add(car);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The retry rebuilds the Route from scratch, so nothing from the failed attempt
			// remains.
			if (rndServer.hasNextServer()) 
				rtn = routeQuery(route);
			else
				rtn = null;
		}
		return rtn;
	}
	
	/**
	 * Request code 2 is the lighter refresh. Each stop carries only stopId, goBack, estTime and an
	 * optional schTime, and the returned Route has none of the caller's names or stop names. The
	 * vehicle section is parsed exactly as in routeQuery.
	 */
	public Route routeUpdate(Route route) {
		Route rtn = new Route(route.region);
		try {
			String queryString = clientStr + "2," + route.region+","+route.id;
			String result = connect(queryString);
			if (result == null || result.contains("ERROR")) { //connect fail
				throw new Exception();
			}
			String[] arrayResult = result.split("_@");
			String[] arrayStops = arrayResult[0].split("_\\|");
			for (int i = 0; i < arrayStops.length; i++) {
				String[] arrayStop = arrayStops[i].split("_,");
				Stop stop = new Stop(route.region);
				stop.stopId = Integer.parseInt(arrayStop[0]);
				stop.goBack = Integer.parseInt(arrayStop[1]);
				stop.routeId = route.id;
				try {
					int estTime = Integer.parseInt(arrayStop[2]);
					if (route.region == 1 || estTime < 0)
						stop.estTime = estTime;
					else
						stop.estTime = estTime*60;
				} catch (Exception e) {
					stop.estTime = -99;
				}
				// A stop line with three or fewer fields leaves schTime unset.
				if (arrayStop.length >= 4 )
					stop.schTime = arrayStop[3];
				rtn.addStop(stop);
			}
			if (arrayResult.length > 1) {
				String[] arrayBuses = arrayResult[1].split("_\\|");
				for (int i = 0; i < arrayBuses.length; i++) {
					String[] arrayBus = arrayBuses[i].split("_,");
					Car car = new Car(route.region);
					car.busId = arrayBus[0];
					car.providerId = Integer.parseInt(arrayBus[1]);
					car.carType = Integer.parseInt(arrayBus[2]);
					car.dutyStatus = Integer.parseInt(arrayBus[3]);
					car.stopId = Integer.parseInt(arrayBus[4]);
					car.carOnStop = Integer.parseInt(arrayBus[5]);
					car.goBack = Integer.parseInt(arrayBus[6]);
					car.busStatus = Integer.parseInt(arrayBus[7]);
					car.stopOldId = Integer.parseInt(arrayBus[8]);
					car.routeId = route.id;
					try {
						car.latitude = Double.parseDouble(arrayBus[9]);
						car.longitude = Double.parseDouble(arrayBus[10]);
					} catch (Exception e) {
						
					}
					rtn.cars.add(car);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			if (rndServer.hasNextServer()) 
				rtn = routeUpdate(route);
			else
				rtn = null;
		}
		return rtn;
	}
	
	/**
	 * Request code 3 fetches estimates for many stops at once. The reply has one "_|" entry per
	 * queried stop, in the same order, and each result keeps the caller's queryIndex.
	 */
	public Stop[] stopQuery(Stop []queryStops) {
		Stop[] stops = null;
		try {
			String queryString = "";
			for (int i = 0; i < queryStops.length; i++) {
				// Each stop adds four fields and a trailing comma. Two stops give
				// "r,route,goBack,stop,r,route,goBack,stop,".
				queryString += queryStops[i].region+","+queryStops[i].routeId+","+queryStops[i].goBack+","+queryStops[i].stopId+",";
			}
			System.out.println(queryString);
			String result = connect(clientStr + "3," + queryString);
			if (result == null || result.contains("ERROR")) { //connect fail
				throw new Exception();
			}
			String[] arrayStops = result.split("_\\|");
			stops = new Stop[arrayStops.length];
			// Entries are matched to queryStops by position. A reply with more entries than
			// queries throws out of bounds, and the outer catch handles that like a failed
			// connection.
			for (int i = 0; i < stops.length; i++) {
				String[] arrayStop = arrayStops[i].split("_,");
				stops[i] = new Stop(queryStops[i].region);
				stops[i].queryIndex = queryStops[i].queryIndex;
				try {
					int estTime = Integer.parseInt(arrayStop[0]);
					if (queryStops[i].region == 1 || estTime < 0)
						stops[i].estTime = estTime;
					else
						stops[i].estTime = estTime*60;
				} catch (Exception e) {
					stops[i].estTime = -99;
				}
				try {
					if (arrayStop.length > 1) {
						// The optional second field means seqNo only for region 2 when estTime is
						// -50, and schTime for regions 5 and 8. Other regions ignore it.
						if (queryStops[i].region == 2) {
							if (stops[i].estTime == -50)
								stops[i].seqNo = Integer.parseInt(arrayStop[1]);
						} else if (queryStops[i].region == 5 || queryStops[i].region == 8) {
							stops[i].schTime = arrayStop[1];
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A bad second field still yields a Stop, with seqNo 0 and the literal text
					// "null" as schTime.
					stops[i].seqNo = 0;
					stops[i].schTime = "null";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (rndServer.hasNextServer()) 
				stops = stopQuery(queryStops);
			else
				stops = null;
		}
		return stops;
	}
	
	/**
	 * Request code 4 looks up vehicles by busId. Replies are matched to queryCars by position, and
	 * each result keeps its query's busId and, unless overwritten, its region.
	 */
	public Car[] carQuery(Car[] queryCars) {
		Car[] cars = null;
		try {
			String queryString = "";
			for (int i = 0; i < queryCars.length; i++) {
				queryString += queryCars[i].region+","+queryCars[i].busId+",";
			}
			System.out.println(queryString);
			String result = connect(clientStr + "4," + queryString);
			if (result == null || result.contains("ERROR")) { //connect fail
				throw new Exception();
			}
			String[] arrayBuses = result.split("_\\|");
			cars = new Car[arrayBuses.length];
			for (int i = 0; i < cars.length; i++) {
				String[] arrayBus = arrayBuses[i].split("_,");
				cars[i] = new Car(queryCars[i].region);
				cars[i].busId = queryCars[i].busId;
				try {
					cars[i].routeId = Integer.parseInt(arrayBus[0]);
					// A one-field entry holds only a routeId, so the other fields stay at their
					// defaults.
					if (arrayBus.length <= 1)
						continue;
					cars[i].goBack = Integer.parseInt(arrayBus[1]);
					cars[i].stopId = Integer.parseInt(arrayBus[2]);
					cars[i].providerId = Integer.parseInt(arrayBus[3]);
					cars[i].carType = Integer.parseInt(arrayBus[4]);
					cars[i].dutyStatus = Integer.parseInt(arrayBus[5]);
					cars[i].carOnStop = Integer.parseInt(arrayBus[6]);
					cars[i].busStatus = Integer.parseInt(arrayBus[7]);
					cars[i].stopOldId = Integer.parseInt(arrayBus[8]);
					
					try {
						cars[i].latitude = Double.parseDouble(arrayBus[9]);
						cars[i].longitude = Double.parseDouble(arrayBus[10]);
					} catch (Exception e) {
						
					}
					// When present, field 11 replaces the region copied from the query.
					cars[i].region = Integer.parseInt(arrayBus[11]);
				} catch (Exception e) {
					e.printStackTrace();
					// Any per-vehicle parse failure is flagged as routeId -1 instead of failing
					// the batch.
					cars[i].routeId = -1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (rndServer.hasNextServer()) 
				cars = carQuery(queryCars);
			else
				cars = null;
		}
		return cars;
	}
	
	/**
	 * Request code 5 lists bike stations for a region. Every field is required, so one malformed
	 * station fails the whole reply and triggers a retry.
	 */
	public BikeStation[] bikeQuery(int region) {
		BikeStation[] stations = null;
		try {
			String result = connect(clientStr + "5,"+region);
			if (result == null || result.contains("ERROR")) { //connect fail
				throw new Exception();
			}
			String[] arrayStations = result.split("_\\|");
			stations = new BikeStation[arrayStations.length];
			for (int i = 0; i < stations.length; i++) {
				String[] arrayStation = arrayStations[i].split("_,");
				stations[i] = new BikeStation(region);
				stations[i].sno = Integer.parseInt(arrayStation[0]);
				stations[i].name = arrayStation[1];
				stations[i].location = arrayStation[2];
				stations[i].totalSpace = Integer.parseInt(arrayStation[3]);
				stations[i].availableCars = Integer.parseInt(arrayStation[4]);
				stations[i].availableSpace = Integer.parseInt(arrayStation[5]);
				// Station replies put longitude before latitude, the reverse of the stop and
				// vehicle fields.
				stations[i].longitude = Double.parseDouble(arrayStation[6]);
				stations[i].latitude = Double.parseDouble(arrayStation[7]);
				stations[i].onService = Integer.parseInt(arrayStation[8]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (rndServer.hasNextServer()) 
				stations = bikeQuery(region);
			else
				stations = null;
		}
		return stations;
	}
	
	/**
	 * Runs request code 1 for the fixed region 10. The reply holds several paths, each with its
	 * own stops and online vehicles, gathered into a PathGroup keyed by id.
	 */
	public PathGroup highwayBusQuery(int id) {
		PathGroup rtn = null;
		final int region = 10;
		try {
			String queryString = clientStr + "1," + region+","+id;
			String result = connect(queryString);
			if (result == null || result.contains("ERROR")) { //connect fail
				throw new Exception();
			}
			
			// split by paths
			String[] strArrayPath;
			// Paths are split on "_||" before stops are split on "_|". Splitting on "_|" first
			// would break every path boundary and leave a stray "|" at the start of each path.
			strArrayPath = result.split("_\\|\\|");
			
			rtn = new PathGroup(id, null);
			for (String strPath : strArrayPath) {
				String[] arrayPath = strPath.split("_@");
				// Within a path, "_@" gives the id, the name, the stop list and an optional
				// vehicle list, so at least three sections are required.
				Path path = new Path(Integer.parseInt(arrayPath[0]), arrayPath[1]);
				rtn.addPath(path);
				String[] arrayStops = arrayPath[2].split("_\\|");
				for (int i = 0; i < arrayStops.length; i++) {
					String[] arrayStop = arrayStops[i].split("_,");
					Stop stop = new Stop(region);
					stop.stopId = Integer.parseInt(arrayStop[0]);
					stop.goBack = Integer.parseInt(arrayStop[1]);
					stop.seqNo = Integer.parseInt(arrayStop[2]);
					stop.stopName = arrayStop[3];
					stop.routeId = path.id;
					try {
						int estTime = Integer.parseInt(arrayStop[4]);
						// Region 10 times are stored unscaled, unlike the ×60 conversion applied
						// in routeQuery.
						stop.estTime = estTime;
					} catch (Exception e) {
						stop.estTime = -99;
					}
					
					// Fields 5 and 6 are skipped here, and coordinates come from fields 7 and 8
					// when they parse.
					try {
						stop.latitude = Double.parseDouble(arrayStop[7]);
						stop.longitude = Double.parseDouble(arrayStop[8]);
					} catch (Exception e) {
						
					}
					path.addStop(stop);
				}
				
				// are there any online cars?
				if (arrayPath.length > 3) {
					String[] arrayBuses = arrayPath[3].split("_\\|");
					for (int j = 0; j < arrayBuses.length; j ++) {
						String[] arrayBus = arrayBuses[j].split("_,");
						Car car = new Car(region);
						car.busId = arrayBus[0];
						car.providerId = Integer.parseInt(arrayBus[1]);
						car.carType = Integer.parseInt(arrayBus[2]);
						car.dutyStatus = Integer.parseInt(arrayBus[3]);
						car.stopId = Integer.parseInt(arrayBus[4]);
						car.carOnStop = Integer.parseInt(arrayBus[5]);
						car.goBack = Integer.parseInt(arrayBus[6]);
						car.busStatus = Integer.parseInt(arrayBus[7]);
						car.stopOldId = Integer.parseInt(arrayBus[8]);
						// A vehicle records both the group id and the path it was listed under.
						car.routeId = rtn.id;
						car.pathId = path.id;
						try {
							car.latitude = Double.parseDouble(arrayBus[9]);
							car.longitude = Double.parseDouble(arrayBus[10]);
						} catch (Exception e) {
							
						}
						path.onlineCars.add(car);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (rndServer.hasNextServer()) 
				rtn = highwayBusQuery(id);
			else
				rtn = null;
		}
		return rtn;
	}
	
	/**
	 * Request code 2 for region 10. It mirrors highwayBusQuery, but each stop carries only stopId,
	 * goBack and estTime, so stop names, sequence numbers and positions are left unset.
	 */
	public PathGroup highwayBusUpdate(int id) {
		PathGroup rtn;
		final int region = 10;
		try {
			String queryString = clientStr + "2," + region+","+id;
			String result = connect(queryString);
			if (result == null || result.contains("ERROR")) { //connect fail
				throw new Exception();
			}
			
			// split by paths
			String[] strArrayPath;
			strArrayPath = result.split("_\\|\\|");
			
			rtn = new PathGroup(id, null);
			for (String strPath : strArrayPath) {
				String[] arrayPath = strPath.split("_@");
				Path path = new Path(Integer.parseInt(arrayPath[0]), arrayPath[1]);
				rtn.addPath(path);
				String[] arrayStops = arrayPath[2].split("_\\|");
				for (String strStop : arrayStops) {
					String[] arrayStop = strStop.split("_,");
					Stop stop = new Stop(region);
					stop.stopId = Integer.parseInt(arrayStop[0]);
					stop.goBack = Integer.parseInt(arrayStop[1]);
					stop.routeId = path.id;
					try {
						int estTime = Integer.parseInt(arrayStop[2]);
						stop.estTime = estTime;
					} catch (Exception e) {
						stop.estTime = -99;
					}
					path.addStop(stop);
				}
				
				// are there any online cars?
				if (arrayPath.length > 3) {
					String[] arrayBuses = arrayPath[3].split("_\\|");
					for (String strCar : arrayBuses) {
						String[] arrayBus = strCar.split("_,");
						Car car = new Car(region);
						car.busId = arrayBus[0];
						car.providerId = Integer.parseInt(arrayBus[1]);
						car.carType = Integer.parseInt(arrayBus[2]);
						car.dutyStatus = Integer.parseInt(arrayBus[3]);
						car.stopId = Integer.parseInt(arrayBus[4]);
						car.carOnStop = Integer.parseInt(arrayBus[5]);
						car.goBack = Integer.parseInt(arrayBus[6]);
						car.busStatus = Integer.parseInt(arrayBus[7]);
						car.stopOldId = Integer.parseInt(arrayBus[8]);
						car.routeId = rtn.id;
						car.pathId = path.id;
						try {
							car.latitude = Double.parseDouble(arrayBus[9]);
							car.longitude = Double.parseDouble(arrayBus[10]);
						} catch (Exception e) {
							
						}
						path.onlineCars.add(car);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			// rtn is assigned on every path, either by this retry or by null, so the method never
			// returns a partly built group.
			if (rndServer.hasNextServer()) 
				rtn = highwayBusUpdate(id);
			else
				rtn = null;
		}
		return rtn;
	}
}
