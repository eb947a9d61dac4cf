/*
 * Holds one stop's identity, position and arrival estimate for a route and direction, and renders
 * that estimate into a TextView. Cars near the stop go into a list that is created lazily. The
 * static comparators order stops by arrival time or route name, and order lists of stops by the
 * distance of their first element.
 */
package tw.valnolix.bus.api;

import android.graphics.Color;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Comparator;
import java.util.LinkedList;

/** 站牌資訊
 * 
 */
public class Stop implements Serializable {
	private static final long serialVersionUID = 1L;
	public int region;
	/** 站牌ID **/
	public int stopId;
	/** 站牌舊ID **/
	public int stopOldId;
	/** 此查詢結果的ID **/
	public int queryIndex;
	/** 站牌名稱 **/
	public String stopName;
	/** 預估到站時間 **/
	public int estTime;
	/** 路線ID **/
	public int routeId;
	/** 路線名稱 **/
	public String routeName;
	/** 去返程 **/
	public int goBack;
	/** 串連順序 **/
	public int seqNo;
	/** 站牌方位 **/
	public String direction;
	/** 業者統一編號 **/
	public int provider;
	/** 業者統一編號(另外一個) **/
	public int provider2;
	/** 路線起站 **/
	public String routeDept;
	/** 路線迄站 **/
	public String routeDest;
	/** 班表到站時間 **/
	public String schTime;
	/** 站牌經度 **/
	public double longitude;
	/** 站牌緯度 **/
	public double latitude;
	/** 與目前的距離 **/
	public double distance;
	/** 代表去程的goBack值 **/
	public int forward;
	/** 行駛中的車輛 **/
	public LinkedList<Car> cars;
	
	/**
	 * forward follows the same region rule as Car and Route: 1 for regions 3, 5 and 8, else 0.
	 */
	public Stop(int region){
		this.region = region;
		if(region == 3	||
				region == 5 ||
				region == 8)
			forward = 1;
		else
			forward = 0;
	}
	
	/**
	 * cars starts null and is created on the first add, so readers must handle a null list when no
	 * car was ever added.
	 */
	public void addCar(Car car){
		if(cars==null){
			cars = new LinkedList<Car>();
		}
		cars.add(car);
	}
	
	public void clearCar(){
		if(cars!=null){
			cars.clear();
		}
	}
	
	/**
	 * Negative estTime values are codes, each shown with its own gray label. For -99, the
	 * scheduled time is used when schTime holds a real value. Other values are treated as seconds.
	 */
	public void setStopTime(TextView stopTime){
		if(estTime==-99){
			if(schTime!=null && !schTime.equals("null") && !schTime.equals("")){
				stopTime.setBackgroundColor(Color.rgb(50,79,133));
				stopTime.setText(schTime);
			}else{
				stopTime.setBackgroundColor(Color.GRAY);
				stopTime.setText("無資料");
			}
		}else if(estTime==-50){
			stopTime.setBackgroundColor(Color.GRAY);
			stopTime.setText("取得中");
		}else if(estTime==-1){
			stopTime.setBackgroundColor(Color.GRAY);
			stopTime.setText("尚未發車");
		}else if(estTime==-2){
			stopTime.setBackgroundColor(Color.GRAY);
			stopTime.setText("暫不停靠");
		}else if(estTime==-3){
			stopTime.setBackgroundColor(Color.GRAY);
			stopTime.setText("末班駛離");
		}else if(estTime==-4){
			stopTime.setBackgroundColor(Color.GRAY);
			stopTime.setText("今日停駛");
		}else{
			stopTime.setBackgroundColor(Color.rgb(50,79,133));
			// For example, estTime 150 gives m=2 with remainder 30, so it shows "2分半" on red
			// because m<=3. estTime 240 shows "4分" on blue. Values up to 119 give m<=1 and show an
			// arriving label, with 30 or less as the nearer one. An unlisted negative code such as
			// -5 also lands here: -5/60 is 0, so it shows the nearest label.
			int m = estTime / 60;
			if(m <= 1){//進站中
				stopTime.setBackgroundColor(Color.RED);
				if(estTime <= 30){//30秒內到站
					stopTime.setText("進站中");
				}else{
					stopTime.setText("即將進站");
				}
			}else{//顯示時間
				if(m<=3)stopTime.setBackgroundColor(Color.RED);
				if((estTime % 60) >= 30){
					stopTime.setText(m+"分半");
				}else{
					stopTime.setText(estTime / 60+"分");
				}
			}
		}
	}
	
	/**
	 * Two stops are equal when stopId, goBack and routeId match. Names, times, position and region
	 * are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof Stop){
			Stop anotherStop = (Stop)obj;
			if(anotherStop.stopId==this.stopId && anotherStop.goBack==this.goBack && anotherStop.routeId == this.routeId){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Non-negative estimates come first, in ascending order, and any negative code sorts after
	 * them. Between two negatives, one whose schTime contains a colon goes first; otherwise they
	 * tie.
	 */
	public static Comparator<Stop> sortByTime = new Comparator<Stop>() {
		@Override
		public int compare(Stop stop1, Stop stop2) {
			int esttime1 = stop1.estTime;
			int esttime2 = stop2.estTime;
			if(esttime1<0 && esttime2<0){
				if(stop1.schTime!=null && stop1.schTime.contains(":")){
					return (stop2.schTime!=null && stop2.schTime.contains(":")) ? 0 : -1;
				}else if(stop2.schTime!=null && stop2.schTime.contains(":")){
					return 1;
				}
				return 0;
			}
			if(esttime1<0)return 1;
			else if(esttime2<0)return -1;
			if(esttime1<esttime2)return -1;
			else if(esttime1>esttime2)return 1;
			else return 0;
		};
	};
	
	/**
	 * Both stops must have a non-null routeName; the order is plain String order.
	 */
	public static Comparator<Stop> sortByRoute = new Comparator<Stop>() {
		@Override
		public int compare(Stop stop1, Stop stop2) {
			return stop1.routeName.compareTo(stop2.routeName);
		};
	};
	
	/**
	 * Compares lists by the distance of their first stop; if either list is empty, the two count
	 * as equal.
	 */
	public static Comparator<LinkedList<Stop>> sortByDistance = new Comparator<LinkedList<Stop>>() {
		@Override
		public int compare(LinkedList<Stop> stop1, LinkedList<Stop> stop2) {
			if(stop1.size() != 0 && stop2.size() != 0){
				double disA = stop1.getFirst().distance;
				double disB = stop2.getFirst().distance;
				return disA>disB?1:(disA<disB?-1:0);
			}else{
				return 0;
			}
		};
	};

}
