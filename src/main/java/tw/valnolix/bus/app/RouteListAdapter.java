/*
 * Adapts a list of Route objects to list rows, each showing name, origin and destination,
 * providers in their colors, and a pin button. Pin state lives both in each Route's isSticked flag
 * and in the "stickyRoutes" preference, a string of "region,id" entries each followed by "|".
 * Clicking the pin flips the flag, adds or removes the entry, rewrites the preference, reloads the
 * list from it and refreshes the rows.
 */
package tw.valnolix.bus.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import tw.valnolix.bus.R;
import tw.valnolix.bus.api.BusUtil;
import tw.valnolix.bus.api.Route;

public class RouteListAdapter extends BaseAdapter {

	private LayoutInflater li;
	private ArrayList<Route> data;
	private Context context;

	private int region;
	SharedPreferences preferences;
	ArrayList<String> stickyRoutes;
		
	public RouteListAdapter(Context context, ArrayList<Route> data, int region) {
		this.context = context;
		this.data = data;

		li = LayoutInflater.from(context);
		this.region = region;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		reloadStickyRoutes();
	}

	/**
	 * The default "|" splits to an empty array because Java drops trailing empty strings, so no
	 * stored value gives an empty list, while "3,12|5,7|" gives two entries.
	 */
	private void reloadStickyRoutes() {
		try {
			String stickyRoutesStr = preferences.getString("stickyRoutes", "|");
			stickyRoutes = new ArrayList<String>(Arrays.asList(stickyRoutesStr.split("\\|")));
		}
		catch (Exception ex) {
			ex.printStackTrace();
			
			stickyRoutes = new ArrayList<String>();
		}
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
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// A non-null contentView is a recycled row, so every view in it is reset below.
		if (contentView == null) {
			contentView = li.inflate(R.layout.list_item_route_list, parent, false);
		}

		Route route = data.get(position);

		TextView  routeNameZh = (TextView) contentView.findViewById(R.id.routeName);
        routeNameZh.setText(route.nameZh);

        TextView routeOD = (TextView) contentView.findViewById(R.id.routeOD);
        
        if (route.od != null)
        	routeOD.setText(route.od);
        else
            routeOD.setText(route.dept + " - " + route.dest);

        TextView routeProvider1 = (TextView) contentView.findViewById(R.id.routeProvider1);
        TextView leftPadding = (TextView) contentView.findViewById(R.id.leftPadding);

        // provider[0] is read without a length check, so each route needs at least one provider.
        routeProvider1.setText(BusUtil.getProviderName(route.region, route.provider[0], false));
        routeProvider1.setTextColor(BusUtil.getProviderColor(route.region, route.provider[0]));
        leftPadding.setBackgroundColor(BusUtil.getProviderColor(route.region, route.provider[0]));

        LinearLayout routeProvider2 = (LinearLayout) contentView.findViewById(R.id.routeProvider2);

        LinearLayout.LayoutParams lp;

        // Cleared first because a recycled row still holds the previous route's extra provider
        // labels.
        routeProvider2.removeAllViews();
        
        if (route.provider.length > 1) {

        	// One LayoutParams is shared by all extra provider labels, with a 5-pixel right margin
        	// to space them.
        	lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	lp.setMargins(0, 0, 5, 0);

    		for (int i = 1; i < route.provider.length; i++) {
    			TextView provider = new TextView(context);

    			provider.setText(BusUtil.getProviderName(route.region, route.provider[i], false));
    			provider.setTextAppearance(context, R.style.TextAppearance_AppCompat_Medium);
    			provider.setTextColor(BusUtil.getProviderColor(route.region, route.provider[i]));
    			provider.setLayoutParams(lp);
    			
    			routeProvider2.addView(provider);
    		}
    	}
        
        ImageButton btnStick = (ImageButton) contentView.findViewById(R.id.btnStick);
        btnStick.setOnClickListener(btnStick_Click);
		// The row's route rides on the button tag, so the single shared click listener knows which
		// route was tapped.
		btnStick.setTag(R.id.TAG_DATA, route);
		
		if (route.isSticked)
			btnStick.setImageResource(R.drawable.stick);
		else
			btnStick.setImageResource(R.drawable.unstick);

        return contentView;		
	}

	View.OnClickListener btnStick_Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				ImageButton btnStick = (ImageButton) v;

				Route route = (Route)btnStick.getTag(R.id.TAG_DATA);

				// E.g. region 3, id 12 gives "3,12", the same form the preference string holds.
				String item = String.format("%d,%d", route.region, route.id);

				if (route.isSticked) {
					route.isSticked = false;
					// remove drops only the first equal entry, and add below does not check for an
					// entry already present.
					stickyRoutes.remove(item);
				}
				else {
					route.isSticked = true;
					stickyRoutes.add(item);
				}

				String stickyRoutesStr = "";

				for (String r : stickyRoutes)
					stickyRoutesStr += r + "|";

				// An empty list builds "", so the default "|" is stored instead, which reloads as
				// an empty list.
				if (stickyRoutesStr.contains("|") == false)
					stickyRoutesStr = "|";

				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("stickyRoutes", stickyRoutesStr);
				// commit writes synchronously, so the reload below reads the new value.
				editor.commit();

				reloadStickyRoutes();
				// Redraws the rows so the tapped button shows its new icon.
				notifyDataSetChanged();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
}
