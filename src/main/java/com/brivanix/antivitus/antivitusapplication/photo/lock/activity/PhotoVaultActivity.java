/*
 * Hosts two tabs in a ViewPager: the vault fragment and the recent fragment. The fragments ask
 * each other to reload through the public mHandler. The pager adapter records the fragment
 * instances it hands out, so the handler can call update on whichever one still has a view.
 * Starting the activity with the "from" extra equal to FROM_NEW_PHOTO opens the recent tab instead
 * of the vault tab.
 */
package com.brivanix.antivitus.antivitusapplication.photo.lock.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.base.LockActivity;
import com.brivanix.antivitus.antivitusapplication.photo.lock.fragment.HomeFragment;
import com.brivanix.antivitus.antivitusapplication.photo.lock.fragment.RecentFragment;

/**
 * The photo vault: the vault's photos (HomeFragment) and the gallery's recent photos to lock
 * (RecentFragment) as two tabs. Opened on the recent tab when started for a new photo.
 */
public class PhotoVaultActivity extends LockActivity {

    /**
     * Value of the "from" intent extra that makes the activity open on the recent tab.
     */
    public static final String FROM_NEW_PHOTO = "from_new_photo";
    /** Sent by RecentFragment after locking: the vault tab reloads. */
    public static final int MSG_UPDATE_VAULT = 1;
    /** Sent by HomeFragment after an unlock or an add: the recent tab reloads. */
    public static final int MSG_UPDATE_RECENT = 2;

    /**
     * Page positions. The adapter's getItem, instantiateItem and getPageTitle all depend on this
     * order.
     */
    private static final int TAB_VAULT = 0;
    private static final int TAB_RECENT = 1;

    private ViewPager mViewPager;
    private HomeFragment mHomeFragment;
    private RecentFragment mRecentFragment;

    /**
     * Messages are handled on the main thread. A message whose target fragment is missing or has
     * no view is dropped, not queued.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UPDATE_VAULT) {
                if (mHomeFragment != null && mHomeFragment.getView() != null) {
                    mHomeFragment.update();
                }
            } else if (msg.what == MSG_UPDATE_RECENT) {
                if (mRecentFragment != null && mRecentFragment.getView() != null) {
                    mRecentFragment.update();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_vault);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.imagelock_title_photo_vault);
        }

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new VaultPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        // Without the extra, the pager stays on its first page, the vault tab.
        if (FROM_NEW_PHOTO.equals(getIntent().getStringExtra("from"))) {
            mViewPager.setCurrentItem(TAB_RECENT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Drops pending update messages so that none reach the fragments after the activity is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private class VaultPagerAdapter extends FragmentPagerAdapter {

        VaultPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the fragment manager has no fragment for the page yet. The vault
            // fragment gets the argument "flag" set to 0.
            if (position == TAB_VAULT) {
                HomeFragment fragment = new HomeFragment();
                Bundle args = new Bundle();
                args.putInt("flag", 0);
                fragment.setArguments(args);
                return fragment;
            }
            return new RecentFragment();
        }

        /**
         * Keeps the fragments the pager shows, also those the fragment manager restored, so the
         * handler reaches them.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass either returns a fragment it already holds or calls getItem. Both
            // cases are captured here.
            Object fragment = super.instantiateItem(container, position);
            if (position == TAB_VAULT) {
                mHomeFragment = (HomeFragment) fragment;
            } else {
                mRecentFragment = (RecentFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == TAB_VAULT ? R.string.imagelock_tab_vault : R.string.imagelock_tab_recent);
        }
    }
}
