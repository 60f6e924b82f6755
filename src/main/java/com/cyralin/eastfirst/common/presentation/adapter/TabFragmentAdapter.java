/*
 * Supplies a fixed list of fragments to a tabbed ViewPager, matching page titles to fragments by
 * index. getCount treats a null fragment list as zero pages. getPageTitle needs the titles list,
 * which only the protected constructor sets.
 */
package com.cyralin.eastfirst.common.presentation.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabFragmentAdapter extends FragmentPagerAdapter{
    private List<String> titles;
    private List<Fragment> fragments;

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        int count;
        if (fragments == null){
            count = 0;
        }else {
            count = fragments.size();
        }
        return count;
    }

    /**
     * For subclasses that also provide titles. The titles list needs an entry for every fragment
     * index that will be shown.
     */
    protected TabFragmentAdapter(android.support.v4.app.FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    public TabFragmentAdapter(android.support.v4.app.FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }
}
