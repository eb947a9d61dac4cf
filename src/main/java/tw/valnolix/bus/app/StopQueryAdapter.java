/*
 * Backs the stop list view with the same List that the query screen sorts and refreshes, drawing
 * each row from a Stop's route name, direction and arrival time.
 */
package tw.valnolix.bus.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tw.valnolix.bus.R;
import tw.valnolix.bus.api.Stop;

public class StopQueryAdapter extends BaseAdapter {
	private LayoutInflater li;
	private List<Stop> data;
	
	public StopQueryAdapter(Context context, List<Stop> data) {
		this.data = data;
		li = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as-is; only a null one is inflated.
		if (convertView == null) 
			convertView = li.inflate(R.layout.list_item_stop_query, parent, false); 
		
		Stop s = data.get(position);
		
		TextView txtRouteName = (TextView)convertView.findViewById(R.id.routeName);
		txtRouteName.setText(s.routeName);
		
		TextView txtDirection = (TextView)convertView.findViewById(R.id.direction);
		txtDirection.setText("往  " + s.direction);
		
		TextView txtStopTime = (TextView)convertView.findViewById(R.id.time);
		// The Stop writes its own arrival-time text into the view.
		s.setStopTime(txtStopTime);
		
		return convertView;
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
		// The id is the position, so it follows the current sort order rather than naming a stop.
		return position;
	}
}
