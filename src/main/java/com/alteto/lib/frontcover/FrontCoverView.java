/*
 * Carousel widget: a ViewPager of prebuilt pages with a row of dot indicators laid over it in a
 * fixed-size FrameLayout. SetPageView builds the pages and dots from the item data, ThePageAdapter
 * serves the pages, and FrontCoverPageListener keeps the loop and dots in step through the
 * package-visible fields. A FrontCoverTimmer assigned from outside is started by start and reset
 * on each page change.
 */
package com.alteto.lib.frontcover;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alteto.lib.mall.util.ImageTool;

import java.util.ArrayList;
import java.util.Vector;

public class FrontCoverView extends FrameLayout
{
    public final int                FCVIEWSECAND = 3000;
    public ViewPager                viewPager;
    private LinearLayout            dotLayout;
    private ArrayList               pageViews;
    ArrayList                       dotViews;
    ThePageAdapter                  adapter;
    SetPageView pageSetter;
    
    private int width, height, orientation;
    public FrontCoverTimmer frontCoverTimmer;
    private boolean pendingScroll;
    /**
     * Pager position of the highlighted real page; 2 is the first item, and logicalPage - 2 is its
     * data index.
     */
    int logicalPage = 2;
    Context context;
    
    public FrontCoverView(Context context, Vector data, float width, float height)
    {
        super(context);
        this.context = context;
        this.width  = (int)width;
        this.height = (int)height;
        pageSetter  = new SetPageView(context,data);
        pageViews   = pageSetter.setPageDataView();
        dotViews    = pageSetter.setPageDot();
        orientation = context.getResources().getConfiguration().orientation;
        this.setPadding(1, 1, 1, 1);
        viewPager   = new ViewPager(context);
        viewPager.setOnPageChangeListener(pageChangeListener);

        dotLayout   = new LinearLayout(context);
        bindPagerAndDots();
        init();
    }
    
    private void bindPagerAndDots() {
        adapter = new ThePageAdapter(context, pageViews);
        viewPager.setAdapter(adapter);
        Drawable dot1 = ImageTool.getDrawable(context, "/dot1.png");
        // Top padding pushes the dots near the bottom edge: height 400 with a 20 px dot gives 400
        // - 30 = 370.
        int  h   = height - dot1.getIntrinsicHeight() * 3/2;
        dotLayout.setPadding(0, h, 0, 0);
        for(ImageView view : (ArrayList<ImageView>)dotViews)
        {
            dotLayout.addView(view);
        }
    }
    /**
     * Returns the raw pager position, which counts the leading copy pages, so the first item reads
     * as 2.
     */
    public int getIndex(){
    	return viewPager.getCurrentItem();
    }
    public int getItemStaySec() {
        // The data index is logicalPage - 2. Empty data returns 10; otherwise the item's
        // viewMilliSec is returned in seconds.
        return pageSetter.data.size() == 0 ? 10 : ((FrontCoverData)pageSetter.data.get(logicalPage - 2)).viewMilliSec / 1000;
    }
    public void init(){
        FrameLayout.LayoutParams params = new LayoutParams(width,height);
        this.setLayoutParams(params);
        viewPager.setLayoutParams(params);
        dotLayout.setLayoutParams(params);
        dotLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Added after the pager so the dot row draws on top of it.
        this.addView(viewPager);
        this.addView(dotLayout);
    }
    public void next() {
        // count - 2 is the last real page; from there it scrolls back to position 2, the first
        // item, rather than onto the trailing copy.
        if (viewPager.getCurrentItem() == adapter.getCount()-2) {
            viewPager.setCurrentItem(2, true);
        } else  {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }
    }
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
    public void setIndex(int index){
    	viewPager.setCurrentItem(index);
    }
    public void start() {
        // Does nothing unless frontCoverTimmer was assigned from outside.
        if (frontCoverTimmer != null)
            frontCoverTimmer.start();
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor registers it.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new FrontCoverPageListener(this);
}
