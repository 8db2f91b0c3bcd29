/*
 * Shows one album's photos in a grid and moves the selected ones into the photo vault folder.
 * onCreate takes the title, count and path list from the intent extras, falling back to
 * ImageGalleryActivity.PIC_PATH, and hands that list to a ChildAdapter that tracks the selection.
 * The lock button runs an AsyncTask that renames each selected file into the vault and deletes its
 * MediaStore row. The task then removes the moved paths from the list, builds a fresh adapter and
 * refreshes the "title (count)" header. mProgressDialog is shared between that task and onStop,
 * and either one may dismiss it.
 */
package com.brivanix.antivitus.antivitusapplication.photo.lock.activity;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.base.LockActivity;
import com.brivanix.antivitus.antivitusapplication.photo.lock.adapter.ChildAdapter;
import com.brivanix.antivitus.antivitusapplication.photo.lock.utils.PhotoVaultUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ListImageActivity extends LockActivity {


    private GridView mGridView;
    private ChildAdapter adapter;
    private static final String GA_CATEGORE = "图库";
    private String mTitle;
    /**
     * Number shown in the title. It starts at 0, can come from the "toolbar_count" extra, and is
     * recomputed from the adapter after a lock that moved at least one file.
     */
    private int mCount;
    /**
     * Without a "data" extra this is the same list object as ImageGalleryActivity.PIC_PATH, so the
     * removals after a lock also change that list.
     */
    private List<String> list;
    /**
     * Non-null only while a lock is running. onPostExecute and onStop both check it before
     * dismissing, and both set it back to null.
     */
    private ProgressDialog mProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_image);

        mTitle = getString(R.string.imagelock_title_activity_image_gallery);
        mCount = 0;

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        if (getIntent().hasExtra("toolbar_name")) {
            mTitle = getIntent().getStringExtra("toolbar_name");
        }

        if (getIntent().hasExtra("toolbar_count")) {
            mCount = getIntent().getIntExtra("toolbar_count", 0);
        }
        this.setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // Runs after setSupportActionBar, so getSupportActionBar returns the toolbar and the title
        // is set on it.
        setTitle();

        mGridView = ((GridView) findViewById(R.id.child_grid));

        if (getIntent().hasExtra("data"))
            list = getIntent().getStringArrayListExtra("data");
        else
            list = ImageGalleryActivity.PIC_PATH;


        adapter = new ChildAdapter(ListImageActivity.this, list, mGridView);
        mGridView.setAdapter(adapter);


        //Select all button: toggles between selecting and unselecting every item
        findViewById(R.id.select_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<Integer, Boolean> selectMap = adapter.getSelectMap();
                // Clears everything only when every position has an entry and all of them are
                // true. For example, with 4 items all selected the tap unselects them; with 4
                // items and 3 entries it selects all instead.
                if (adapter.getCount() == selectMap.size()) {
                    boolean allSelected = true;
                    for (HashMap.Entry<Integer, Boolean> entry : selectMap.entrySet()) {
                        if (!entry.getValue()) {
                            allSelected = false;
                            break;
                        }
                    }

                    if (allSelected) {
                        adapter.unselectAll();
                    } else {
                        adapter.selectAll();
                    }
                } else {
                    adapter.selectAll();
                }

                // selectAll and unselectAll only edit the map, so the grid must be redrawn for
                // getView to set the checkboxes again.
                adapter.notifyDataSetChanged();

            }
        });


        /**
         * Click the lock button to move the selected photos into the photo vault folder.
         */
        findViewById(R.id.lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are adapter positions taken at the moment of the tap. They index into a
                // copy of the list as it was then, which a finishing lock does not change.
                final List<Integer> selectItems = adapter.getSelectItems();
                if (!selectItems.isEmpty()) {
                    // The background loop reads this snapshot, so later changes to list cannot
                    // shift the positions it looks up.
                    final List<String> shown = new ArrayList<>(list);
                    new AsyncTask<Void, Void, List<String>>() {
                        @Override
                        protected void onPreExecute() {
                            Resources resources = getResources();
                            mProgressDialog = ProgressDialog.show(ListImageActivity.this, resources.getString(R.string.applock_progress_dlg_title), resources.getString(R.string.imagelock_progress_dlg_locking));
                        }

                        @Override
                        protected List<String> doInBackground(Void... params) {

                            List<String> res = new ArrayList<>();

                            for (Integer i : selectItems) {

                                // A position past the end of the snapshot has no path and is
                                // skipped.
                                if (i >= shown.size()) {
                                    continue;
                                }

                                String picPath = shown.get(i);

                                String dstName = PhotoVaultUtil.encryptFilePath(picPath);
                                if (ListImageActivity.this == null) {
                                    return Collections.EMPTY_LIST;
                                }
                                // Called for each file and passed the activity as context. The
                                // destination name comes from encryptFilePath of the source path.
                                File photoVaultFolder = PhotoVaultUtil.createPhotoVaultFolder(ListImageActivity.this);


                                File dstFile = new File(photoVaultFolder, dstName);
                                File srcFile = new File(picPath);
                                // File.renameTo returns false when the move fails, for example
                                // across filesystems. Such a file stays in place and is not
                                // reported as locked.
                                if (srcFile.exists() && srcFile.renameTo(dstFile)) {
                                    res.add(picPath);
                                    String[] selectionArgs = new String[]{picPath};
                                    // Deletes the MediaStore row whose DATA column equals the old
                                    // path, so the media index no longer lists the moved file.
                                    getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", selectionArgs);
                                }
                            }

                            if (!res.isEmpty()) {
                                return res;
                            }
                            return Collections.EMPTY_LIST;
                        }

                        @Override
                        protected void onPostExecute(List<String> lockedPaths) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                            // If nothing was moved, the result, the list and the title are left as
                            // they were.
                            if (!lockedPaths.isEmpty()) {
                                setResult(RESULT_OK);
                                for (String picPath : lockedPaths) {
                                    // Removes by value, so only the first matching path is removed
                                    // from the shared list.
                                    list.remove(picPath);
                                }
                                // A new adapter starts with an empty selection map. This drops
                                // selections that were keyed by positions of the list as it was
                                // before the removal.
                                adapter = new ChildAdapter(ListImageActivity.this, list, mGridView);
                                mGridView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                mCount = adapter.getCount();
                                setTitle();

                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        // Dismissing here keeps the dialog from outliving the visible activity. onPostExecute then
        // finds null and skips the dismiss.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onStop();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, but only the home (up) button does anything: it finishes
        // the activity.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    /**
     * Shows the title with the count in brackets; for example, a title of "Camera" and a count of
     * 12 gives "Camera (12)".
     */
    public void setTitle() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(mTitle + " (" + mCount + ")");
        }
    }
}
