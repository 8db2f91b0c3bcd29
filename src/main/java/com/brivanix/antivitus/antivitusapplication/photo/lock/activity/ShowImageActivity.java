/*
 * Shows a list of photo paths in a swipeable ViewPager. The viewer opens on the path given as
 * "entity" and keeps the toolbar title as position/total. Delete, after a confirmation dialog, and
 * unlock, with none, both call finishWithAction. That method returns the chosen action and the
 * path of the current page, then closes the screen.
 */
package com.brivanix.antivitus.antivitusapplication.photo.lock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.base.LockActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Full-screen viewer of the vault's photos ("entities"), opened on the tapped one ("entity").
 * Delete and unlock return RESULT_OK with "action" ("delete" or "unlock") and "data" (the shown
 * photo's path); HomeFragment carries them out.
 */
public class ShowImageActivity extends LockActivity {

    private ArrayList<String> mEntities;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A copy of its own: the vault's list changes while this screen is finishing.
        mEntities = new ArrayList<>();
        // With no "entities" extra, the list stays empty and both buttons do nothing.
        if (getIntent().hasExtra("entities")) {
            mEntities.addAll(getIntent().getStringArrayListExtra("entities"));
        }
        String entity = getIntent().getStringExtra("entity");

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new ImagePagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        // If the path is not found (-1) or is first (0), the pager stays on its first page.
        // Otherwise it jumps there without animation.
        int index = mEntities.indexOf(entity);
        if (index > 0) {
            mViewPager.setCurrentItem(index, false);
        }
        // Sets the title once for the opening page. After that, onPageSelected keeps it current.
        updateTitle();

        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEntities.isEmpty()) return;
                new AlertDialog.Builder(ShowImageActivity.this, R.style.DialogStyle)
                        .setTitle(R.string.imagelock_delete)
                        .setMessage(R.string.imagelock_delete_one_alert)
                        .setNegativeButton(R.string.applock_cancel, null)
                        .setPositiveButton(R.string.applock_done, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishWithAction("delete");
                            }
                        })
                        .show();
            }
        });
        findViewById(R.id.unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEntities.isEmpty()) return;
                finishWithAction("unlock");
            }
        });
    }

    private void finishWithAction(String action) {
        Intent data = new Intent();
        data.putExtra("action", action);
        // The path sent back is the page on screen when the button was pressed. Callers must not
        // call this with an empty list, which both click handlers check first.
        data.putExtra("data", mEntities.get(mViewPager.getCurrentItem()));
        setResult(RESULT_OK, data);
        finish();
    }

    private void updateTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // A title like "3/10" means the third of ten photos, since the pager's index starts at
            // 0.
            actionBar.setTitle((mViewPager.getCurrentItem() + 1) + "/" + mEntities.size());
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

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mEntities.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView, so the two are compared by identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new ImageView is made for each page. A photo that fails to load shows the lock
            // icon instead.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(ShowImageActivity.this).load(mEntities.get(position))
                    .error(R.drawable.lock_white)
                    .into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's view when the pager lets it go, so only the pages the pager keeps
            // stay in the container.
            container.removeView((View) object);
        }
    }
}
