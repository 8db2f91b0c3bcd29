/*
 * Lists the gallery's photo folders with a thumbnail and a photo count. onCreate calls
 * loadFolders, which fetches photo paths on a background thread. The paths are then grouped by
 * parent directory into two parallel lists: names and paths, indexed by list position. Tapping a
 * folder sends its name, count and paths to ListImageActivity for a result. A RESULT_OK result is
 * passed on to this screen's own caller, and the folders are loaded again.
 */
package com.brivanix.antivitus.antivitusapplication.photo.lock.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.base.LockActivity;
import com.brivanix.antivitus.antivitusapplication.photo.lock.utils.PhotoVaultUtil;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The gallery's photo folders with their counts. A tapped folder opens ListImageActivity, where
 * its photos can be locked; the result tells the vault to reload.
 */
public class ImageGalleryActivity extends LockActivity {

    /** Every photo of the gallery, newest first; ListImageActivity's list when it gets none. */
    public static ArrayList<String> PIC_PATH = new ArrayList<>();

    /**
     * Request code used for ListImageActivity, checked in onActivityResult.
     */
    private static final int LIST_IMAGE_REQUEST = 1;

    private ListView mListView;
    private TextView mEmptyView;
    /**
     * Folder display names. Index i matches index i of mFolderImages.
     */
    private final List<String> mFolderNames = new ArrayList<>();
    /**
     * Photo paths per folder, in the order of the gallery list.
     */
    private final List<ArrayList<String>> mFolderImages = new ArrayList<>();
    private FolderAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.imagelock_title_activity_image_gallery);
        }
        mListView = (ListView) findViewById(R.id.folder_list);
        mEmptyView = (TextView) findViewById(R.id.empty);
        mAdapter = new FolderAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ImageGalleryActivity.this, ListImageActivity.class);
                // The folder's name, count and paths go to ListImageActivity under "toolbar_name",
                // "toolbar_count" and "data".
                intent.putExtra("toolbar_name", mFolderNames.get(position));
                intent.putExtra("toolbar_count", mFolderImages.get(position).size());
                intent.putStringArrayListExtra("data", mFolderImages.get(position));
                startActivityForResult(intent, LIST_IMAGE_REQUEST);
            }
        });
        loadFolders();
    }

    private void loadFolders() {
        // Runs on the thread pool rather than the default serial executor, so this load does not
        // wait behind other AsyncTasks.
        new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                // Runs off the main thread. The result is delivered to onPostExecute on the main
                // thread.
                return PhotoVaultUtil.getGalleryFiles(ImageGalleryActivity.this);
            }

            @Override
            protected void onPostExecute(ArrayList<String> files) {
                // Replaces the shared static list with the freshly loaded one.
                PIC_PATH = files;
                // Folders in the order of their newest photo.
                Map<String, ArrayList<String>> folders = new LinkedHashMap<>();
                // A LinkedHashMap keeps folders in the order their first path appears. For
                // example, the paths /a/1, /b/2, /a/3 give folder a with [1, 3], then folder b
                // with [2].
                for (String path : files) {
                    String folder = new File(path).getParent();
                    ArrayList<String> images = folders.get(folder);
                    if (images == null) {
                        images = new ArrayList<>();
                        folders.put(folder, images);
                    }
                    images.add(path);
                }
                // Both lists are rebuilt together so that their indices stay aligned for the
                // adapter and the click handler.
                mFolderNames.clear();
                mFolderImages.clear();
                for (Map.Entry<String, ArrayList<String>> entry : folders.entrySet()) {
                    // Only the last path segment of the directory is shown as the folder's name.
                    mFolderNames.add(new File(entry.getKey()).getName());
                    mFolderImages.add(entry.getValue());
                }
                mAdapter.notifyDataSetChanged();
                // The empty text shows when no paths came back, which is the same case as having
                // no folders.
                mEmptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LIST_IMAGE_REQUEST && resultCode == RESULT_OK) {
            // Photos were locked: the vault reloads when this screen returns.
            setResult(RESULT_OK);
            loadFolders();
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

    private class FolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFolderNames.size();
        }

        @Override
        public Object getItem(int position) {
            return mFolderImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given, and inflates a new one only otherwise.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_image_folder, parent, false);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.folder_image);
            TextView nameView = (TextView) convertView.findViewById(R.id.folder_name);
            TextView countView = (TextView) convertView.findViewById(R.id.folder_count);
            List<String> images = mFolderImages.get(position);
            nameView.setText(mFolderNames.get(position));
            countView.setText(String.valueOf(images.size()));
            // Each folder list holds at least one path, because a list is created only when a path
            // is added to it. The first path, the folder's newest photo, serves as the thumbnail.
            Glide.with(ImageGalleryActivity.this).load(images.get(0))
                    .placeholder(R.drawable.lock_white)
                    .error(R.drawable.lock_white)
                    .centerCrop()
                    .into(imageView);
            return convertView;
        }
    }
}
