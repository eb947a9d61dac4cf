/*
 * Shows each stop group as one row: the first stop's name, the distinct route names passing it,
 * and a distance when it is non-zero. The list is the same instance MyStop fills. The remove
 * button deletes a row from it and rewrites the myStops preference from what is left.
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

import tw.valnolix.bus.R;
import tw.valnolix.bus.api.Stop;

public class MyStopAdapter extends BaseAdapter {
    private ArrayList<LinkedList<Stop>> data;
    private Context context;
    private LayoutInflater li;

    public MyStopAdapter(Context context, ArrayList<LinkedList<Stop>> data) {
        this.data = data;
        this.context = context;
        li = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        // Rows are recycled; text, listener and tag are all set again below so a reused view shows
        // this position.
        if(converView == null) {
            converView = li.inflate(R.layout.list_item_my_stop, parent, false);
        }

        //列印站牌資料，ex: 捷運行天宮站
        LinkedList<Stop> stopGroup = data.get(position);
        TextView stopName = (TextView)converView.findViewById(R.id.stopName);
        stopName.setText(stopGroup.getFirst().stopName);

        //列出經過此站牌的路線，不重複
        HashSet<String> existRoutes = new HashSet<>();
        StringBuilder sb = new StringBuilder();
        // Route names keep first-seen order with duplicates dropped, e.g. routes 5, 12, 5 give "5,
        // 12".
        for(Stop stop : stopGroup) {
            if (!existRoutes.contains(stop.routeName)) {
                if (sb.length() == 0) {
                    sb.append(stop.routeName);
                } else {
                    sb.append(", ").append(stop.routeName);
                }
                existRoutes.add(stop.routeName);
            }
        }

        TextView routeList = (TextView)converView.findViewById(R.id.routeList);
        routeList.setText(sb.toString());

        // distance is treated as meters and shown in km with two decimals, e.g. 1234 gives 1.23;
        // exactly 0 shows nothing.
        double dist = stopGroup.getFirst().distance/1000.0;
        TextView distance = (TextView)converView.findViewById(R.id.distance);
        if (dist != 0) {
            distance.setText(String.format("距離 %.2f 公里", (stopGroup.getFirst().distance / 1000.0)));
        } else {
            distance.setText("");
        }

        //設定此項目的TAG為其POSITION，讓呼叫此按鈕時才知道要呼叫誰
        ImageButton btnStick = (ImageButton)converView.findViewById(R.id.btnStick);
        btnStick.setOnClickListener(btnStick_Click);
        btnStick.setTag(R.id.TAG_DATA, position);
        return converView;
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

    /**
     * 按下去除站牌按鈕
     */
    View.OnClickListener btnStick_Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                ImageButton btnStick = (ImageButton) v;
                //取得是哪個位置的項目按下此按鈕
                int position = (Integer) btnStick.getTag(R.id.TAG_DATA);

                // Removes the row from the shared list and rebuilds the stored string from the
                // remaining groups' first stops in the region_,name_| form GetMyStops parses, e.g.
                // one group left gives 1_,StopA_|; removing the last row stores an empty string.
                data.remove(position);
                String myStopsStr = "";
                for (LinkedList<Stop> stopGroup : data) {
                    Stop stop = stopGroup.getFirst();
                    myStopsStr += stop.region + "_," + stop.stopName + "_|";
                }
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putString("myStops", myStopsStr);
                editor.commit();

                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
