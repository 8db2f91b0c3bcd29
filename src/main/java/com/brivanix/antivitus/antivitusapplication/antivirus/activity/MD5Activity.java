/*
 * Scans each installed non-system app one at a time and shows a verdict per row. A background task
 * lists the apps and builds the adapter, then setMd5 hashes row 0's APK on a worker thread. Its
 * START_SCAN message makes the main-thread handler pass that row to AntiVirusManager. A success or
 * fail reply marks the row, scrolls, advances the shared position and hashes the next row. The
 * chain ends when position reaches the row count or mIsCancel is set; moveOutTop then drops rows
 * without a response and enables taps that open MD5ResultActivity, while a file chooser separately
 * sends one picked file to MnualActivity.
 */
package com.brivanix.antivitus.antivitusapplication.antivirus.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.antivirus.AntiVirusManager;
import com.brivanix.antivitus.antivitusapplication.antivirus.MD5;
import com.brivanix.antivitus.antivitusapplication.antivirus.entity.MD5Entity;
import com.brivanix.antivitus.antivitusapplication.antivirus.entity.ScanState;
import com.brivanix.antivitus.antivitusapplication.antivirus.utils.FileUtils;
import com.brivanix.antivitus.antivitusapplication.base.UnLockActivity;
import com.brivanix.antivitus.antivitusapplication.clean.memory.view.ProgressBarCircularIndeterminate;
import com.brivanix.antivitus.antivitusapplication.utils.OkDialogUtil;
import com.brivanix.antivitus.antivitusapplication.utils.SharedPreferencesUtils;
import com.brivanix.antivitus.antivitusapplication.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MD5Activity extends UnLockActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * Request code for opening a row in MD5ResultActivity; a RESULT_OK reply removes that row from
     * the list in onActivityResult.
     */
    public static final int DETAIL_MESSAGE_REQUEST = 222;
    @BindView(R.id.iv_logo)
    ImageView mIvLogo;
    @BindView(R.id.lv)
    public ListView mLv;
    @BindView(R.id.bt_cancel)
    Button mBtCancel;
    @BindView(R.id.iv_scan_line)
    ImageView mIvScanLine;
    @BindView(R.id.rl_top)
    RelativeLayout mRlTop;
    @BindView(R.id.bt_out)
    Button mBtOut;
    @BindView(R.id.bt_manual)
    Button mBtManual;
    @BindView(R.id.ll_scan_result)
    LinearLayout mLlScanResult;
    @BindView(R.id.fl_bottom)
    FrameLayout mFlBottom;

    /**
     * Endless rotation of the scan line, rebuilt by scanLineAnimator and cancelled by
     * cancelLineAnimator, which onStop and the end of a scan both call.
     */
    private ObjectAnimator mObjectAnimator;
    /**
     * Sent by a hashing thread once a row's hash is ready, with arg1 holding that row's index.
     */
    private static final int START_SCAN = 111;
    private ItemMd5Adapter mAdapter;
    /**
     * Index of the row now being scanned; only the main-thread handler and the calls it makes read
     * or change it, so the worker thread gets its own copy through setMd5's parameter and arg1.
     */
    private int position = 0;
    /**
     * Stops the scan chain at the handler's next step; set by the cancel button, moveOutTop and
     * onDestroy and never reset, so a scan runs once per activity instance.
     */
    private boolean mIsCancel = false;

    private LoadAppInfoTask mLoadAppInfoTask;
    private Dialog mDialog;
    private boolean mHasAntivius;

    /**
     * Created on the main thread, so every message runs there, including those sent by hashing
     * threads; that is why it can touch the adapter and views directly.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == START_SCAN) {
                // The end and cancel checks come before any lookup, so a START_SCAN arriving after
                // the scan finished or was cancelled only stops the line.
                position = msg.arg1;
                if((mAdapter != null && position == mAdapter.getCount()) || mIsCancel){
                    cancelLineAnimator();
                    return;
                }
                if(mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                    // The replies this handler then handles are the SCAN_MD5_* messages below,
                    // whose obj is compared with the current row.
                    AntiVirusManager.requestApkMd5(MD5Activity.this, this, mAdapter.getItem(position));
                    Log.e("TAG", "------------调取成功");
                }
            }else if(msg.what == AntiVirusManager.SCAN_MD5_FAIL || msg.what == AntiVirusManager.SCAN_MD5_SUCCESS) {
                // A reply whose row the end of the scan has already dropped (e.g. the lookup that a
                // cancel cut off) is not marked.
                if(mAdapter != null && mAdapter.getItem(position) != msg.obj) return;
                // A failed hash from setMd5 and a failed lookup both land here, so the row is
                // marked failed and the scan still moves on to the next row.
                if(mAdapter != null && msg.what == AntiVirusManager.SCAN_MD5_FAIL){
                    mAdapter.getItem(position).setScanState(ScanState.SCAN_FAIL);
                }else if(mAdapter != null){
                    mAdapter.getItem(position).setScanState(ScanState.SCAN_SUCCESS);
                }
                if(mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                    // Scrolls three rows ahead so upcoming rows stay in view, falling back to the
                    // current row near the end: with 5 rows and position 3, newPos 6 is past the
                    // end, so it scrolls to 3.
                    int newPos = position + 3;
                    if (newPos >= mAdapter.getCount()) {
                        newPos = position;
                    }
                    mLv.smoothScrollToPosition(newPos);
                    // Advances before the end check: at position 4 of 5 rows it becomes 5, equals
                    // the count, and the scan finishes instead of hashing another row.
                    position += 1;
                    if (position == mAdapter.getCount() || mIsCancel) {
                        cancelLineAnimator();
                        moveOutTop();
                        return;
                    }
                    // Each row is answered before the next is hashed, so only one row is in flight
                    // at a time.
                    setMd5(position);
                }
            }else if(msg.what == AntiVirusManager.SCAN_MD5_CANCEL){
                cancelLineAnimator();
                moveOutTop();
                return;
            }
        }
    };
    private static final String CATEGORY = "APK扫描界面";
    private static final String ACTION = "点击";
    private static final int CHOOSE_FILE_REQUEST_CODE = 333;
    /**
     * Row last opened from the list, kept so a RESULT_OK from the detail screen can remove that
     * same entry.
     */
    private MD5Entity mShowEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_md5);
        ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // 标题的文字需在setSupportActionBar之前，不然会无效
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // Results stay hidden and the list stays disabled until moveOutTop, so no row can be
        // opened mid-scan.
        mLlScanResult.setVisibility(View.GONE);
        mLv.setEnabled(false);
        if (mLoadAppInfoTask != null) {
            mLoadAppInfoTask.cancel(true);
        }
        // The app list loads off the main thread; its onPostExecute builds the adapter and starts
        // the scan at row 0.
        mLoadAppInfoTask = new LoadAppInfoTask(this);
        try {
            // The shared thread pool keeps the load from queuing behind other AsyncTasks on the
            // serial executor; if that call throws, plain execute() is tried instead.
            mLoadAppInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }catch (Exception e){
            mLoadAppInfoTask.execute();
            e.printStackTrace();
        }
        // The scan time is stored as soon as the screen opens, before any row has been scanned.
        SharedPreferencesUtils.setLastScanTime(this, TimeUtils.getHHmmMMdd(System.currentTimeMillis()));
        mBtCancel.setOnClickListener(this);
        mBtOut.setOnClickListener(this);
        mBtManual.setOnClickListener(this);
        findViewById(R.id.bt_choose_file).setOnClickListener(this);
        mLv.setOnItemClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // List.remove(Object) drops the first element equal to mShowEntity, then the list redraws
        // without it.
        if(requestCode == DETAIL_MESSAGE_REQUEST && resultCode == Activity.RESULT_OK){//从MD5ResultActivity返回
            if(mShowEntity != null) {
                if(mAdapter != null) {
                    mAdapter.mEntities.remove(mShowEntity);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }else if(requestCode == CHOOSE_FILE_REQUEST_CODE
                && resultCode == Activity.RESULT_OK){//从选择文件activity返回
            if (data != null) {
                // From API 19 the URI goes through FileUtils.getPath to get a file path; earlier
                // versions use the URI's own path part. A null path or a file that does not exist
                // is ignored, so nothing opens.
                Uri uri = data.getData();
                String path;
                // Get the path
                if (Build.VERSION.SDK_INT >= 19) {
                    path = FileUtils.getPath(this, uri);
                } else {
                    path = uri.getPath();
                }
                if (path == null) return;
                File file = new File(path);
                if (file.exists()) {
                    gotoManualActivity(path);
                }
            }
        }
    }

    /**
     * 跳转到手动扫描界面
     */
    public void gotoManualActivity(String path){
        // The chosen file reaches MnualActivity only as the "path" string extra.
        Intent intent = new Intent(this, MnualActivity.class);
        intent.putExtra("path", path);
        startActivity(intent);
    }

    /**
     * 点击事件
     * @param v View对象
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                // The flag stops the chain even if the hash or lookup in flight still replies,
                // because the handler checks it before hashing another row.
                mIsCancel = true;
                AntiVirusManager.cancelApkMd5(mHandler);
                break;
            case R.id.bt_out:
                finish();
                break;
            case R.id.bt_manual:
                //打开应用市场详情页
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens a store page for a fixed package id; any failure to start it, such as
                    // no app handling market: URIs, is caught and only logged.
                    intent.setData(Uri.parse("market://details?id=com.jevis.browser"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.bt_choose_file:
                showChooser();
                break;
        }
    }

    /**
     * Launch the Intent that will invoke the external file manager
     * (or chooser of several file manager apps).
     */
    public void showChooser() {
        // Show the chooser dialog
        final Intent target = FileUtils.createGetContentIntent();

        // The pick returns to onActivityResult under CHOOSE_FILE_REQUEST_CODE; if no app can
        // handle the chooser, the exception is swallowed and nothing happens.
        final Intent intent = Intent.createChooser(
                target, getString(R.string.chooser_title));
        try {
            startActivityForResult(intent, CHOOSE_FILE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows can be tapped only after moveOutTop enables the list; the entity is kept in
        // mShowEntity so a RESULT_OK reply can remove it.
        if(mAdapter != null && mAdapter.getCount() > 0) {
            mShowEntity = mAdapter.getItem(position);
            if(mShowEntity == null) return;
            Intent intent = new Intent(this, MD5ResultActivity.class);
            intent.putExtra("entity", mShowEntity);
            startActivityForResult(intent, DETAIL_MESSAGE_REQUEST);
        }
    }

    /**
     * Hashes one APK on a new thread. Only a successful hash posts START_SCAN. If hashing throws,
     * the item is reported failed (100), so the scan goes on with the next one.
     */
    public void setMd5(final int position){
        // Hashes only while the index is in range; with an empty app list, setMd5(0) sees count 0
        // and just stops the scan line, without showing results.
        if((mAdapter != null && mAdapter.getCount() > position) || mIsCancel) {
            final MD5Entity entity = mAdapter.getItem(position);
            if(entity == null) return;
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    try {
                        // Hashes the installed APK at sourceDir; SCAN_ING is set only after the
                        // hash succeeds, and the row redraws when the handler gets START_SCAN.
                        entity.setMD5(MD5.getFileMd53(new File(entity.getApplicationInfo().sourceDir)));
                        entity.setScanState(ScanState.SCAN_ING);
                        Message message = mHandler.obtainMessage();
                        message.what = START_SCAN;
                        message.arg1 = position;
                        mHandler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The entity goes as obj so the handler's identity check matches it to the
                        // current row.
                        mHandler.obtainMessage(AntiVirusManager.SCAN_MD5_FAIL, entity).sendToTarget();
                    }
                }
            }.start();
        }else{
            cancelLineAnimator();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back to this screen restarts the line animation.
        scanLineAnimator();
    }

    /**
     * 扫描的线条动画
     */
    public void scanLineAnimator(){
        if(mObjectAnimator != null){
            mObjectAnimator.cancel();
        }
        mIvScanLine.setVisibility(View.VISIBLE);
        // The line rotates about the point given by these two dimensions, in pixels from the
        // view's top-left corner.
        mIvScanLine.setPivotX(getResources().getDimension(R.dimen.md5_line_width));
        mIvScanLine.setPivotY(getResources().getDimension(R.dimen.md5_line_height));
        // One full turn every 3000 ms, restarting from 0 degrees until cancelled.
        mObjectAnimator = ObjectAnimator.ofFloat(mIvScanLine, "rotation", 0f, 360f);
        mObjectAnimator.setDuration(3000);
        mObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mObjectAnimator.setRepeatMode(ValueAnimator.RESTART);
        mObjectAnimator.start();
    }

    /**
     * 移除开始的菜单，显示扫描结果
     */
    public void moveOutTop(){
        // Switches the screen from scanning to results and enables list taps.
        mRlTop.setVisibility(View.GONE);
        mLlScanResult.setVisibility(View.VISIBLE);
        mBtCancel.setVisibility(View.GONE);
        mLv.setEnabled(true);

        // Each row whose response is still null is dropped; removing through the iterator avoids a
        // ConcurrentModificationException while looping.
        if(mAdapter != null && mAdapter.getEntities() != null){
            Iterator< MD5Entity> iterator = mAdapter.getEntities().iterator();
            while (iterator.hasNext()){
                MD5Entity  entity = iterator.next();
                if(entity.getResponse() == null){
                    iterator.remove();
                }
            }
            mAdapter.notifyDataSetChanged();
        }

        // Setting the flag here makes any later START_SCAN or reply stop at once, and replies for
        // removed rows fail the handler's identity check.
        mIsCancel = true;
        OkDialogUtil.showOkDialog(this);
    }
    /**
     * 扫描结束的dialog
     */
    public void showScanFinishDialog(boolean hasAntivius){
        // An earlier dialog is closed first, and none is shown once the activity is finishing or,
        // from API 17 where isDestroyed exists, destroyed.
        if(mDialog != null) mDialog.dismiss();

        if(Build.VERSION.SDK_INT >= 17 && (isDestroyed()||isFinishing())) return;
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow()
                .setBackgroundDrawableResource(R.drawable.dialog);

        mDialog.setContentView(R.layout.scan_antivitus_finish_layout);
        mDialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        // hasAntivius picks the title icon and message: infected versus clean.
        if(hasAntivius){
            ((ImageView)mDialog.findViewById(R.id.iv_title)).setImageResource(R.drawable.ic_has_antivitus);
            ((TextView)mDialog.findViewById(R.id.tv_message)).setText(R.string.has_antivitus);
        }else{
            ((ImageView)mDialog.findViewById(R.id.iv_title)).setImageResource(R.drawable.ic_no_antivitus);
            ((TextView)mDialog.findViewById(R.id.tv_message)).setText(R.string.no_antivitus);
        }
        // Errors from show() are caught and only logged.
        try {
            mDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 取消扫描线条动画
     */
    public void cancelLineAnimator(){
        // Can be called repeatedly: cancelling an animator that is not running does nothing, and
        // the line is hidden either way.
        if(mObjectAnimator != null) {
            mObjectAnimator.cancel();
        }
        mIvScanLine.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        cancelLineAnimator();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag stops the handler chain if a hashing thread or lookup replies after the screen
        // is gone; cancelling the load task keeps its onPostExecute from running.
        mIsCancel = true;
        if(mLoadAppInfoTask != null) mLoadAppInfoTask.cancel(true);
    }

    /**
     * Backs the list with the shared MD5Entity list; the handler and moveOutTop change items or
     * remove them and then call notifyDataSetChanged.
     */
    class ItemMd5Adapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mLayoutInflater;
        private List< MD5Entity>  mEntities;
        private LruCache<String, Drawable> mIconCache;

        public ItemMd5Adapter(Context context, List< MD5Entity>  entities) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
            mEntities = entities;
            // LruCache's sizeOf is not overridden, so each entry counts 1 and this limit is an
            // entry count: a 256 MB heap gives 262144 / 4 = 65536 icons.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = maxMemory / 4;
            mIconCache = new LruCache<>(cacheSize);
        }

        public LruCache<String, Drawable> getIconCache(){
            return mIconCache;
        }

        @Override
        public int getCount() {
            return mEntities.size();
        }

        public List< MD5Entity>  getEntities() {
            return mEntities;
        }

        @Override
        public  MD5Entity getItem(int position) {
            // Returns null for an empty list or an index at or past the end; setMd5 and
            // onItemClick check for that null.
            return mEntities != null && mEntities.size() != 0 && mEntities.size() > position?
                    mEntities.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled row is given; the holder kept in the tag spares the
            // view lookups on later binds.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_md5, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            initializeViews(getItem(position),(ViewHolder) convertView.getTag());
            return convertView;
        }

        /**
         * 赋值
         * @param holder
         */
        private void initializeViews(MD5Entity entity, ViewHolder holder) {
            if(entity == null) return;
            final ApplicationInfo info = entity. getApplicationInfo();
            // Icons are cached by package name; a miss shows the launcher icon and loads the real
            // one in the background.
            Drawable drawable = mIconCache.get(info.packageName);
            final Resources resources = holder.ivIcon.getResources();
            if(info == null || drawable == null) {
                //setImageResource的问题可能引起crash
                try {
                    holder.ivIcon.setImageResource(R.mipmap.ic_launcher);
                }catch (OutOfMemoryError e){
                    e.printStackTrace();
                }

                // The row's pending icon task lives in the icon view's tag; a recycled row cancels
                // the load for its previous app, and AsyncTask skips onPostExecute after cancel,
                // so the old icon cannot land on the new row.
                AsyncTask<String, Void, Drawable> task = (AsyncTask<String, Void, Drawable>) holder.ivIcon.getTag();
                if(task != null){
                    task.cancel(true);
                }
                task = new AsyncTask<String, Void, Drawable>() {
                    @Override
                    protected Drawable doInBackground(String... params) {
                        if(params.length > 0) {
                            String packageName = params[0];
                            final PackageManager manager = mContext.getPackageManager();
                            try {
                                Drawable icon = manager.getApplicationIcon(packageName);
                                if (icon instanceof BitmapDrawable) {
                                    Bitmap bit = ((BitmapDrawable) icon).getBitmap();
                                    // Icons wider or taller than 168 px are scaled to exactly
                                    // 168×168 without keeping aspect, so 192×144 becomes 168×168;
                                    // smaller bitmaps and non-bitmap drawables are returned
                                    // unchanged.
                                    if (bit.getWidth() > 168 || bit.getHeight() > 168) {
                                        bit = Bitmap.createScaledBitmap(bit, 168, 168, true);
                                        return new BitmapDrawable(resources, bit);
                                    }
                                }
                                return icon;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Drawable result) {
                        if(result != null){
                            holder.ivIcon.setImageDrawable(result);
                            // Cached under the package name captured at bind time, so the next
                            // bind of the same app is a cache hit.
                            mIconCache.put(info.packageName, result);
                        }
                    }
                };
                holder.ivIcon.setTag(task);
                try {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, info.packageName);
                }catch (Exception e){
                    task.execute(info.packageName);
                    e.printStackTrace();
                }

            } else {
                // On a cache hit any pending load in this recycled row is cancelled so it cannot
                // overwrite the cached icon.
                AsyncTask<String, Void, Drawable> task = (AsyncTask<String, Void, Drawable>) holder.ivIcon.getTag();
                if(task != null){
                    task.cancel(true);
                }
                holder.ivIcon.setImageDrawable(drawable);
            }
            if(info!=null) {
                final PackageManager manager = mContext.getPackageManager();
                ScanState state = entity. getScanState();
                // The state picks the trailing widget: a spinner while scanning, else a state
                // icon; a success with positives above 0 shows the antivirus icon, with 0 the
                // check icon, and with no response the fail icon.
                switch (state) {
                    case SCAN_READY:
                        holder.circularIndeterminate.setVisibility(View.GONE);
                        holder.circularIndeterminate.setRun(false);
                        holder.ivScanState.setVisibility(View.VISIBLE);
                        holder.ivScanState.setImageResource(R.drawable.ic_scan_ready);
                        break;
                    case SCAN_ING:
                        holder.ivScanState.setVisibility(View.GONE);
                        holder.circularIndeterminate.setVisibility(View.VISIBLE);
                        holder.circularIndeterminate.setRun(true);
                        break;
                    //扫描失败
                    case SCAN_FAIL:
                        holder.ivScanState.setImageResource(R.drawable.ic_scan_fail);
                        holder.circularIndeterminate.setVisibility(View.GONE);
                        holder.circularIndeterminate.setRun(false);
                        holder.ivScanState.setVisibility(View.VISIBLE);
                        break;
                    case SCAN_SUCCESS:
                        holder.circularIndeterminate.setVisibility(View.GONE);
                        holder.circularIndeterminate.setRun(false);
                        holder.ivScanState.setVisibility(View.VISIBLE);
                        if (entity.getResponse() != null) {
                            if (entity.getResponse().getPositives() > 0) {
                                holder.ivScanState.setImageResource(R.drawable.ic_antivirus);
                            } else {
                                holder.ivScanState.setImageResource(R.drawable.cb_process_select);
                            }
                        }else{
                            holder.ivScanState.setImageResource(R.drawable.ic_scan_fail);
                        }
                        break;
                }
                // The app label comes from the package manager on each bind; it is not cached.
                holder.tvAppName.setText(manager.getApplicationLabel(info));
            }
        }

        /**
         * Holds the four views of one item_md5 row, found once and reused each time the row is
         * recycled.
         */
        protected class ViewHolder{
            private ImageView ivIcon;
            private TextView tvAppName;
            private ImageView ivScanState;
            private ProgressBarCircularIndeterminate circularIndeterminate;

            public ViewHolder(View view){
                ivIcon = (ImageView)view.findViewById(R.id.iv_icon);
                tvAppName = (TextView)view.findViewById(R.id.tv_app_name);
                ivScanState = (ImageView)view.findViewById(R.id.iv_scan_state);
                circularIndeterminate = (ProgressBarCircularIndeterminate)view.findViewById(R.id.pb);
            }
        }
    }

    /**
     * 获取所有非系统的app
     * @param context 上下文
     * @return
     */
    public List<ApplicationInfo> getAllUserApk(Context context) {
        // Flag value 0 requests basic info only; preinstalled apps carry FLAG_SYSTEM, including
        // updated ones, so only user-installed apps pass the test below.
        List<ApplicationInfo> installedApps = context.getPackageManager().getInstalledApplications(0);
        List<ApplicationInfo> result = new ArrayList<>();
        for (ApplicationInfo info : installedApps) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                //非系统应用
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Builds the row list off the main thread and hands it to the activity on the main thread.
     */
    public class LoadAppInfoTask extends AsyncTask<Void, Void, List<MD5Entity>>{

        private MD5Activity mActivity;

        public LoadAppInfoTask(MD5Activity activity) {
            mActivity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<MD5Entity> doInBackground(Void... voids) {
            // Runs on a pool thread; each app becomes a new MD5Entity holding its ApplicationInfo,
            // and one that fails to build is skipped with its error logged.
            List<ApplicationInfo> applicationInfoList = mActivity.getAllUserApk(mActivity);
            List<MD5Entity> entities = new ArrayList<>();
            MD5Entity md5Entity;
            for (ApplicationInfo applicationInfo : applicationInfoList) {
                try {
                    md5Entity = new MD5Entity();
                    md5Entity.setApplicationInfo(applicationInfo);
                    entities.add(md5Entity);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            return entities;
        }

        @Override
        protected void onPostExecute(List<MD5Entity> entities) {
            // Runs on the main thread after the load, installs the adapter and starts the chain at
            // row 0 through the activity's own setMd5.
            mActivity.mAdapter = new ItemMd5Adapter(mActivity, entities);
            mActivity.mLv.setAdapter(mActivity.mAdapter);
            setMd5(0);
        }
    }
}
