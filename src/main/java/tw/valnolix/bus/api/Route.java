/*
 * Describes a bus route and indexes its stops by direction. addStop files each Stop into the
 * forward or return collections, keyed by both its current and old stop IDs. Lookups take an
 * isForward flag to choose the side. The object can travel as Serializable or as Parcelable. The
 * Parcel form carries only the scalar fields and the provider array, so stops and cars come back
 * empty and must be added again.
 */
package tw.valnolix.bus.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;

public class Route implements Parcelable, Serializable{
	private static final long serialVersionUID = 1L;
	/** route ID **/
	public int id;
	/** 地區代號 **/
	public int region;
	/** 代表去程的goBack值 **/
	public int forward;
	/** 是否已釘選 **/
	public boolean isSticked = false;
	/** 路線名字 **/
	public String nameZh;
	/** 路線起站 **/
	public String dept;
	/** 路線迄站 **/
	public String dest;
	/** 路線管理業者 **/
	public int[] provider;
	/** 起始站點到目的地 **/
	public String od;
	/** stop ID --> Stop **/
	private SparseArray<Stop> stopIdMap1;/**去程站牌列表 順序亂**/
	/**
	 * Return-direction counterpart of stopIdMap1, keyed by stopId.
	 */
	private SparseArray<Stop> stopIdMap2;
	/** 同上 此為舊ID相對應表**/
	private SparseArray<Stop> stopOldIdMap1;
	/**
	 * Return-direction map keyed by stopOldId.
	 */
	private SparseArray<Stop> stopOldIdMap2;
	/** 去程站牌列表 順序對 **/
    public ArrayList<Stop> stopList1;
    /** 返程站牌列表 順序對 **/
    public ArrayList<Stop> stopList2;
    public LinkedList<Stop> stops;/** 站牌列表 **/
    public LinkedList<Car> cars;/** 線上車輛 **/
	
	/**
	 * forward is 1 for regions 3, 5 and 8 and 0 otherwise, the same rule Car and Stop use.
	 */
	public Route(int region){
		stopIdMap1 = new SparseArray<Stop>();
		stopIdMap2 = new SparseArray<Stop>();
		stopOldIdMap1 = new SparseArray<Stop>();
		stopOldIdMap2 = new SparseArray<Stop>();
		stopList1 = new ArrayList<Stop>();
		stopList2 = new ArrayList<Stop>();
		stops = new LinkedList<Stop>();
		cars = new LinkedList<Car>();
		this.region = region;
		if(region == 3	||
				region == 5 ||
				region == 8)
			forward = 1;
		else
			forward = 0;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; reordering one method without
	 * the other misreads the parcel. isSticked is not carried, so it stays false.
	 */
	Route(Parcel p){
		stopIdMap1 = new SparseArray<Stop>();
		stopIdMap2 = new SparseArray<Stop>();
		stopOldIdMap1 = new SparseArray<Stop>();
		stopOldIdMap2 = new SparseArray<Stop>();
		stopList1 = new ArrayList<Stop>();
		stopList2 = new ArrayList<Stop>();
		stops = new LinkedList<Stop>();
		cars = new LinkedList<Car>();
		this.id = p.readInt();
		this.region = p.readInt();
		this.forward = p.readInt();
		this.nameZh = p.readString();
		this.dept = p.readString();
		this.dest = p.readString();
		this.provider = p.createIntArray();
		this.od = p.readString();
	}
	
	
	/**
	 * Direction comes from comparing the stop's own goBack with the stop's own forward, not the
	 * route's. Every stop is also appended to stops whatever its direction. A duplicate ID
	 * overwrites the map entry but stays in the list.
	 */
	public void addStop(Stop stop){
		if(stop.goBack == stop.forward){
			stopIdMap1.put(stop.stopId, stop);
			stopOldIdMap1.put(stop.stopOldId, stop);
			stopList1.add(stop);
		}else{
			stopIdMap2.put(stop.stopId, stop);
			stopOldIdMap2.put(stop.stopOldId, stop);
			stopList2.add(stop);
		}
		stops.add(stop);
	}
	
	/**
	 * Returns null when the ID is absent on the chosen side.
	 */
	public Stop getStopById(boolean isForward,int stopId){
		if(isForward)
			return stopIdMap1.get(stopId);
		else
			return stopIdMap2.get(stopId);
	}
	
	public Stop getStopByOldId(boolean isForward,int stopId){
		if(isForward)
			return stopOldIdMap1.get(stopId);
		else
			return stopOldIdMap2.get(stopId);
	}
	
	/**
	 * Prefixes the route name with a region tag. Regions with no case here, such as 4 or 10, get
	 * the unknown tag.
	 */
	public String getGALabel(){
		if(region == 1)
			return"[台北]"+nameZh;
		else if(region == 2)
			return "[新北]"+nameZh;
		else if(region == 3)
			return "[桃園]"+nameZh;
		else if(region == 5)
			return "[台中]"+nameZh;
		else if(region == 7)
			return "[台南]"+nameZh;
		else if(region == 8)
			return "[高雄]"+nameZh;
		return "[不明]"+nameZh;
	}
	
	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(id);
		p.writeInt(region);
		p.writeInt(forward);
		p.writeString(nameZh);
		p.writeString(dept);
		p.writeString(dest);
		p.writeIntArray(provider);
		p.writeString(od);
	}

	/**
	 * Lets Android rebuild a Route from a Parcel through the package-private constructor.
	 */
	public static final Parcelable.Creator<Route> CREATOR = new Parcelable.Creator<Route>(){
		@Override
		public Route createFromParcel(Parcel source) {
			return new Route(source);
		}

		@Override
		public Route[] newArray(int size) {
			return new Route[size];
		}   
	};
}
