/*
 * Sets a TextView's text color from the "theme" integer in the app's default shared preferences,
 * using the same mapping as the bottom bar check box. All four constructors call setColor after
 * the superclass has applied any XML attributes. The color set here therefore wins over a
 * textColor from a layout or style, and it is read only once per view.
 */
package tw.valnolix.bus.app.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.TextView;

import tw.valnolix.bus.R;

public class BottomBarText extends TextView {

    public BottomBarText(Context context) {
        super(context);

        setColor(context);
    }

    public BottomBarText(Context context, AttributeSet attrs) {
        super(context, attrs);

        setColor(context);
    }

    public BottomBarText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setColor(context);
    }

    @TargetApi(21)
    public BottomBarText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        setColor(context);
    }

    private void setColor(Context context) {
        // With no stored theme, the lookup returns -1, which the default branch handles.
        int theme = PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", -1);

        int textResourceId;
        // Theme 1 alone gives black text; themes 0 and 2 to 5, and every unlisted value, give
        // white.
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
        this.setTextColor(context.getResources().getColor(textResourceId));
    }
}
