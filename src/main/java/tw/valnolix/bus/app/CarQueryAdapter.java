/*
 * Shows a list of cars as rows with the bus id, provider and a status line, and lets the user drop
 * a car from a sticked list that is saved in preferences. getView derives the status from routeId:
 * -1 means offline, -50 means loading, and any other value means the current stop is looked up in
 * BusDatabase. The ArrayList is shared with the caller. The stick button removes a car from it,
 * saves the remaining sticked cars under "stickedBuses" and refreshes the list. Two
 * setter-controlled flags hide offline rows and add a distance line; rows reflect them the next
 * time they are bound.
 */
package tw.valnolix.bus.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import tw.valnolix.bus.R;
import tw.valnolix.bus.api.BusDatabase;
import tw.valnolix.bus.api.BusUtil;
import tw.valnolix.bus.api.Car;
import tw.valnolix.bus.api.Stop;

public class CarQueryAdapter extends BaseAdapter {
    /**
     * Only the reference is stored, so removals made by the stick button also change the caller's
     * list.
     */
    private ArrayList<Car> data;
    private Context context;
    CarQuery carQuery;
    SharedPreferences preferences;
    private LayoutInflater li;
    boolean showOnlineOnly = false; //只顯示線上車輛
    boolean showDistance = false;   //顯示離本地距離

    public CarQueryAdapter(Context context, CarQuery cq, ArrayList<Car> data) {
        this.context = context;
        this.data = data;
        this.carQuery = cq;
        li = LayoutInflater.from(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, which is why every view, including its visibility, is reset
        // below.
        if (convertView == null) {
            convertView = li.inflate(R.layout.list_item_car_query, parent, false);
        }

        Car car = data.get(position);

        TextView busId = (TextView) convertView.findViewById(R.id.busId);
        // A nickname is shown with the id in parentheses, e.g. nickname "A" and id "123" give "A
        // (123)".
        if (car.nickname == null || car.nickname.equals("")) {
            busId.setText(car.busId);
        } else {
            busId.setText(car.nickname + " (" + car.busId + ")");
        }

        TextView provider = (TextView) convertView.findViewById(R.id.carProvider);
        provider.setText(BusUtil.getProviderName(car.region, car.providerId, false));
        provider.setTextColor(BusUtil.getProviderColor(car.region, car.providerId));

        TextView leftPadding = (TextView) convertView.findViewById(R.id.leftPadding);
        leftPadding.setBackgroundColor(BusUtil.getProviderColor(car.region, car.providerId));

        TextView carInfo = (TextView) convertView.findViewById(R.id.carInfo);
        if (car.routeId == -1) {
            carInfo.setText("車輛離線");
        } else if (car.routeId == -50) {
            carInfo.setText("動態取得中");
        } else {
            // A database is opened and closed for every bound row that is online or not yet
            // loaded, and the stop it finds is kept on car.currentStop.
            BusDatabase db = new BusDatabase(context);
            Stop stop = db.getCurrentStop(car);
            db.close();
            if (stop != null) {
                car.currentStop = stop;
                StringBuilder carInfoSb = new StringBuilder();
                carInfoSb.append(stop.routeName).append("  往  ").append(stop.direction);
                carInfoSb.append("\n").append(stop.stopName);
                if (car.isOnline()) {
                    // carOnStop 0 is shown as arriving at the stop and any other value as leaving.
                    carInfoSb.append(car.carOnStop == 0 ? "  進站" : "  離站");
                } else {
                    carInfoSb.append("  非營運狀態");
                }

                // The location comes from MainActivity, so distance is only added inside that
                // activity and is skipped while the location is null.
                if (showDistance && context instanceof MainActivity) {
                    Location currentLoc = ((MainActivity) context).getCurrentLocation();
                    if (currentLoc != null) {
                        float lo = (float) currentLoc.getLongitude();
                        float la = (float) currentLoc.getLatitude();
                        float distance = distFrom(la, lo, stop.latitude, stop.longitude);
                        // distFrom gives meters, so 1534 m is shown as "1.53" km.
                        carInfoSb.append(String.format("\n距本地 %.2f 公里", (distance / 1000)));
                    }
                }

                carInfo.setText(carInfoSb.toString());
            } else {
                carInfo.setText("車輛在線，但找不到站牌資訊\n可能偏離路線或收班");
            }

        }

        ImageButton btnStick = (ImageButton) convertView.findViewById(R.id.btnStick);
        btnStick.setOnClickListener(btnStick_Click);
        // The row position is stored so the shared click listener knows which car to remove.
        btnStick.setTag(R.id.TAG_DATA, position);
        if (car.isSticked) {
            btnStick.setImageResource(R.drawable.stick);
        } else {
            btnStick.setImageResource(R.drawable.unstick);
        }

        // Offline rows are hidden view by view and stay in the list, so getCount still counts
        // them.
        if (car.routeId == -1 && showOnlineOnly) {
            busId.setVisibility(View.GONE);
            provider.setVisibility(View.GONE);
            leftPadding.setVisibility(View.GONE);
            carInfo.setVisibility(View.GONE);
            btnStick.setVisibility(View.GONE);
        } else {
            busId.setVisibility(View.VISIBLE);
            provider.setVisibility(View.VISIBLE);
            leftPadding.setVisibility(View.VISIBLE);
            carInfo.setVisibility(View.VISIBLE);
            btnStick.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Each sticked car is written as busId, a comma, the nickname or nothing, then "_|", e.g.
     * "123,_|456,Home_|"; null entries are skipped.
     */
    public void saveStickedCars() {
        String stickedBusesStr = "";
        for (Car c : data) {
            if (c == null) continue;
            if (c.isSticked) {
                if (c.nickname == null || c.nickname.equals(""))
                    stickedBusesStr += c.busId + ",_|";
                else
                    stickedBusesStr += c.busId + "," + c.nickname + "_|";
            }
        }
        // With no sticked cars, "_|" is stored instead of an empty string.
        if (!stickedBusesStr.contains("_|"))
            stickedBusesStr = "_|";

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("stickedBuses", stickedBusesStr);
        editor.commit();
    }

    public void setShowOnlineOnly(boolean x) {
        showOnlineOnly = x;
    }

    public void setShowDistance(boolean x) {
        showDistance = x;
    }

    /**
     * A click removes the car at the tagged position rather than toggling isSticked, then saves
     * and redraws; any exception is only printed.
     */
    View.OnClickListener btnStick_Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                ImageButton btnStick = (ImageButton) v;
                int position = (int) btnStick.getTag(R.id.TAG_DATA);
                data.remove(position);
                saveStickedCars();
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Haversine distance on a sphere of radius 6371000 m, returned in meters; one degree of
     * latitude apart gives about 111195 m.
     */
    public static float distFrom(double lat1, double lng1, double lat2,
                                 double lng2) {
        double earthRadius = 6371000; // meters
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // c is the central angle in radians between the two points.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        return (float) (earthRadius * c);
    }

    // abstract method override //
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes when earlier items are removed.
        return position;
    }

}
