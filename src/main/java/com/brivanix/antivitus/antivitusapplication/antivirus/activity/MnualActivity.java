/*
 * Shows the scan of one file named by the "path" intent extra: a worker thread hashes the file, a
 * result query is sent for that hash, and on response code 0 the file is uploaded and the query is
 * repeated. Every step meets on mHandler. AntiVirusManager requests and short sleeper threads post
 * message codes back, and each case updates the progress bar, status texts and buttons before it
 * starts the next step. The mCancel flag is shared by all steps, and once it is set, late messages
 * are dropped until tryAgainScan clears it. Entries from the final response fill mList, which
 * ItemMd5ResultAdapter shows as name and result rows.
 */
package com.brivanix.antivitus.antivitusapplication.antivirus.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.antivirus.AntiVirusManager;
import com.brivanix.antivitus.antivitusapplication.antivirus.MD5;
import com.brivanix.antivitus.antivitusapplication.antivirus.entity.PostFileResponse;
import com.brivanix.antivitus.antivitusapplication.antivirus.entity.Scans;
import com.brivanix.antivitus.antivitusapplication.antivirus.entity.VirusResponse;
import com.brivanix.antivitus.antivitusapplication.antivirus.utils.FileUtils;
import com.brivanix.antivitus.antivitusapplication.base.UnLockActivity;
import com.brivanix.antivitus.antivitusapplication.clean.memory.view.ProgressBarCircularIndeterminate;
import com.brivanix.antivitus.antivitusapplication.view.NumberProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles its own button clicks; the annotated view fields below are filled by ButterKnife.bind in
 * onCreate.
 */
public class MnualActivity extends UnLockActivity implements View.OnClickListener {

    /**
     * Codes this screen posts to itself: START_RESULT_WHAT starts a result query for md5,
     * START_POST_WHAT starts an upload of mFile.
     */
    private static final int START_RESULT_WHAT = 123;
    private static final int START_POST_WHAT = 456;
    // Message codes delivered to mHandler by AntiVirusManager
    private static final int UPLOAD_IT_FAIL = AntiVirusManager.SCAN_FILE_FAIL;
    private static final int FILE_NO_FIND = AntiVirusManager.SCAN_FILE_FAIL_NO_FIND;
    private static final int CANCEL_ANTIVIRUS = AntiVirusManager.SCAN_FILE_CANCEL;
    private static final int UPLOAD_SUCCESS = AntiVirusManager.SCAN_FILE_SUCCESS;
    private static final int SCAN_IT_FAIL = AntiVirusManager.RESULT_FILE_FAIL;
    private static final int MD5_NO_PARS = AntiVirusManager.RESULT_FILE_FAIL_NO_HASH;
    private static final int CANCEL_ANTIVIRUS_MESSAGE = AntiVirusManager.RESULT_FILE_CANCEL;
    private static final int RESULT_ANTIVIRUS = AntiVirusManager.RESULT_FILE_SUCCESS;
    @BindView(R.id.tv_file)
    TextView mTvFile;
    @BindView(R.id.tv_state)
    TextView mTvState;
    @BindView(R.id.tv_tip)
    TextView mTvTip;
    @BindView(R.id.lv)
    ListView mLv;
    @BindView(R.id.tv_safe)
    TextView mTvSafe;
    @BindView(R.id.bt_cancel)
    Button mBtCancel;
    @BindView(R.id.bt_delete)
    Button mBtDelete;
    @BindView(R.id.fl_bottom)
    LinearLayout mFlBottom;
    @BindView(R.id.npb)
    NumberProgressBar mNpb;
    @BindView(R.id.pbci)
    ProgressBarCircularIndeterminate mPbci;
    @BindView(R.id.bt_back)
    Button mBtBack;
    @BindView(R.id.bt_try_again)
    Button mBtTryAgain;

    private String mFilePath;
    private File mFile;
    /**
     * Uploads started in the current run; a failed upload is retried only while this is below 2,
     * and tryAgainScan resets it to 0.
     */
    private int mPostFileCount = 0;
    private ItemMd5ResultAdapter mAdapter;
    /**
     * Rows for the result list; the adapter holds this same list object, so showResult refills it
     * in place.
     */
    private List<AntivirusData> mList = new ArrayList();
    /**
     * Kept from UPLOAD_SUCCESS; the query that follows uses md5, not this response.
     */
    private PostFileResponse mPostFileResponse;
    private VirusResponse mVirusResponse;
    /**
     * Set when the run is cancelled, fails for good, or the screen is destroyed; most handler
     * cases return early while it is true, so messages from sleeper threads still on their way do
     * nothing.
     */
    private boolean mCancel = false;

    /**
     * Created during activity construction on the main thread, so every case may touch views;
     * worker threads only post codes to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case START_POST_WHAT:
                    if (mCancel) {
                        return;
                    }
                    // Counted before the request so UPLOAD_IT_FAIL knows how many uploads were
                    // tried: the first failure sees 1 and retries, the second sees 2 and shows the
                    // failure.
                    mPostFileCount++;
                    mNpb.setProgress(0);
                    AntiVirusManager.requestPostFileAntivirus(mHandler, mFile, mNpb);
                    mTvState.setText(String.format(getString(R.string.file_state), getString(R.string.file_upload)));
                    mTvTip.setText(getString(R.string.upload_check_waiting));
                    showCancel();
                    // The list stays hidden while a step runs; showResult shows it again.
                    mLv.setVisibility(View.GONE);
                    break;

                case START_RESULT_WHAT:
                    if (mCancel) {
                        return;
                    }
                    mTvState.setText(String.format(getString(R.string.file_state), getString(R.string.file_scan)));
                    mTvTip.setText(getString(R.string.upload_check_waiting));
                    showCancel();
                    mLv.setVisibility(View.GONE);
                    AntiVirusManager.requestResultFileAntivirus(mHandler, md5, mNpb);
                    break;


                case MnualActivity.UPLOAD_SUCCESS:
                    if (mCancel) {
                        return;
                    }
                    // The query is repeated 2 s after the upload, and the wait runs on a sleeper
                    // thread so the main thread stays free.
                    mNpb.setProgress(99);
                    mTvState.setText(String.format(getString(R.string.file_state), getString(R.string.scan_file)));
                    mPostFileResponse = (PostFileResponse) msg.obj;
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            SystemClock.sleep(2000);
                            mHandler.sendEmptyMessage(START_RESULT_WHAT);
                        }
                    }.start();

                    break;
                case MnualActivity.FILE_NO_FIND:
                    // Terminal cases: mCancel is set so any later message of this run is ignored.
                    mCancel = true;
                    fileNoFind(R.string.file_no_find);
                    break;

                case MnualActivity.MD5_NO_PARS:
                    mCancel = true;
                    md5NoFind(R.string.file_no_pars);
                    break;

                case MnualActivity.UPLOAD_IT_FAIL:
                    if (mCancel) {
                        return;
                    }
                    // The count includes uploads started by response code 0, not only retries, so
                    // any upload started while the count is 2 or more fails straight to the
                    // failure screen.
                    if (mPostFileCount < 2) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                SystemClock.sleep(1000);
                                mHandler.sendEmptyMessage(START_POST_WHAT);
                            }
                        }.start();

                    } else {
                        cancelOrFailUpdate(R.string.upload_it_fail);
                    }

                    break;

                case MnualActivity.SCAN_IT_FAIL:
                    if (mCancel) {
                        return;
                    }
                    cancelOrFailUpdate(R.string.scan_it_fail);
                    break;

                case MnualActivity.RESULT_ANTIVIRUS:
                    if (mCancel) {
                        return;
                    }
                    mVirusResponse = (VirusResponse) msg.obj;
                    // A missing response counts as a scan failure, posted to this same handler and
                    // handled as SCAN_IT_FAIL.
                    if (mVirusResponse == null) {
                        sendEmptyMessage(MnualActivity.SCAN_IT_FAIL);
                        return;
                    }
                    // Response codes: -1 fails, 0 starts an upload, 1 shows the final result, 3
                    // shows the result and may query again; any other code leaves the screen as it
                    // is.
                    switch (mVirusResponse.getResponse_code()) {

                        case -1:
                            sendEmptyMessage(MnualActivity.SCAN_IT_FAIL);
                            break;
                        case 0:
                            mNpb.setProgress(1);
                            mHandler.sendEmptyMessage(START_POST_WHAT);
                            break;
                        case 1:
                            mNpb.setProgress(99);
                            // mNeedTry tells showResult whether another query follows; false ends
                            // the run here.
                            mNeedTry = false;
                            showResult();
                            break;

                        case 3:
                            mNpb.setProgress(99);
                            // With code 3, showResult queries again after 2 s when no scan reports
                            // a positive, so this case can repeat until code 1, a positive count
                            // or a cancel.
                            mNeedTry = true;
                            showResult();
                            break;

                    }

                    break;

                // Both cancel codes show the cancelled state, then a label is read from msg.obj:
                // "finish" closes the screen, "again" restarts the scan, and any other value,
                // including null, leaves the failed screen with back and try-again.
                case MnualActivity.CANCEL_ANTIVIRUS:
                case MnualActivity.CANCEL_ANTIVIRUS_MESSAGE:
                    cancelOrFailUpdate(R.string.cancel_antivirus);
                    String label = (String) msg.obj;
                    // Set after the screen update; tryAgainScan clears it again for the new run.
                    mCancel = true;
                    if ("finish".equals(label)) {
                        finish();
                    } else if ("again".equals(label)) {
                        tryAgainScan();
                    }
                    break;
            }
        }

    };
    /**
     * Guards the hashing step so onStart starts it only once; tryAgainScan clears and sets it
     * itself.
     */
    boolean isUpload = false;
    /**
     * Hash of mFile, written by the worker thread before it posts START_RESULT_WHAT and read by
     * that case.
     */
    private String md5;
    /**
     * Tells showResult to schedule one more result query; set by response code 3 and cleared by
     * code 1.
     */
    private boolean mNeedTry = false;

    /**
     * Restarts the run from the hashing step: flags and the upload count are reset and initData
     * restores the views before the worker thread starts.
     */
    private void tryAgainScan() {
        isUpload = false;
        mCancel = false;
        mPostFileCount = 0;
        initData();
        if(!isUpload){
            isUpload = true;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // Hashing reads the file on a worker thread. If it throws, the screen
                        // shows the file as not parsed.
                        md5 = MD5.getFileMd53(mFile);
                        mHandler.sendEmptyMessage(START_RESULT_WHAT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(MD5_NO_PARS);
                    }

                }
            }.start();
        }
    }
    private static final String CATEGORY = "文件扫描界面";

    private static final String ACTION = "Handle";

    /**
     * Without a path or an existing file the screen returns RESULT_CANCELED and finishes; the scan
     * itself starts in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mnual);
        ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }

        mFilePath = getIntent().getStringExtra("path");
        mFile = TextUtils.isEmpty(mFilePath) ? null : new File(mFilePath);
        if (TextUtils.isEmpty(mFilePath) || mFile == null || !mFile.exists()) {
            setResult(RESULT_CANCELED);
            finish();
        }
        initData();
    }

    /**
     * Button set for an ended run: back and delete.
     */
    private void showOK() {
        mBtBack.setVisibility(View.VISIBLE);
        mBtTryAgain.setVisibility(View.GONE);

        mBtCancel.setVisibility(View.GONE);
        mBtDelete.setVisibility(View.VISIBLE);
    }

    /**
     * Button set after a failure or cancel: back and try again.
     */
    private void showTryAgain() {
        mBtBack.setVisibility(View.VISIBLE);
        mBtTryAgain.setVisibility(View.VISIBLE);

        mBtCancel.setVisibility(View.GONE);
        mBtDelete.setVisibility(View.GONE);
    }

    /**
     * Button set while a step runs: only cancel.
     */
    private void showCancel() {
        mBtBack.setVisibility(View.GONE);
        mBtTryAgain.setVisibility(View.GONE);

        mBtCancel.setVisibility(View.VISIBLE);
        mBtDelete.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen directly, without the cancel request that the back button
        // sends.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Resets the status views, the bar colours and the buttons to the starting state; called from
     * onCreate and tryAgainScan, so the same listener is set again on each call.
     */
    private void initData() {
        mTvFile.setText(String.format(getString(R.string.file_name), mFilePath));
        mTvState.setText(String.format(getString(R.string.file_state), "uploading"));
        mTvTip.setText(getString(R.string.upload_check_waiting));
        mTvTip.setVisibility(View.VISIBLE);
        mPbci.setVisibility(View.VISIBLE);
        mNpb.setProgress(0);
        mNpb.setProgressTextColor(getResources().getColor(R.color.pro));
        mNpb.setReachedBarColor(getResources().getColor(R.color.pro));
        mBtCancel.setOnClickListener(this);
        mBtDelete.setOnClickListener(this);
        mBtBack.setOnClickListener(this);
        mBtTryAgain.setOnClickListener(this);
        showCancel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible. Only the first run starts the hash
        // and result query; a return to the screen keeps the scan as it is.
        if(!isUpload){
            isUpload = true;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        md5 = MD5.getFileMd53(mFile);
                        mHandler.sendEmptyMessage(START_RESULT_WHAT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(MD5_NO_PARS);
                    }

                }
            }.start();



        }
    }

    /**
     * Failed or cancelled state: the status shows the given string and the bar turns red.
     * showTryAgain runs last, so back and try-again end up as the only buttons.
     */
    private void cancelOrFailUpdate(@StringRes int string) {
        mTvState.setText(String.format(getString(R.string.file_state), getString(string)));
        mTvTip.setVisibility(View.GONE);
        mLv.setVisibility(View.GONE);
        mPbci.setVisibility(View.GONE);
        mTvSafe.setVisibility(View.GONE);
        mNpb.setReachedBarColor(getResources().getColor(R.color.red));
        mNpb.setProgressTextColor(getResources().getColor(R.color.red));
        mBtDelete.setVisibility(View.VISIBLE);
        mBtCancel.setVisibility(View.GONE);
        showTryAgain();
        Toast.makeText(this, getString(string), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown when the file is reported missing: the delete button stays visible but disabled, next
     * to back.
     */
    private void fileNoFind(@StringRes int string) {
        mTvState.setText(String.format(getString(R.string.file_state), getString(string)));
        mTvTip.setVisibility(View.GONE);
        mLv.setVisibility(View.GONE);
        mTvSafe.setVisibility(View.GONE);
        mBtCancel.setVisibility(View.GONE);
        mBtDelete.setVisibility(View.VISIBLE);
        mBtDelete.setEnabled(false);
        showOK();
        Toast.makeText(this, getString(string), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown when the hash can't be made: like the missing-file state, but delete stays enabled and
     * the bar turns red.
     */
    private void md5NoFind(@StringRes int string) {
        mTvState.setText(String.format(getString(R.string.file_state), getString(string)));
        mTvTip.setVisibility(View.GONE);
        mLv.setVisibility(View.GONE);
        mTvSafe.setVisibility(View.GONE);
        mBtCancel.setVisibility(View.GONE);
        mBtDelete.setVisibility(View.VISIBLE);
        showOK();
        mNpb.setReachedBarColor(getResources().getColor(R.color.red));
        mNpb.setProgressTextColor(getResources().getColor(R.color.red));
        Toast.makeText(this, getString(string), Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies each entry of the scans map into mList as a name and result pair, then either
     * schedules one more query or shows the final state.
     */
    private void showResult() {
        mBtCancel.setEnabled(true);
        HashMap<String, Scans> scans = mVirusResponse.getScans();
        mList.clear();
        for (String key : scans.keySet()) {
            AntivirusData antivirusData = new AntivirusData();
            antivirusData.name = key;
            antivirusData.result = scans.get(key).getResult();
            mList.add(antivirusData);
        }
        // No adapter exists before the first final result, so the first pass only fills mList.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        mLv.setVisibility(View.VISIBLE);
        mTvSafe.setVisibility(View.GONE);
        // Another query runs only if the run isn't cancelled, mNeedTry is set and getPositives()
        // is 0 or less; for example code 3 with 0 positives waits 2 s and queries again, while
        // code 3 with 2 positives ends here.
        if(!mCancel && mNeedTry && mVirusResponse.getPositives() <=0) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Cleared on the worker thread before the wait; a further code 3 response sets
                    // it again.
                    mNeedTry = false;
                    SystemClock.sleep(2000);
                    mHandler.sendEmptyMessage(START_RESULT_WHAT);
                }
            }.start();
        }else{
            mNpb.setProgress(100);
            mTvState.setText(String.format(getResources().getString(R.string.file_state), getString(R.string.scan_end)));
            mTvTip.setVisibility(View.VISIBLE);
            mBtCancel.setVisibility(View.GONE);
            mBtDelete.setVisibility(View.VISIBLE);
            // A new adapter is set on each final result, bound to the same mList.
            mAdapter = new MnualActivity.ItemMd5ResultAdapter(this, mList);
            mLv.setAdapter(mAdapter);
            mPbci.setVisibility(View.GONE);
            showOK();

        }
    }

    /**
     * One result row: a key of the scans map and the result text of that entry.
     */
    class AntivirusData {
        String name;
        String result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps showResult from scheduling another query.
        mNeedTry = false;
        // Drops the polling messages that are still on their way.
        mCancel = true;
    }

    /**
     * Back and try-again go through AntiVirusManager.cancelPostFileMessage with a label that the
     * handler's cancel case acts on; cancel calls cancelPostFile without one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                AntiVirusManager.cancelPostFileMessage(mHandler , "finish");
                break;
            case R.id.bt_try_again:
                AntiVirusManager.cancelPostFileMessage(mHandler, "again");
                break;
            case R.id.bt_cancel:
                AntiVirusManager.cancelPostFile(mHandler);
                break;
            case R.id.bt_delete:
                // The screen closes only when the delete succeeds; on failure it stays open with a
                // toast.
                if (FileUtils.deleteFile(mFile)) {
                    Toast.makeText(this, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(this, getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                }
                break;
        }


    }

    /**
     * Lists AntivirusData rows from the list it was given, so changes to that list show once
     * notifyDataSetChanged is called.
     */
    public class ItemMd5ResultAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        private List<MnualActivity.AntivirusData> mList;
        private Context mContext;

        public ItemMd5ResultAdapter(Context context, List<MnualActivity.AntivirusData> list) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public MnualActivity.AntivirusData getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MnualActivity.ItemMd5ResultAdapter.ViewHolder viewHolder;
            // Only new rows are inflated and tagged with a ViewHolder; a recycled convertView
            // already carries its holder.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_md5_result, parent, false);
                viewHolder = new MnualActivity.ItemMd5ResultAdapter.ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            initializeViews(getItem(position), (MnualActivity.ItemMd5ResultAdapter.ViewHolder) convertView.getTag());

            return convertView;
        }


        private void initializeViews(MnualActivity.AntivirusData data, MnualActivity.ItemMd5ResultAdapter.ViewHolder holder) {

            // Concatenation with "" shows a null name or result as the text "null".
            holder.tvName.setText("" + data.name);
            holder.tvResult.setText("" + data.result);
            // Only the exact result "safe" is shown in black; anything else, including null, is
            // red.
            if ("safe".equals(data.result)) {
                holder.tvResult.setTextColor(MnualActivity.this.getResources().getColor(R.color.text_black));
            } else {
                holder.tvResult.setTextColor(MnualActivity.this.getResources().getColor(R.color.red));
            }
        }


        /**
         * Caches the two row TextViews so findViewById runs once per inflated row.
         */
        protected class ViewHolder {
            private TextView tvName;
            private TextView tvResult;

            public ViewHolder(View view) {

                tvName = (TextView) view.findViewById(R.id.tv_name);
                tvResult = (TextView) view.findViewById(R.id.tv_result);
            }

        }
    }
}
