/*
 * Extends the standard map-to-view binding so each station row is coloured by its line and blank
 * arrival fields are hidden. The line is read from the parent ListView's tag: 1 gives red, any
 * other value gives orange. Rows may be recycled, so every call sets both colours and both
 * visibilities instead of relying on earlier state.
 */
package tw.valnolix.bus.app;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import tw.valnolix.bus.R;

public class KmrtTimeAdapter extends SimpleAdapter {
    Context context;
    ArrayList<HashMap<String, String>> data;

    public KmrtTimeAdapter(Context context, ArrayList<HashMap<String, String>> stationList,
                           int resource, String[] from, int[] to) {
        super(context, stationList, resource, from, to);
        this.context = context;
        this.data = stationList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass binds map values into the row, with missing keys as empty text.
        View row = super.getView(position, convertView, parent);
        TextView leftPadding = (TextView) row.findViewById(R.id.leftPadding);
        TextView stationNumber = (TextView) row.findViewById(R.id.stationNumber);
        TextView upBound = (TextView) row.findViewById(R.id.upBound);
        TextView downBound = (TextView) row.findViewById(R.id.downBound);

        // The parent list must carry a tag, since it is compared here on every row.
        if (parent.getTag().equals(1)) {
            leftPadding.setBackgroundColor(Color.rgb(236, 20, 33));
            stationNumber.setBackgroundColor(Color.rgb(236, 20, 33));
        } else {
            leftPadding.setBackgroundColor(Color.rgb(255, 165, 0));
            stationNumber.setBackgroundColor(Color.rgb(255, 165, 0));
        }

        // Untapped stations have no arrival text, so these fields collapse; visibility is set both
        // ways because a recycled row may keep the previous state.
        if (!upBound.getText().equals(""))
            upBound.setVisibility(View.VISIBLE);
        else
            upBound.setVisibility(View.GONE);

        if (!downBound.getText().equals(""))
            downBound.setVisibility(View.VISIBLE);
        else
            downBound.setVisibility(View.GONE);

        return row;
    }
}
