package com.brivanix.antivitus.antivitusapplication.call.blacker.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivanix.antivitus.antivitusapplication.R;

/**
 * The two tabs of the call blocker: the blocked numbers (PrimaryFragment) and the history of
 * blocked calls (SocialFragment). CallMainActivity puts a fresh one in place whenever the lists
 * may have changed.
 */
public class TabFragment extends Fragment {

    public static final int TAB_COUNT = 2;

    TabLayout tabLayout;
    ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.tab_layout_call, container, false);
        tabLayout = (TabLayout) rootview.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootview.findViewById(R.id.viewpager);
        // Child fragments go with this fragment when CallMainActivity replaces it.
        viewPager.setAdapter(new TabAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        return rootview;
    }

    class TabAdapter extends FragmentPagerAdapter {

        TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new PrimaryFragment();
            }
            return new SocialFragment();
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.callblacker_tab_blocked : R.string.callblacker_tab_history);
        }
    }
}
