/*
 * Holds one vehicle's live position, status codes and route linkage as a Serializable value. The
 * region passed to the constructor decides which goBack value counts as forward, and isForward
 * depends on that choice.
 */
package tw.valnolix.bus.api;

import java.io.Serializable;

/** 車輛資訊
 * 
 */
public class Car implements Serializable{
	private static final long serialVersionUID = 1L;
	/** 是否釘選資訊 **/
	public boolean isSticked = false;
	/** 地區 **/
	public int region;
	/** 車牌號碼 **/
	public String busId;
	/** 車輛類型(車頭) **/
	public int carType;
	/** 車輛經度 **/
	public double longitude;
	/** 車輛緯度 **/
	public double latitude;
	/** 車輛狀態:0與3視為正常行駛 **/
	public int busStatus;
	/** 車輛在班狀態:0與1視為在班 **/
	public int dutyStatus;
	/** 站牌ID **/
	public int stopId;
	/** 站牌舊ID **/
	public int stopOldId;
	/** 路線ID **/
	public int routeId;
	/** 去返程 **/
	public int goBack;
	/** 代表去程的goBack值 **/
	public int forward;
	/** 業者統一編號 **/
	public int providerId;
	/** 路線分段ID **/
	public int pathId;
	/** 車輛是否正在進站 **/
	public int carOnStop;
	/** 車輛暱稱 **/
	public String nickname;
	/** 車輛目前的站牌 **/
	public Stop currentStop;
	
	/**
	 * forward is 1 for regions 3, 5 and 8 and 0 otherwise. Route and Stop repeat the same rule, so
	 * all three must change together.
	 */
	public Car(int region){
		this.region = region;
		if(region == 3	||
				region == 5 ||
				region == 8)
			forward = 1;
		else
			forward = 0;
	}
	
	/**
	 * Both status codes must be in their accepted sets. For example, dutyStatus 1 with busStatus 3
	 * is online, while busStatus 2 is not.
	 */
	public boolean isOnline(){
		return (dutyStatus==0 || dutyStatus==1) && (busStatus==0 || busStatus==3);
	}
	
	public boolean isForward(){
		return goBack==forward;
	}
	/**
	 * Unlisted carType values, including the default 0, give an empty label.
	 */
	public String getBusType(){
		switch(carType){
		case 1:
			return "低";
		case 2:
			return "復康";
		case 3:
			return "圓仔";
		case 11:
			return "油電";
		case 12:
			return "電動";
		case 13:
			return "雙卡";
		case 14:
			return "雙低";
		case 15:
			return "三門";
		case 16:
			return "雙節";
		}
		return "";
	}

}
