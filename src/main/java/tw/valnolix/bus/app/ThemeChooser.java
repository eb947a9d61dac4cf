/*
 * Lets the user pick a theme from a dialog list. The tapped row's position is saved as the "theme"
 * preference, then the host activity is restarted by starting a new copy of its class and
 * finishing itself. The inner adapter paints each row's background by position.
 */
package tw.valnolix.bus.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import tw.valnolix.bus.R;

public class ThemeChooser extends Dialog{

    ActionBarActivity context;

    public ThemeChooser(Context context) {
        super(context);
        // The host must be an ActionBarActivity; the click handler needs its class and finish() to
        // restart it.
        this.context = (ActionBarActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_theme_chooser);
        setTitle("請選擇主題配色");

        ListView listThemes = (ListView) findViewById(R.id.listThemes);

        // The order of this array sets which position, and therefore which saved value, each theme
        // name gets.
        String[] themes =  context.getResources().getStringArray(R.array.ThemesZh);
        ArrayAdapter<Object> adapter = new ThemeChooserAdapter(context, android.R.layout.simple_list_item_1, themes);
        listThemes.setAdapter(adapter);
        listThemes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = settings.edit();
                // The position is stored as an int, not the theme name, so reordering the array
                // changes what saved values mean.
                editor.putInt("theme", position);

                // commit writes synchronously, so the value is saved before the restart below.
                editor.commit();

                dismiss();

                //Restart the current activity to apply the theme
                Intent i = new Intent(context, context.getClass());
                // Launches a fresh instance of the host's own class, then finishing the current
                // one leaves only the restarted copy.
                context.startActivity(i);
                context.finish();
            }
        });

    }

    private class ThemeChooserAdapter extends ArrayAdapter<Object>
    {
        Context context; 
        
        public ThemeChooserAdapter(Context context, int textViewResourceId, Object[] objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
 
            // Reuses ArrayAdapter's text row, which already shows the theme name. The cast holds
            // because simple_list_item_1 is a single TextView.
            TextView row = (TextView) super.getView(position, convertView, parent);

            int color = R.color.purple;

            // Positions 0 to 5 get red, orange, green, cyan, blue and purple, in that order.
            switch (position){
                case 0:
                    color = context.getResources().getColor(R.color.red);
                    break;
                case 1:
                    color = context.getResources().getColor(R.color.orange);
                    break;
                case 2:
                    color = context.getResources().getColor(R.color.green);
                    break;
                case 3:
                    color = context.getResources().getColor(R.color.cyan);
                    break;
                case 4:
                    color = context.getResources().getColor(R.color.blue);
                    break;
                case 5:
                    color = context.getResources().getColor(R.color.purple);
                    break;
            }

            row.setBackgroundColor(color);

            return row;

        }
    }
}
