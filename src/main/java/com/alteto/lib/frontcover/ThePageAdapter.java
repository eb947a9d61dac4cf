/*
 * Serves a fixed list of prebuilt page views to a ViewPager, using each view itself as its page
 * key.
 */
package com.alteto.lib.frontcover;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ThePageAdapter extends PagerAdapter {
    
    List    items;
    Context context;

    public ThePageAdapter(Context context, List items)
    {
        this.context = context;
        this.items   = items;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)items.get(position));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop and re-add every live page.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Copy pages are separate View objects, so a copy and its real page can both be attached
        // at once.
        container.addView((View)items.get(position), 0);
        
        return items.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
