package com.ralmedex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralmedex.R;

/**
 * Home page: a pager of the current city's AQI (page 0) and its history (page 1). The pager tells
 * each page through setUserVisibleHint when it becomes the shown one.
 */
public class HomeFragment extends Fragment {
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        viewPager = view.findViewById(R.id.home_pager);
        // The pages are child fragments, so they go with this fragment when the drawer swaps it.
        viewPager.setAdapter(new HomePagerAdapter(getChildFragmentManager()));
        return view;
    }

    private static class HomePagerAdapter extends FragmentPagerAdapter {

        HomePagerAdapter(FragmentManager fragmentManager) {
            // This constructor keeps the setUserVisibleHint calls the pages are written for.
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? new AQFragment() : new HistoryFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
