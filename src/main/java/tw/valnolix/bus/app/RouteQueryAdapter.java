/*
 * Binds each Stop of one route direction to a list row showing the stop name, its time text and a
 * badge for every online car at that stop. getView recycles rows, so the car area is cleared and
 * rebuilt on each bind. showProvider, set through setShowingType, picks whether each badge label
 * shows the provider name and color or the bus type.
 */
package tw.valnolix.bus.app;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tw.valnolix.bus.R;
import tw.valnolix.bus.api.BusUtil;
import tw.valnolix.bus.api.Car;
import tw.valnolix.bus.api.Stop;

public class RouteQueryAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Stop> data;
	private LayoutInflater li;
	/**
	 * Read only inside getView, so a change shows only in rows bound after it is set.
	 */
	boolean showProvider = false;

	public RouteQueryAdapter(Context context, ArrayList<Stop> data) {
		this.data = data;
		this.context = context;
		li = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if (contentView == null) {
			contentView = li.inflate(R.layout.list_item_route_query, parent, false);
		}

		Stop stop = data.get(position);

		TextView stopName = (TextView) contentView.findViewById(R.id.stopName);
		stopName.setText(stop.stopName);

		TextView stopTime = (TextView) contentView.findViewById(R.id.stopTime);
		// Filling the time view is left to the Stop itself.
		stop.setStopTime(stopTime);

		LinearLayout stopCar = (LinearLayout) contentView.findViewById(R.id.stopCar);

		// A recycled row still holds the badges of the stop it showed before; without clearing,
		// cars would pile up across binds.
		stopCar.removeAllViews();
		if (stop.cars != null) {
			for (Car car : stop.cars) {
				if (car.isOnline()) {
					LinearLayout carLayout = new LinearLayout(context);
					carLayout.setOrientation(LinearLayout.HORIZONTAL);

					TextView carId = new TextView(context);
					TextView carType = new TextView(context);

					carId.setText(car.busId);
					carId.setTextColor(Color.WHITE);
					carId.setMinEms(3);
					carId.setGravity(Gravity.CENTER_HORIZONTAL);
					carId.setBackgroundColor(Color.rgb(0, 105, 0));

					if (showProvider) {
						carType.setText(BusUtil.getProviderName(car.region, car.providerId, false));
						carType.setTextColor(BusUtil.getProviderColor(car.region, car.providerId));
					} else {
						carType.setTextColor(Color.rgb(0, 105, 0));
						carType.setText(car.getBusType());
					}

					// The type label is added before the id, so with right gravity the green id
					// badge sits at the far right of the row.
					carLayout.setGravity(Gravity.RIGHT);
					carLayout.addView(carType);
					carLayout.addView(carId);

					stopCar.addView(carLayout);
				}
			}
		}

		return contentView;
	}

	public void setShowingType(boolean showProvider) {
		this.showProvider = showProvider;
	}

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
		// Row ids are plain positions, so they match an item only while the list keeps its order.
		return position;
	}
}
