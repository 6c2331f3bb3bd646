/*
 * Supplies ViewPager pages from two parallel lists given at construction. getItem and getPageTitle
 * look up the same index, and getCount follows the fragments list, so titles needs at least as
 * many entries. The lists are kept by reference.
 */
package com.midedor.fake.call.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of a ViewPager: fragments and titles are parallel lists.
 */
public class FragmentAdapter extends FragmentPagerAdapter {
    private ArrayList fragments;
    private ArrayList titles;

    public FragmentAdapter(FragmentManager fm, ArrayList fragments, ArrayList titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (CharSequence) titles.get(position);
    }
}
