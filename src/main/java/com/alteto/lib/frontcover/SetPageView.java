/*
 * Builds the carousel's page views and dot indicators from a Vector of FrontCoverData.
 * setPageDataView wraps the n real pages with copies, giving item 0, item n-1, item 0 through item
 * n-1, item 0, which is n + 3 pages, and setPageDot returns n + 3 dots whose first two and last
 * are hidden, so a pager position indexes both lists and position minus 2 indexes the data. Both
 * lists and addedCount live in fields, so each builder appends on every call instead of starting
 * fresh.
 */
package com.alteto.lib.frontcover;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alteto.lib.mall.util.ImageTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Vector;

public class SetPageView {
    protected ImageLoader       imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private ImageView           pageImage;
    private ArrayList           pageViews;
    private ArrayList           dotViews;
    public Vector          data;
    int orientation;
    /**
     * Pages built so far; addPageView checks it so the first two pages of a first build take the
     * image path.
     */
    int                         addedCount = 0;
    private DisplayMetrics      metrics;
    Context context;
    public SetPageView(Context context,Vector data) {
        this.context = context;
        this.data = data;
        metrics = context.getResources().getDisplayMetrics();
        pageViews = new ArrayList();
        dotViews = new ArrayList();
        // Images decode as RGB_565 and are cached in memory and on disk by Universal Image Loader.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisc(true).build();
    }
    
    private void addPageView(int position) {
        Log.d("FrontCoverView", "front addView pos=" + position);
        orientation = context.getResources().getConfiguration().orientation;
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        View imgFrame = new View(context);
        imgFrame.setLayoutParams(imgParams);
        RelativeLayout pageLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pageLayout.setLayoutParams(params);
        pageLayout.setId(13);
        TextView title_text = new TextView(context);
        RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        title_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        title_text.setText(((FrontCoverData)data.elementAt(position)).title);
        // An empty title stays GONE so it leaves no space on the page.
        if (title_text.getText()!=null && title_text.getText().length()>0) {
            title_text.setVisibility(View.VISIBLE);
        }
        else{
            title_text.setVisibility(View.GONE);
        }
        title_text.setPadding(0, 0, 0, 20);
        title_text.setTextColor(Color.WHITE);
        title_text.setBackground(ImageTool.getDrawable(context,"/text_frame.png"));
        title_text.setGravity(Gravity.CENTER_HORIZONTAL);
        // Replaces the top-aligned params built earlier, so the title sits at the bottom of the
        // page over the image.
        title_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        title_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        title_text.setLayoutParams(title_params);
        // Items with action 1 get only a background drawable, with no image or click listener; on
        // a first build positions 0 and 1 still take the image path because addedCount is then 0
        // or 1.
        if (((FrontCoverData)data.elementAt(position)).action ==1 && addedCount > 1) {
        	Log.w("FrontCoverView", "add ad");
            pageLayout.setBackground(ImageTool.getDrawable(context,"/tv"));
        }
        else {
            pageImage = new ImageView(context);
            pageImage.setBackground(ImageTool.getDrawable(context,"/tv"));
            pageImage.setScaleType(ScaleType.CENTER_CROP);
            // Gets the data position, so copies and their real page open the same item.
            pageImage.setOnClickListener(new PageClickListener(this, position));
            // Landscape fixes the image height to the screen height and centres it; in any
            // orientation other than landscape or portrait no layout params are set here.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                RelativeLayout.LayoutParams temp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, metrics.heightPixels);
                temp.addRule(RelativeLayout.CENTER_IN_PARENT);
                pageImage.setPadding(0, 0, 0, 0);
                pageImage.setLayoutParams(temp);
            }
            else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                pageImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            }
            // The loader sets the bitmap later, drawn over the background drawable set above.
            imageLoader.displayImage(((FrontCoverData)data.elementAt(position)).image_url, pageImage, options);
            pageLayout.addView(pageImage);
        } 

        pageLayout.addView(title_text);
        pageViews.add(pageLayout);
        addedCount++;
    }
    public ArrayList setPageDataView() {
        int i; 
        // For 3 items the calls go 0, 2, 0, then 1, then 2, 0, giving pages item 0, item 2, item
        // 0, item 1, item 2, item 0; with one item all four pages show item 0, and with none the
        // list stays empty.
        for (i = 0; i < data.size(); i++) {
            if (i == 0) {
                addPageView(0);
                addPageView(data.size() - 1);
            }
            addPageView(i);
            if (i == data.size() - 1) {
                addPageView(0);
            }
        }
        Log.w("frontcover", "--------------------------");
        return pageViews;
    }
    public ArrayList setPageDot() {
        
        // Two hidden dots stand for pager positions 0 and 1, so real dots start at index 2 like
        // the real pages.
        ImageView first = new ImageView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                                 RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                 RelativeLayout.LayoutParams.WRAP_CONTENT);
        first.setLayoutParams(params);
        first.setVisibility(View.GONE);
        dotViews.add(first);

        ImageView second = new ImageView(context);
        params = new RelativeLayout.LayoutParams(
                     RelativeLayout.LayoutParams.WRAP_CONTENT,
                     RelativeLayout.LayoutParams.WRAP_CONTENT);
        second.setLayoutParams(params);
        second.setVisibility(View.GONE);
        dotViews.add(second);

        for (int i = 0; i < data.size(); i++) {                                                        
            ImageView temp = new ImageView(context);
            params = new RelativeLayout.LayoutParams(
                         RelativeLayout.LayoutParams.WRAP_CONTENT,
                         RelativeLayout.LayoutParams.WRAP_CONTENT);
            temp.setLayoutParams(params);
            
            // The first item starts highlighted, matching logicalPage 2 in FrontCoverView.
            if (i == 0){                    
                temp.setImageDrawable(ImageTool.getDrawable(context, "/dot2.png"));
            } else {
                temp.setImageDrawable(ImageTool.getDrawable(context, "/dot1.png"));
            }
        // Horizontal padding is a quarter of the dot2 width on each side, e.g. 4 px for a 16 px
        // dot; onPageSelected later resets it to 3 px.
        temp.setPadding(ImageTool.getDrawable(context, "/dot2.png").getIntrinsicWidth() / 4, 0, ImageTool.getDrawable(context, "/dot2.png").getIntrinsicWidth() / 4, 0);
            
            dotViews.add(temp);
        }

        // Hidden dot for the trailing copy page at position n + 2.
        ImageView last = new ImageView(context);
        params = new RelativeLayout.LayoutParams(
                     RelativeLayout.LayoutParams.WRAP_CONTENT,
                     RelativeLayout.LayoutParams.WRAP_CONTENT);
        last.setLayoutParams(params);
        last.setVisibility(View.GONE);
        dotViews.add(last);
        
        return dotViews;
    }
}
