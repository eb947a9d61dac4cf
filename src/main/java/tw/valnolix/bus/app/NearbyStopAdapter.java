/*
 * Turns each stop group into a list row showing the group's first stop name, its distinct route
 * names and the first stop's distance in metres. It reads the caller's list directly and does not
 * copy it, so it reflects changes once notifyDataSetChanged is called. A pin button on each row
 * appends that group's first stop to the "myStops" entry in the default shared preferences.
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

import tw.valnolix.bus.R;
import tw.valnolix.bus.api.Stop;

public class NearbyStopAdapter extends BaseAdapter {

    private LayoutInflater li;
    /**
     * The same list instance the owning fragment fills, not a copy.
     */
    private ArrayList<LinkedList<Stop>> data;
    private Context context;

    public NearbyStopAdapter(Context context, ArrayList<LinkedList<Stop>> data) {
        this.data = data;
        this.context = context;
        li = LayoutInflater.from(context);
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
        // The row position doubles as its id, since groups carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, so every view below is overwritten on each call.
        if (convertView == null)
            convertView = li.inflate(R.layout.list_item_nearby_stop, parent, false);

        LinkedList<Stop> stopGroup = data.get(position);

        TextView stopName = (TextView) convertView.findViewById(R.id.stopName);
        stopName.setText(stopGroup.getFirst().stopName);

        // Route names are de-duplicated while keeping first-seen order. For example, stops on
        // routes A, B, A produce "A, B".
        HashSet<String> existRoutes = new HashSet<>();
        StringBuilder rList = new StringBuilder();
        for (Stop stop: stopGroup) {
            if (!existRoutes.contains(stop.routeName)) {
                if (rList.length() == 0)
                    rList.append(stop.routeName);
                else
                    rList.append(", ").append(stop.routeName);
                existRoutes.add(stop.routeName);
            }
        }
        TextView routeList = (TextView) convertView.findViewById(R.id.routeList);
        routeList.setText(rList.toString());
        TextView distance = (TextView) convertView.findViewById(R.id.distance);
        // Uses the first stop's distance with two decimals, for example 12.345 shows as 12.35.
        distance.setText(String.format("距離 %.2f 公尺", stopGroup.getFirst().distance));

        ImageButton btnStick = (ImageButton) convertView.findViewById(R.id.btnStick);
        // All rows share one listener, and the row is told apart by the position stored in the
        // tag.
        btnStick.setOnClickListener(btnStick_Click);
        btnStick.setTag(R.id.TAG_DATA, position);

        return convertView;
    }

    View.OnClickListener btnStick_Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                ImageButton btnStick = (ImageButton) v;
                int position = (Integer)btnStick.getTag(R.id.TAG_DATA);
                // The tagged position was set in the latest getView for this button and indexes
                // the current data list.
                Stop stop = data.get(position).getFirst();
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(NearbyStopAdapter.this.context);
                String myStops = pref.getString("myStops", "");
                // Each stop is stored as region, "_,", stop name, "_|". For example, region R and
                // stop S append "R_,S_|". Earlier entries are kept and the new one is added to the
                // end.
                myStops += stop.region + "_," + stop.stopName + "_|";
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("myStops", myStops);
                // commit writes synchronously, so the toast appears only after the preference is
                // saved.
                editor.commit();
                Toast.makeText(NearbyStopAdapter.this.context, "已新增常用站牌", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // Failures are only logged, and the user sees no toast in that case.
                e.printStackTrace();
            }
        }
    };

}
