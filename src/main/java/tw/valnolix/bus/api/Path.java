/*
 * Models one route segment as an ordered stop list plus an ID index over the same Stop objects,
 * with a list of cars on the segment. addStop keeps the list and the index in step.
 */
package tw.valnolix.bus.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentSkipListMap;

/** 路線分段資訊
 *
 */
public class Path implements Serializable{

	/** 路線分段ID **/
	public int id;
	/** 出發地至目的地 **/
	public String od;
	public ArrayList<Stop> stopList;/** 站牌列表 (有順序的列表) **/
	public ConcurrentSkipListMap<Integer, Stop> stopIdMap;/** 站牌列表 (id --> Stop)**/
	public LinkedList<Car> onlineCars;/** 線上車輛 **/
	
	public Path(int id,String od){
		stopList = new ArrayList<Stop>();
		stopIdMap = new ConcurrentSkipListMap<Integer, Stop>();
		onlineCars = new LinkedList<Car>();
		this.id = id;
		this.od = od;
	}
	
	/**
	 * A repeated stopId adds a second entry to the ordered list, but the map keeps only the latest
	 * Stop for that ID.
	 */
	public void addStop(Stop stop){
		stopList.add(stop);
		stopIdMap.put(stop.stopId, stop);
	}
	
	public Stop getStopById(int stopId){
		return stopIdMap.get(stopId);
	}
	
	/**
	 * index is a position in insertion order; an out-of-range value throws.
	 */
	public Stop getStopByIndex(int index){
		return stopList.get(index);
	}
}
