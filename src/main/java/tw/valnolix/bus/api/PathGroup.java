/*
 * Groups route segments by ID and in insertion order. addPath is the one place that updates both
 * collections together.
 */
package tw.valnolix.bus.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;

/** 路線組群(分段)資料
 * 
 */
public class PathGroup implements Serializable{
	/** 組群ID **/
	public int id;
	/** 出發地至目的地 **/
	public String od;
	/**路線分段ID (id --> path)**/
	public HashMap<Integer, Path> pathHashMap;
	/** 路線分段列表 (有順序的列表) **/
	public LinkedList<Path> pathLinkedList;
	
	public PathGroup(int id,String od){
		this.id = id;
		this.od = od;
		pathHashMap = new HashMap<Integer, Path>();
		pathLinkedList = new LinkedList<Path>();
	}
	
	/**
	 * A repeated path.id replaces the map entry but leaves the earlier Path in the list, so the
	 * list can grow longer than the map.
	 */
	public void addPath(Path path){
		pathHashMap.put(path.id,path);
		pathLinkedList.add(path);
	}
	
	/**
	 * Returns null when no path has that ID.
	 */
	public Path getPathById(int pathId){
		return pathHashMap.get(pathId);
	}
	
	public Path getPathByIndex(int index){
		return pathLinkedList.get(index);
	}
}
