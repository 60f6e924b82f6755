/*
 * Serves pre-built BasePager pages to a ViewPager, adding each pager's existing rootView on demand
 * and removing it on destroy, with the root view itself as the page key. The public pagers field
 * must be assigned before the adapter is attached, since getCount reads it directly.
 */
package com.cyralin.eastfirst.common.presentation.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cyralin.eastfirst.common.view.widget.BasePager;

import java.util.List;

public class MainPagerAdapter extends PagerAdapter {
    public List<BasePager> pagers;
    @Override
    public int getCount() {
        return pagers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BasePager pager = pagers.get(position);
        // The root view is reused rather than inflated, so the same view object returns each time
        // its page is instantiated. It must have no parent when added.
        View rootView = pager.rootView;
        container.addView(rootView);
        return rootView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
}
