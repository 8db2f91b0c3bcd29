/*
 * Shows memory use and ends chosen background apps. onCreate binds the views, starts the gauge
 * from empty and launches LoadProcessTask, which builds the app list off the main thread with
 * loadProcesses and hands it to the main thread, where it replaces the contents of mProcesses, the
 * list ProcessAdapter draws. Row taps flip an item's checked flag; the clean-up button ends every
 * checked app, drops it from the list and reanimates the gauge from the last shown percentage,
 * which mUsedPercent carries between showMemory and cleanUp. updateCleanButton keeps the button's
 * state and count in step after each change.
 */
package com.brivanix.antivitus.antivitusapplication.clean.memory.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.base.UnLockActivity;
import com.brivanix.antivitus.antivitusapplication.clean.memory.view.ProgressBarCircularIndeterminate;
import com.brivanix.antivitus.antivitusapplication.clean.memory.view.RiseNumberTextView;
import com.brivanix.antivitus.antivitusapplication.clean.memory.view.WaveHelper;
import com.brivanix.antivitus.antivitusapplication.clean.memory.view.WaveView;
import com.brivanix.antivitus.antivitusapplication.utils.Common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Memory clean: shows how full the memory is (rising number and wave), lists the apps running in
 * the background and ends the checked ones.
 */
public class CleanMemoryActivity extends UnLockActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.app_bar_layout)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.wv)
    WaveView mWv;
    @BindView(R.id.tv_memory)
    RiseNumberTextView mTvMemory;
    @BindView(R.id.tv_memory_message)
    TextView mTvMemoryMessage;
    @BindView(R.id.ll_clean)
    LinearLayout mLlClean;
    @BindView(R.id.lv_process)
    ListView mLvProcess;
    @BindView(R.id.process_pb_loading)
    ProgressBarCircularIndeterminate mProcessPbLoading;
    @BindView(R.id.rl_process_loading)
    RelativeLayout mRlProcessLoading;
    @BindView(R.id.fl_item_content)
    FrameLayout mFlItemContent;
    @BindView(R.id.tv_clean_up)
    TextView mTvCleanUp;
    @BindView(R.id.rl_clean)
    RelativeLayout mRlClean;
    @BindView(R.id.tv_ad_success)
    TextView mTvAdSuccess;
    @BindView(R.id.ll_second_in_rocket)
    LinearLayout mLlSecondInRocket;
    @BindView(R.id.rl_ad_top)
    RelativeLayout mRlAdTop;
    @BindView(R.id.ad_view_1)
    View mAdView1;
    @BindView(R.id.tv_flash_install)
    TextView mTvFlashInstall;
    @BindView(R.id.ll_flash_ad)
    LinearLayout mLlFlashAd;
    @BindView(R.id.ll_ad)
    LinearLayout mLlAd;
    @BindView(R.id.sv_ad)
    RelativeLayout mSvAd;

    private WaveHelper mWaveHelper;
    private ActivityManager mActivityManager;
    /**
     * The one list the adapter reads; it is changed only on the main thread, by the load result,
     * row taps and cleanUp.
     */
    private final List<ProcessItem> mProcesses = new ArrayList<>();
    private ProcessAdapter mAdapter;
    private LoadProcessTask mLoadProcessTask;
    /**
     * Used percentage last shown, 0 to 100; cleanUp passes it as the starting water level before
     * showMemory replaces it.
     */
    private int mUsedPercent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_memory);
        // Must follow setContentView, since binding looks the ids up in the inflated layout, and
        // must come before any use of the bound fields.
        ButterKnife.bind(this);
        mToolbar.setTitle(R.string.clean_memory_title);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // no ad service here: the ad area stays hidden
        mSvAd.setVisibility(View.GONE);
        mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        mWaveHelper = new WaveHelper(mWv);
        mAdapter = new ProcessAdapter();
        mLvProcess.setAdapter(mAdapter);
        mLvProcess.setOnItemClickListener(this);
        mTvCleanUp.setOnClickListener(this);

        // The water starts empty and rises to the current usage.
        showMemory(0f);
        mTvMemoryMessage.setText(getString(R.string.clean_memory_used,
                Formatter.formatShortFileSize(this, Common.getTotalMemory(this) - Common.getAvailMemory(this)),
                Formatter.formatShortFileSize(this, Common.getTotalMemory(this))));

        mLoadProcessTask = new LoadProcessTask();
        mLoadProcessTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Lets the number count up to the used percentage and the water rise (or fall) to it. */
    private void showMemory(float fromRatio) {
        long total = Common.getTotalMemory(this);
        long avail = Common.getAvailMemory(this);
        // Computed in long arithmetic: with 4 GiB total and 1 GiB available this gives 100 × 3 GiB
        // / 4 GiB = 75; a total of 0 gives 0 instead of dividing by zero.
        mUsedPercent = total > 0 ? (int) (100 * (total - avail) / total) : 0;
        mTvMemory.withNumber(mUsedPercent).setDuration(1500).start();
        mWaveHelper.cancel();
        mWaveHelper.setStartWaterLevelRatio(fromRatio);
        mWaveHelper.setEndWaterLevelRatio(mUsedPercent / 100f);
        mWaveHelper.setDuration(1500);
        mWaveHelper.setAnimaStstus(false);
        mWaveHelper.startAnimation();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_clean_up) {
            cleanUp();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ProcessItem item = mProcesses.get(position);
        // A tap anywhere on the row flips the check, so the checkbox needs no listener of its own.
        item.checked = !item.checked;
        mAdapter.notifyDataSetChanged();
        updateCleanButton();
    }

    /** Ends the checked apps; the unchecked ones stay listed. */
    private void cleanUp() {
        long freed = 0;
        int count = 0;
        // The explicit iterator allows removing the current item while looping; removing through
        // the list inside a for-each loop would throw ConcurrentModificationException.
        for (Iterator<ProcessItem> iterator = mProcesses.iterator(); iterator.hasNext(); ) {
            ProcessItem item = iterator.next();
            if (item.checked) {
                mActivityManager.killBackgroundProcesses(item.packageName);
                // The freed total adds the sizes recorded when the list was loaded, not a new
                // measurement.
                freed += item.size;
                count++;
                iterator.remove();
            }
        }
        mAdapter.notifyDataSetChanged();
        mTvMemoryMessage.setText(getString(R.string.clean_memory_freed, count,
                Formatter.formatShortFileSize(this, freed)));
        updateCleanButton();
        // The water starts at the old percentage and moves to the newly read one.
        showMemory(mUsedPercent / 100f);
    }

    private void updateCleanButton() {
        int checked = 0;
        for (ProcessItem item : mProcesses) {
            if (item.checked) checked++;
        }
        // Disabled with nothing checked, so the button cannot start an empty clean-up; three of
        // five checked shows the clean-up text with 3, and an empty list shows the nothing text.
        mTvCleanUp.setEnabled(checked > 0);
        mTvCleanUp.setText(mProcesses.isEmpty() ? getString(R.string.clean_memory_nothing)
                : getString(R.string.clean_memory_clean_up, checked));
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
        super.onDestroy();
        if (mLoadProcessTask != null) {
            // Cancelling means onPostExecute is not called once the activity is gone, and true
            // interrupts the background thread if loading is still running.
            mLoadProcessTask.cancel(true);
        }
        mWaveHelper.cancel();
    }

    static class ProcessItem {
        String packageName;
        CharSequence label;
        Drawable icon;
        /** memory the app's processes use, in bytes */
        long size;
        /**
         * Starts true, so every loaded app is selected and one press of the button ends them all.
         */
        boolean checked = true;
    }

    /** Lists the apps running in the background, one row per app, largest first. */
    private List<ProcessItem> loadProcesses() {
        PackageManager pm = getPackageManager();
        List<ActivityManager.RunningAppProcessInfo> infos = mActivityManager.getRunningAppProcesses();
        Map<String, ProcessItem> items = new LinkedHashMap<>();
        // No process information gives an empty list and so the nothing-to-clean state.
        if (infos == null) {
            return new ArrayList<>();
        }
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            // A process named "com.example.app:remote" without a package list is counted under
            // "com.example.app".
            String packageName = info.pkgList != null && info.pkgList.length > 0
                    ? info.pkgList[0] : info.processName.split(":")[0];
            // the app itself and what the user sees or hears are not background apps
            if (packageName.equals(getPackageName())
                    || info.importance < ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                // Lower importance numbers mean more important processes, so foreground, visible
                // and perceptible ones, all below IMPORTANCE_SERVICE, are skipped along with this
                // app.
                continue;
            }
            // Several processes of one package share one row and their sizes are summed; the
            // LinkedHashMap keeps first-seen order until the sort.
            ProcessItem item = items.get(packageName);
            if (item == null) {
                item = new ProcessItem();
                item.packageName = packageName;
                try {
                    ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                    item.label = appInfo.loadLabel(pm);
                    item.icon = appInfo.loadIcon(pm);
                } catch (PackageManager.NameNotFoundException e) {
                    // A package that cannot be resolved still gets a row, named by its package
                    // name with the default icon.
                    item.label = packageName;
                    item.icon = pm.getDefaultActivityIcon();
                }
                items.put(packageName, item);
            }
            item.size += getProcessSize(info.pid);
        }
        List<ProcessItem> result = new ArrayList<>(items.values());
        java.util.Collections.sort(result, new java.util.Comparator<ProcessItem>() {
            @Override
            public int compare(ProcessItem a, ProcessItem b) {
                // b before a puts the largest size first; Long.compare avoids the overflow a
                // subtraction cast to int could give.
                return Long.compare(b.size, a.size);
            }
        });
        return result;
    }

    private long getProcessSize(int pid) {
        Debug.MemoryInfo[] memoryInfos = mActivityManager.getProcessMemoryInfo(new int[]{pid});
        // A missing reading counts as 0, which the row shows as a blank size.
        if (memoryInfos == null || memoryInfos.length == 0 || memoryInfos[0] == null) {
            return 0;
        }
        // Total PSS comes in kilobytes, so 20480 becomes 20971520 bytes; 1024L makes the product a
        // long, so sizes of 2 GiB and more do not overflow int.
        return memoryInfos[0].getTotalPss() * 1024L;
    }

    private class LoadProcessTask extends AsyncTask<Void, Void, List<ProcessItem>> {

        @Override
        protected void onPreExecute() {
            mRlProcessLoading.setVisibility(View.VISIBLE);
            mProcessPbLoading.setRun(true);
            mLvProcess.setVisibility(View.GONE);
            // The button stays disabled until the list has arrived and updateCleanButton runs.
            mTvCleanUp.setEnabled(false);
        }

        @Override
        protected List<ProcessItem> doInBackground(Void... voids) {
            // Runs off the main thread and touches no views, only the package and activity
            // managers.
            return loadProcesses();
        }

        @Override
        protected void onPostExecute(List<ProcessItem> processItems) {
            mProcessPbLoading.setRun(false);
            mRlProcessLoading.setVisibility(View.GONE);
            mLvProcess.setVisibility(View.VISIBLE);
            // The contents are swapped rather than the list itself, because the adapter reads this
            // same list object.
            mProcesses.clear();
            mProcesses.addAll(processItems);
            mAdapter.notifyDataSetChanged();
            updateCleanButton();
        }
    }

    private class ProcessAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mProcesses.size();
        }

        @Override
        public ProcessItem getItem(int position) {
            return mProcesses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_process, parent, false);
            }
            // Every view of the row is set on each call, so a recycled row never keeps another
            // app's icon, size or check.
            ProcessItem item = getItem(position);
            ((ImageView) convertView.findViewById(R.id.iv_process_icon)).setImageDrawable(item.icon);
            ((TextView) convertView.findViewById(R.id.tv_process_name)).setText(item.label);
            ((TextView) convertView.findViewById(R.id.tv_process_size)).setText(
                    item.size > 0 ? Formatter.formatShortFileSize(parent.getContext(), item.size) : "");
            ((CheckBox) convertView.findViewById(R.id.cb_process)).setChecked(item.checked);
            return convertView;
        }
    }
}
