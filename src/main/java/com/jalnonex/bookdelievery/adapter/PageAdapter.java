/*
 * Backs a tabbed pager with four order-list pages: new, running, completed and cancelled. Each
 * page is created through its fragment's companion factory with the stored OrderDetailsModel. The
 * page count comes from the constructor rather than from tabTitles. It must therefore stay at four
 * or below, because positions past 3 reach the null default in getItem and index past the end of
 * the title array.
 */
package com.jalnonex.bookdelievery.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalnonex.bookdelievery.fragment.CancelFragment;
import com.jalnonex.bookdelievery.fragment.CompleteFragment;
import com.jalnonex.bookdelievery.fragment.NewFragment;
import com.jalnonex.bookdelievery.fragment.RunningFragment;
import com.jalnonex.bookdelievery.model.OrderDetailsModel;

public class PageAdapter extends FragmentPagerAdapter {
    /**
     * Indexed directly by getPageTitle, so this order must match the case order in getItem.
     */
    private String[] tabTitles = {"New", "Running", "Completed","Cancel"};

    private OrderDetailsModel mSearchTerm;
    int tabCount;
    public PageAdapter(FragmentManager fm, int tabCount, OrderDetailsModel mSearchTerm) {
        super(fm);
        this.tabCount = tabCount;
        this.mSearchTerm = mSearchTerm;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // FragmentPagerAdapter calls getItem only when a page's fragment is not already in
                // the FragmentManager, so each page captures the search term that is current at
                // that moment.
                return NewFragment.Companion.newInstance(mSearchTerm);
            case 1:
                return RunningFragment.Companion.newInstance(mSearchTerm);
            case 2:
                return CompleteFragment.Companion.newInstance(mSearchTerm);
            case 3:
                return CancelFragment.Companion.newInstance(mSearchTerm);
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    /**
     * @param position The position of the title requested
     * @return A title for the requested page
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    /**
     * Only replaces the stored term. Fragments already created keep the term they were built with,
     * and only pages created later through getItem receive this one.
     */
    public void setTextQueryChanged(OrderDetailsModel searchTerm) {
        this.mSearchTerm = searchTerm;
    }
}
