/*
 * Lists the encrypted vault files in a three-column grid and runs load, delete and unlock jobs on
 * them in the background. onActivityCreated builds the adapter, starts a LoadingTask and wires the
 * buttons. The edit menu item switches between browsing and a selection mode whose toolbar offers
 * select all, delete and unlock. Delete and unlock ask for confirmation; then AsyncTask subclasses
 * read the adapter's selected indices on a worker thread, call PhotoVaultUtil, and on the main
 * thread remove the returned names and return to browse mode. All tasks share one two-thread
 * executor and one progress dialog field.
 */
package com.brivanix.antivitus.antivitusapplication.photo.lock.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.photo.lock.activity.ImageGalleryActivity;
import com.brivanix.antivitus.antivitusapplication.photo.lock.activity.PhotoVaultActivity;
import com.brivanix.antivitus.antivitusapplication.photo.lock.activity.SettingActivity;
import com.brivanix.antivitus.antivitusapplication.photo.lock.adapter.GalleryAdapter;
import com.brivanix.antivitus.antivitusapplication.photo.lock.utils.PhotoVaultUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HomeFragment extends Fragment {

    private Context mContext;
    private int flag = 0;
    private GridLayoutManager mGridLayoutManager = null;
    private RecyclerView mRecyclerView;
    private GalleryAdapter mAdapter;
    /**
     * Starts as the immutable empty list given to the adapter; loaded files reach the adapter
     * through setDatas, not through this field.
     */
    private List<String> list;

    private View mView;
    /**
     * Two workers, so a reload and a delete or unlock can overlap. onDestroy shuts the executor
     * down, after which already queued tasks still finish but no new ones are accepted.
     */
    private ExecutorService mExecutorService = Executors.newFixedThreadPool(2);

    /**
     * Request code for ImageGalleryActivity, checked again in onActivityResult.
     */
    public static final int NORMAL_REQUREST = 111;
    private ImageView mDisplayImageView;
    private ProgressDialog mProgressDialog;
    /**
     * Set in onCreateOptionsMenu; changeEditMode swaps its icon, so edit mode can only be toggled
     * once the menu exists.
     */
    private MenuItem mEditeMenuItem;
    /**
     * The most recent loader; each new load cancels it before starting another.
     */
    private LoadingTask mLoadingTask;

    public HomeFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_home, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must hold an Integer under "flag", or the unboxing cast throws. initView
        // must run first, because initData and initListener both use the adapter it creates.
        flag = (Integer) getArguments().get("flag");
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        Button addButton = (Button) mView.findViewById(R.id.add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ImageGalleryActivity.class);
                startActivityForResult(intent, NORMAL_REQUREST);
            }
        });

        mView.findViewById(R.id.select_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unselects everything only when the map has one entry per item and every entry is
                // true; otherwise it selects all. With 5 items, a map of 5 entries with one false,
                // or a map of only 3 entries, leads to selectAll.
                HashMap<Integer, Boolean> map = mAdapter.getSelectMap();
                if (mAdapter.getItemCount() == map.size()) {
                    boolean isAllSelected = true;
                    Iterator<Map.Entry<Integer, Boolean>> iter = map.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<Integer, Boolean> entry = iter.next();
                        if(!entry.getValue()) {
                            isAllSelected = false;
                            break;
                        }
                    }
                    if (isAllSelected) {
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
        mView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty selection nothing is shown. The confirmed DeleteTask reads the
                // selection again on its worker thread instead of using these indices.
                List<Integer> indices = mAdapter.getSelectItems();
                if (!indices.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(),R.style.DialogStyle);
                    builder.setTitle(R.string.imagelock_delete)
                            .setMessage(R.string.imagelock_delete_alert);
                    builder.setNegativeButton(R.string.applock_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.setPositiveButton(R.string.applock_done, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new DeleteTask(HomeFragment.this).executeOnExecutor(mExecutorService);
                        }
                    });
                    builder.show();
                }

            }
        });
        mView.findViewById(R.id.unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as delete, ending in an UnlockTask.
                List<Integer> indices = mAdapter.getSelectItems();
                if (!indices.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(),R.style.DialogStyle);
                    builder.setTitle(R.string.imagelock_move_out)
                            .setMessage(R.string.imagelock_move_out_multi);
                    builder.setNegativeButton(R.string.applock_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton(R.string.applock_done, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new UnlockTask(HomeFragment.this).executeOnExecutor(mExecutorService);
                        }
                    });
                    builder.show();
                }

            }
        });
    }

    private void initData() {
        // Cancelling makes AsyncTask skip onPostExecute for the old loader, so a stale list can't
        // overwrite a newer one.
        if(mLoadingTask != null){
            mLoadingTask.cancel(true);
        }
        mLoadingTask = new LoadingTask(this);
        mLoadingTask.executeOnExecutor(mExecutorService);
    }

    private void initView() {
        list = Collections.emptyList();
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.child_grid);
        //设置每行显示的列数
        mGridLayoutManager = new GridLayoutManager(mContext, 3);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        //给mRecyclerView设置 Adapter
        mAdapter = new GalleryAdapter(this,list);
        // The grid starts in browse mode; changeEditMode turns selection on.
        mAdapter.setEnableSelect(false);
        mRecyclerView.setAdapter(mAdapter);
        //设置Item增加、移除动画
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates through the activity's menu inflater rather than the one passed in, and keeps
        // the edit item for icon swaps.
        getActivity().getMenuInflater().inflate(R.menu.menu_photo_vault, menu);
        mEditeMenuItem = menu.findItem(R.id.action_edit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_edit) {
            changeEditMode();
        } else if (itemId == R.id.action_setting) {
            Intent intent = new Intent(mContext, SettingActivity.class);
            startActivity(intent);
        }
        // Returns true for every item, so the selection is treated as handled here.
        return true;
    }

    /**
     * change the display mode,edit or browse
     */
    private void changeEditMode() {
        View addButton = mView.findViewById(R.id.add);
        View container = mView.findViewById(R.id.toolbar_menu_container);
        // Before the toggle, the container takes the add button's current visibility, so the two
        // always end up opposite: a visible add button makes the container visible and is then
        // hidden itself.
        container.setVisibility(addButton.getVisibility());
        if (addButton.getVisibility() == View.VISIBLE) {
            addButton.setVisibility(View.INVISIBLE);
            mEditeMenuItem.setIcon(R.drawable.ic_check_24dp);
            mAdapter.setEnableSelect(true);
        } else {
            addButton.setVisibility(View.VISIBLE);
            mEditeMenuItem.setIcon(R.drawable.ic_mode_edit_24dp);
            mAdapter.setEnableSelect(false);
            // Leaving edit mode also clears the selection, so a later delete or unlock starts from
            // nothing selected.
            mAdapter.unselectAll();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        // The field is cleared after dismissing, so a task finishing later finds no dialog to
        // dismiss.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onStop();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the loader is cancelled; delete and unlock tasks already handed to the executor
        // keep running after shutdown.
        if (null != mLoadingTask){
            mLoadingTask.cancel(true);
        }
        mExecutorService.shutdown();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode, data);
        Activity activity = getActivity();
        // Acts only on RESULT_OK for NORMAL_REQUREST. With data, the file named in the "data"
        // extra is marked through setSelect and the task for the "delete" or "unlock" action runs
        // on it; any other action does nothing. Without data, the whole list is reloaded.
        if (resultCode == activity.RESULT_OK) {
            if (requestCode == NORMAL_REQUREST) {
                if (data != null) {
                    String action = data.getStringExtra("action");
                    String fileName = data.getStringExtra("data");
                    if ("delete".equals(action)) {
                        mAdapter.setSelect(fileName);
                        new DeleteTask(this).executeOnExecutor(mExecutorService);
                    } else if ("unlock".equals(action)) {
                        mAdapter.setSelect(fileName);
                        new UnlockTask(this).executeOnExecutor(mExecutorService);
                        // The unlock path posts MSG_UPDATE_RECENT now, and UnlockTask posts it
                        // again when it finishes.
                        PhotoVaultActivity photoVaultActivity = (PhotoVaultActivity) getActivity();
                        photoVaultActivity.mHandler.sendEmptyMessage(PhotoVaultActivity.MSG_UPDATE_RECENT);
                    }
                } else {
                    if (mLoadingTask != null) {
                        mLoadingTask.cancel(true);
                    }
                    mLoadingTask = new LoadingTask(this);
                    mLoadingTask.executeOnExecutor(mExecutorService);
                    PhotoVaultActivity photoVaultActivity = (PhotoVaultActivity) getActivity();
                    photoVaultActivity.mHandler.sendEmptyMessage(PhotoVaultActivity.MSG_UPDATE_RECENT);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Overrides onPostExecute without calling the base version, so a reload leaves the edit mode
     * and the selection as they are.
     */
    public static class LoadingTask extends AbstractTask{

        public LoadingTask(HomeFragment fragment) {
            super(fragment);
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            if (mFragment.mContext != null) {
                // The adapter data is replaced in onPostExecute, on the main thread, together
                // with telling the grid.
                return PhotoVaultUtil.getEncryptedFiles(mFragment.mContext);
            }
            // With no context this returns null, which onPostExecute treats as keeping the current
            // data while still redrawing the grid.
            return null;
        }

        @Override
        protected void onPostExecute(List<String> list) {
            ProgressDialog progressDialog = mFragment.mProgressDialog;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                mFragment.mProgressDialog = null;
            }
            if(mFragment.mAdapter!= null) {
                if (list != null) {
                    mFragment.mAdapter.setDatas(list);
                }
                mFragment.mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Holds its fragment for the whole run. Subclasses return file names from doInBackground,
     * which the base onPostExecute never reads.
     */
    public static abstract class AbstractTask extends AsyncTask<Void,Void,List<String>>{
        protected HomeFragment mFragment;
        public AbstractTask(HomeFragment fragment) {
            this.mFragment = fragment;
        }

        @Override
        protected void onPreExecute() {
            // getResources throws IllegalStateException when the fragment is not attached; it is
            // caught, so the task still runs, just without a dialog.
            try{
                Resources res = mFragment.getResources();
                mFragment.mProgressDialog = ProgressDialog.show(mFragment.mContext,
                        res.getString(R.string.applock_progress_dlg_title),
                        res.getString(R.string.imagelock_progress_dlg_loading));
            }catch(IllegalStateException e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(List<String> list) {
            ProgressDialog progressDialog = mFragment.mProgressDialog;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                mFragment.mProgressDialog = null;
            }
            // Returns to browse mode. If the add button is hidden, edit mode is on and
            // changeEditMode turns it off and clears the selection; otherwise selection is only
            // disabled and cleared.
            View addButton = mFragment.mView.findViewById(R.id.add);
            if (addButton.getVisibility() != View.VISIBLE) {
                mFragment.changeEditMode();
            } else {
                mFragment.mAdapter.setEnableSelect(false);
                mFragment.mAdapter.unselectAll();
                mFragment.mAdapter.notifyDataSetChanged();
            }
        }
    }

    public static class  DeleteTask extends AbstractTask{

        public DeleteTask(HomeFragment fragment) {
            super(fragment);
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            List<Integer> indices = mFragment.mAdapter.getSelectItems();
            if (!indices.isEmpty()) {
                List<String> filenames = new ArrayList<>();
                for (Integer index : indices) {
                    // Indices at or past the list size are skipped: with 4 files, a selected index
                    // 4 adds nothing.
                    if (index < mFragment.mAdapter.getList().size()) {
                        filenames.add(mFragment.mAdapter.getList().get(index));
                    }
                }
                // The names deleteEncryptedFiles returns are removed from the adapter in
                // onPostExecute, on the main thread.
                return PhotoVaultUtil.deleteEncryptedFiles(filenames);
            } else {
                // An empty selection returns an empty list rather than null for onPostExecute to
                // pass on.
                return Collections.emptyList();
            }
        }

        @Override
        protected void onPostExecute(List<String> list) {
            // Removes the deleted files before the base class refreshes the grid.
            mFragment.mAdapter.removeDataRange(list);
            super.onPostExecute(list);
        }
    }

    public static class UnlockTask extends AbstractTask{

        public UnlockTask(HomeFragment fragment) {
            super(fragment);
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            List<Integer> indices = mFragment.mAdapter.getSelectItems();
            // Needs both a selection and a context; otherwise an empty list is returned and
            // nothing is unlocked.
            if (!indices.isEmpty()&& mFragment.mContext != null) {
                List<String> filenames = new ArrayList<>();
                for (Integer index : indices) {
                    if (index < mFragment.mAdapter.getList().size()) {
                        filenames.add(mFragment.mAdapter.getList().get(index));
                    }
                }
                // The names unlockFiles returns are the ones removed from the grid in
                // onPostExecute.
                return PhotoVaultUtil.unlockFiles(mFragment.mContext, filenames);
            } else  {
                return Collections.emptyList();
            }

       }

        @Override
        protected void onPostExecute(List<String> list) {
            mFragment.mAdapter.removeDataRange(list);
            // The base class ignores its list argument, so the value passed here does not change
            // what it does.
            super.onPostExecute(mFragment.list);
            PhotoVaultActivity photoVaultActivity = (PhotoVaultActivity) mFragment.getActivity();
            // The activity is gone when the screen was left before the unlock finished.
            if (photoVaultActivity != null) {
                photoVaultActivity.mHandler.sendEmptyMessage(PhotoVaultActivity.MSG_UPDATE_RECENT);
            }
        }
    }

    /**
     * Public reload entry point; cancels any running loader like initData.
     */
    public void update() {
        if(mLoadingTask != null) {
            mLoadingTask.cancel(true);
        }
        // A new task object is created every time, since an AsyncTask instance can be executed
        // only once.
        mLoadingTask = new LoadingTask(this);
        mLoadingTask.executeOnExecutor(mExecutorService);
    }
}
