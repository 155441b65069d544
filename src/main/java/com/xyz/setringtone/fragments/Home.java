/*
 * Shows four tabbed pages in a ViewPager, with a SmartTabLayout strip above it. onCreateView
 * inflates the layout. onViewCreated then finds the pager and the tab strip, attaches a
 * SectionsPagerAdapter built on the child fragment manager, and hands the pager to the strip,
 * which takes its tab titles from getPageTitle. The adapter creates each page fragment the first
 * time it is asked for and keeps it in a field, so later requests for the same position return
 * that same instance.
 */
package com.xyz.setringtone.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.xyz.setringtone.R;
import com.xyz.setringtone.home.Categories;
import com.xyz.setringtone.home.Latest;
import com.xyz.setringtone.home.Top;
import com.xyz.setringtone.home.Trending;

public class Home extends Fragment {

     /**
      * Assigned in onViewCreated and null before then.
      */
     ViewPager mViewPager;

    public Home() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.horizontal_tabs, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() returns the view that onCreateView returned, so these lookups only work after
        // that method has finished.
        mViewPager = (ViewPager) getView().findViewById(R.id.pager);
        SmartTabLayout viewPagerTab = (SmartTabLayout) getView().findViewById(R.id.tabs);
        // set adapter
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        /**
         * Set the view pager as the view pager adapter with the Smart tab layout
         */
        viewPagerTab.setViewPager(mViewPager);
        // With four pages and a limit of 3, the other three pages stay attached whichever one is
        // shown, so swiping between tabs never tears a page down.
        mViewPager.setOffscreenPageLimit(3);
    }

    /**
     * Maps positions 0 to 3 to cached page fragments and their titles. All three overrides must
     * agree on the count of four.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {


        /**
         * Each page field stays null until getItem first asks for its position.
         */
        Trending trending;
        Latest latest;
        Top top;
        Categories categories;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each case creates its fragment once and then returns the cached one. A position
            // outside 0 to 3 falls through to return null.
            switch (position) {
                case 0:
                    if (trending == null) {
                        trending = Trending.newInstance();
                    }
                    return trending;
                case 1:
                    if (latest == null) {
                        latest = Latest.newInstance();
                    }
                    return latest;
                case 2:
                    if (top == null) {
                        top = Top.newInstance();
                    }
                    return top;
                case 3:
                    if (categories == null) {
                        categories = Categories.newInstance();
                    }
                    return categories;
            }
            return null;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same position order as getItem: 0 Trending, 1 Latest, 2 Top, 3
            // Categories.
            switch (position) {
                case 0:
                    return "Trending";
                case 1:
                    return "Latest";
                case 2:
                    return "Top";
                case 3:
                    return "Categories";
            }
            return null;
        }

    }

}
