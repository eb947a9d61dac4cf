/*
 * Sets a CheckBox's text color from the "theme" integer stored in the app's default shared
 * preferences. Each of the four constructors lets the superclass finish and then calls setColor.
 * The color is therefore fixed once, when the view is built, and a later change to the preference
 * does not recolor an existing view.
 */
package tw.valnolix.bus.app.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.CheckBox;

import tw.valnolix.bus.R;

public class BottomBarCheckBox extends CheckBox {

    public BottomBarCheckBox(Context context) {
        super(context);

        setColor(context);
    }

    public BottomBarCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        setColor(context);
    }

    public BottomBarCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setColor(context);
    }
    @TargetApi(21)
    public BottomBarCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        setColor(context);
    }


    private void setColor(Context context) {
        // An unset preference yields -1, which falls to the default branch and gives white text.
        int theme = PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", -1);

        int textResourceId;
        // Only theme 1 maps to black text; every other value, such as 3 or 7, maps to white.
        switch(theme) {
            case 0:
                textResourceId = R.color.white_text;
                break;
            case 1:
                textResourceId = R.color.black_text;
                break;
            case 2:
                textResourceId = R.color.white_text;
                break;
            case 3:
                textResourceId = R.color.white_text;
                break;
            case 4:
                textResourceId = R.color.white_text;
                break;
            case 5:
                textResourceId = R.color.white_text;
                break;
            default:
                textResourceId = R.color.white_text;
                break;
        }
        // This runs after the superclass constructor, so it overrides any text color applied from
        // XML attributes or a style.
        this.setTextColor(context.getResources().getColor(textResourceId));
    }
}
