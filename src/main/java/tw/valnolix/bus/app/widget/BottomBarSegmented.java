/*
 * Colors a SegmentedGroup bar to match the "theme" integer stored in the app's default shared
 * preferences. Every constructor calls the superclass with only the context and attrs, then calls
 * setColor. The color is therefore applied once, when the view is created.
 */
package tw.valnolix.bus.app.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import info.hoang8f.android.segmented.SegmentedGroup;

import tw.valnolix.bus.R;

public class BottomBarSegmented extends SegmentedGroup {

    public BottomBarSegmented(Context context) {
        super(context);

        setColor(context);
    }

    public BottomBarSegmented(Context context, AttributeSet attrs) {
        super(context, attrs);

        setColor(context);
    }

    /**
     * defStyle is not passed on, so this builds the group the same way as the two-argument
     * constructor.
     */
    @TargetApi(11)
    public BottomBarSegmented(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        setColor(context);
    }

    @TargetApi(21)
    public BottomBarSegmented(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // defStyleAttr and defStyleRes are dropped here as well, so the result matches the
        // two-argument constructor.
        super(context, attrs);

        setColor(context);
    }

    private void setColor(Context context) {
        // -1 stands for an unset preference and reaches the default branch.
        int theme = PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", -1);

        int colorResourceId;
        // Themes 0 to 5 pick red, orange, green, cyan, blue and purple. Any other value, including
        // -1, picks blue, the same as theme 4.
        switch(theme) {
            case 0:
                colorResourceId = R.color.red_color2;
                break;
            case 1:
                colorResourceId = R.color.orange_color2;
                break;
            case 2:
                colorResourceId = R.color.green_color2;
                break;
            case 3:
                colorResourceId = R.color.cyan_color2;
                break;
            case 4:
                colorResourceId = R.color.blue_color2;
                break;
            case 5:
                colorResourceId = R.color.purple_color2;
                break;
            default:
                colorResourceId = R.color.blue_color2;
                break;
        }
        // White and the theme color are both passed to the library call, so only the second color
        // changes with the theme.
        this.setTintColor(Color.WHITE, context.getResources().getColor(colorResourceId));
    }
}
