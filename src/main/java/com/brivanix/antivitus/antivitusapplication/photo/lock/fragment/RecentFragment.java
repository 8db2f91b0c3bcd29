/*
 * Shows the recent files reported by PhotoVaultUtil.getRecentFiles in a two-column grid and lets
 * the user select and lock them. onActivityCreated builds the RecyclerView and RecentAdapter,
 * starts a LoadingTask on a two-thread pool, then wires the select-all and lock buttons. Loading
 * and locking both run off the main thread and report back on it. Loading hands the list to the
 * adapter. Locking passes the chosen paths to PhotoVaultUtil.lockFiles, drops the locked ones from
 * the adapter and messages PhotoVaultActivity. Both flows and onStop share mProgressDialog, which
 * is dismissed and cleared by whichever of them finishes first.
 */
package com.brivanix.antivitus.antivitusapplication.photo.lock.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.photo.lock.activity.PhotoVaultActivity;
import com.brivanix.antivitus.antivitusapplication.photo.lock.adapter.RecentAdapter;
import com.brivanix.antivitus.antivitusapplication.photo.lock.utils.PhotoVaultUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecentFragment extends Fragment {
    /**
     * Runs LoadingTask instances only. It is shut down in onDestroy, after which initData and
     * update can no longer start a load because the pool rejects new tasks.
     */
    private ExecutorService mExecutorService = Executors.newFixedThreadPool(2);
    private RecyclerView mRecyclerView;

    private Activity mActivity;
    /**
     * Shared by the locking task, every LoadingTask and onStop; it is set when a dialog is shown
     * and set to null by whichever path dismisses it.
     */
    private ProgressDialog mProgressDialog;

    private RecentAdapter mAdapter;
    private GridLayoutManager mGridLayoutManager;
    private List<String> list;
    private View mView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recent, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        // Order matters: initView creates mAdapter, which the loading task and both click listeners
        // dereference.
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        mView.findViewById(R.id.select_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<Integer, Boolean> selectMap = mAdapter.getSelectMap();
                // Toggles the selection: when every item has an entry in the select map and all
                // entries are true, everything is unselected; otherwise everything is selected.
                // With 4 items and 3 map entries, or 4 entries with one false, the tap selects
                // all; with 4 entries all true it clears them.
                if (mAdapter.getItemCount() == selectMap.size()) {
                    boolean allSelect = true;
                    for (Map.Entry<Integer, Boolean> entry : selectMap.entrySet()) {
                        if (!entry.getValue()) {
                            allSelect = false;
                            break;
                        }
                    }
                    if (allSelect) {
                        mAdapter.unselectAll();
                    } else {
                        mAdapter.selectAll();
                    }
                } else {
                    mAdapter.selectAll();
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        mView.findViewById(R.id.lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Integer> selectItems = mAdapter.getSelectItems();
                // A tap with nothing selected does nothing, so no dialog appears.
                if (selectItems.isEmpty()) return;
                new AsyncTask<Void, Void, List<String>>() {
                    @Override
                    protected void onPreExecute() {
                        // Runs on the main thread before the background work; the dialog it shows
                        // is dismissed in onPostExecute or by onStop.
                        Resources resources = getResources();
                        mProgressDialog = ProgressDialog.show(RecentFragment.this.getActivity(),
                                resources.getString(R.string.applock_progress_dlg_title),
                                resources.getString(R.string.imagelock_progress_dlg_locking));
                    }

                    @Override
                    protected List<String> doInBackground(Void... voids) {
                        // Reads the selection again on the worker thread and skips indices past
                        // the end of the adapter's list: with 3 paths and selection {0, 4}, only
                        // the path at 0 is locked.
                        List<Integer> selectItems = mAdapter.getSelectItems();
                        if (selectItems.isEmpty()) return Collections.emptyList();
                        List<String> paths = new ArrayList<>();
                        for (Integer index : selectItems) {
                            if (index < mAdapter.getList().size()) {
                                paths.add(mAdapter.getList().get(index));
                            }
                        }
                        // Only the paths lockFiles returns are removed from the adapter's list, in
                        // onPostExecute on the main thread; the others stay listed.
                        return PhotoVaultUtil.lockFiles(mActivity, paths);
                    }

                    @Override
                    protected void onPostExecute(List<String> list) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }

                        // Clearing the selection after removal leaves no indices that referred to
                        // positions from before the list shrank.
                        mAdapter.removeDataRange(list);
                        mAdapter.unselectAll();
                        mAdapter.notifyDataSetChanged();

                        // A host other than PhotoVaultActivity fails the cast; that exception,
                        // like any other here, is only printed and the vault refresh is skipped.
                        try {
                            if (((PhotoVaultActivity) RecentFragment.this.getActivity()).mHandler != null) {
                                ((PhotoVaultActivity) RecentFragment.this.getActivity())
                                        .mHandler.sendEmptyMessage(PhotoVaultActivity.MSG_UPDATE_VAULT);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    private void initData() {
        new LoadingTask(this).executeOnExecutor(mExecutorService);
    }

    private void initView() {
        // The adapter starts empty; rows appear once LoadingTask's onPostExecute calls setDatas.
        list = Collections.emptyList();
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.child_grid);
        mGridLayoutManager = new GridLayoutManager(mActivity, 2);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mAdapter = new RecentAdapter(this, list);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Keeps a progress dialog from staying up after the fragment stops; a task finishing later
        // then sees null and skips its own dismiss.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mExecutorService.shutdown();
    }

    /**
     * Reloads the recent list and shows the loading dialog again; it must be called before
     * onDestroy, since the pool is shut down there.
     */
    public void update() {
        new LoadingTask(this).executeOnExecutor(mExecutorService);
    }

    public static class LoadingTask extends AbstractTask {
        public LoadingTask(RecentFragment fragment) {
            super(fragment);
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            // A detached fragment has no context, so null is returned and onPostExecute only
            // dismisses the dialog, leaving the grid unchanged.
            if (mFragment.getContext() == null || mFragment.getContext().getApplicationContext() == null) {
                return null;
            }
            return PhotoVaultUtil.getRecentFiles(mFragment.getContext().getApplicationContext());
        }

        /**
         * Overrides AbstractTask.onPostExecute without calling it, so it repeats the dismiss
         * before replacing the adapter's data.
         */
        @Override
        protected void onPostExecute(List<String> list) {
            if (mFragment != null && mFragment.mProgressDialog != null) {
                ProgressDialog dialog = mFragment.mProgressDialog;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    mFragment.mProgressDialog = null;
                }
            }
            if (list != null) {
                mFragment.mAdapter.setDatas(list);
                mFragment.mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Holds the fragment and shows the loading dialog before work starts; subclasses supply
     * doInBackground.
     */
    public abstract static class AbstractTask extends AsyncTask<Void, Void, List<String>> {
        protected RecentFragment mFragment;

        public AbstractTask(RecentFragment fragment) {
            mFragment = fragment;
        }

        @Override
        protected void onPreExecute() {
            // getResources throws IllegalStateException when the fragment is not attached; the
            // exception is printed, no dialog is shown, and mProgressDialog is left as it was.
            try {
                Resources resources = mFragment.getResources();
                mFragment.mProgressDialog = ProgressDialog.show(mFragment.mActivity,
                        resources.getString(R.string.applock_progress_dlg_title),
                        resources.getString(R.string.imagelock_progress_dlg_loading));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(List<String> list) {
            // Default completion: dismisses and clears the shared dialog. LoadingTask replaces
            // this method.
            ProgressDialog dialog = mFragment.mProgressDialog;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                mFragment.mProgressDialog = null;
            }
        }
    }
}
