/*
 * Keeps the looping carousel in step: pages at positions 0, 1 and the last are copies, so once the
 * pager rests on one it jumps silently to the matching real page. On each selection it moves the
 * highlighted dot to the real page's index in the shared dot list and restarts the view's timer
 * with that item's stay time. It reads and writes state held in the owning FrontCoverView.
 */
package com.alteto.lib.frontcover;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.alteto.lib.mall.ReLog;
import com.alteto.lib.mall.util.ImageTool;

import java.util.ArrayList;

final class FrontCoverPageListener implements ViewPager.OnPageChangeListener {
    
    private boolean        scrolled;
    final FrontCoverView    frontCover;

    FrontCoverPageListener(FrontCoverView view)
    {
        frontCover = view;
        scrolled   = false;
    }
    
    public final void onPageScrollStateChanged(int state) {
        switch(state) {
        case ViewPager.SCROLL_STATE_IDLE:
            if (scrolled) {
                scrolled  = false;
            }
            break;
        case ViewPager.SCROLL_STATE_DRAGGING:
            break;
        case ViewPager.SCROLL_STATE_SETTLING:
            break;
        default:
            break;
        }
    }
    
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrolled = true;
        // Both values are zero only when the pager rests exactly on a page; jumping without
        // animation hides the swap, and for 3 items (6 pages) position 1 goes to 4 and position 5
        // goes to 2.
        if (positionOffset + positionOffsetPixels == 0.0f) {
            if (frontCover.viewPager.getCurrentItem() == 0) {
                frontCover.viewPager.setCurrentItem(2, false);
            }else if(frontCover.viewPager.getCurrentItem() ==  1){ 
                frontCover.viewPager.setCurrentItem(frontCover.adapter.getCount()-2, false);
            }else if(frontCover.viewPager.getCurrentItem() == frontCover.adapter.getCount()-1){ 
                frontCover.viewPager.setCurrentItem(2, false);
            }
        }
    }

    public final void onPageSelected(int position) {
        ReLog.d("FrontCoverView", "FrontCoverView onPageSelected pos :" + position);
        ReLog.d("FrontCoverView", "FrontCoverView getCount :" + frontCover.adapter.getCount());
        ImageView iv;
        for(ImageView view : (ArrayList<ImageView>)frontCover.dotViews) {
            iv   = view;
            iv.setImageDrawable(ImageTool.getDrawable(frontCover.context,"/dot1.png"));
            iv.setPadding(3, 0, 3, 0);
        }
        // Same copy-to-real mapping as in onPageScrolled, so for any non-empty data the dot index
        // and the data index logicalPage - 2 name a real page.
        frontCover.logicalPage  = position;
        if (frontCover.logicalPage   == 0)
            frontCover.logicalPage   = 2;
        else if (frontCover.logicalPage  == 1) {
            frontCover.logicalPage  = frontCover.adapter.getCount()-2;
        } else if (frontCover.logicalPage  == frontCover.adapter.getCount() - 1) {
            frontCover.logicalPage  = 2;
        }
        ((ImageView)(frontCover.dotViews.get(frontCover.logicalPage ))).setImageDrawable(ImageTool.getDrawable(frontCover.context,"/dot2.png"));
        // Restarts the countdown for the newly shown item; an item under 1000 ms yields 0 seconds,
        // which leaves the timer paused.
        if (frontCover.frontCoverTimmer != null) {
            frontCover.frontCoverTimmer.resetAlertTime(((FrontCoverData)frontCover.pageSetter.data.get(frontCover.logicalPage   - 2)).viewMilliSec/1000);
        }
    }

}
