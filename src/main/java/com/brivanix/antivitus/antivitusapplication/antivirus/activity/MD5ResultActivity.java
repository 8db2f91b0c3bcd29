/*
 * Shows the per-engine scan results for one installed app and lets the user uninstall it, then
 * reports the outcome to the caller. onCreate reads an MD5Entity from the "entity" intent extra
 * and copies each engine name and its result from the response's scan map into an AntivirusData
 * row. It hands those rows to ItemMd5ResultAdapter for the list, or shows the safe text when there
 * are none. The uninstall button opens the system delete screen, and onActivityResult checks
 * whether the package is still installed to choose RESULT_CANCELED or RESULT_OK before finishing.
 */
package com.brivanix.antivitus.antivitusapplication.antivirus.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.antivirus.entity.MD5Entity;
import com.brivanix.antivitus.antivitusapplication.antivirus.entity.Scans;
import com.brivanix.antivitus.antivitusapplication.base.UnLockActivity;
import com.brivanix.antivitus.antivitusapplication.utils.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MD5ResultActivity extends UnLockActivity {

    /**
     * These view fields stay null until ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.iv_icon)
    ImageView mIvIcon;
    @BindView(R.id.lv)
    ListView mLv;
    @BindView(R.id.bt_uninstall)
    Button mBtUninstall;
    @BindView(R.id.tv_safe)
    TextView mTvSafe;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.native_layout)
    FrameLayout mNativeLayout;

    /**
     * Set once in onCreate. The click and result handlers read its ApplicationInfo, and the early
     * return in onCreate keeps them from being registered when it is null.
     */
    private MD5Entity mEntity = null;
    private ItemMd5ResultAdapter mAdapter;
    private HashMap<String, Scans> mHashMap;
    private List<AntivirusData> mList = new ArrayList<>();
    private static final String CATEGORY = "APK详细界面";
    private static final String ACTION = "点击";
    /**
     * Matched in onActivityResult to recognise the return from the uninstall screen.
     */
    private static final int DELETE_APP_REQUEST = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_md5_result);
        // Binding has to come after setContentView, because the views are looked up in the content
        // that call installs.
        ButterKnife.bind(this);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }
        mEntity = getIntent().getParcelableExtra("entity");
        // Without an entity and its response there is nothing to show, so the caller gets
        // RESULT_CANCELED.
        if (mEntity == null || mEntity.getResponse() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mIvIcon.setImageDrawable(mEntity.getApplicationInfo().loadIcon(getPackageManager()));
        mTvName.setText(getPackageManager().getApplicationLabel(mEntity.getApplicationInfo()));
        mHashMap = mEntity.getResponse().getScans();
        // HashMap keys come back in no defined order, so rows are not sorted by engine or result.
        // Each engine key yields exactly one row.
        Set<String> keys = mHashMap.keySet();
        for (String engine : keys) {
            AntivirusData data = new AntivirusData();
            data.name = engine;
            data.result = mHashMap.get(engine).getResult();
            mList.add(data);
        }
        // A scan map with zero engines leaves the list hidden and shows the safe text instead.
        if (mList != null && mList.size() != 0) {
            mLv.setVisibility(View.VISIBLE);
            mTvSafe.setVisibility(View.GONE);
            mAdapter = new ItemMd5ResultAdapter(MD5ResultActivity.this,mList);
            mLv.setAdapter(mAdapter);
        } else {
            mLv.setVisibility(View.GONE);
            mTvSafe.setVisibility(View.VISIBLE);
        }

        mBtUninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // For example, the package com.example.app becomes the URI
                // "package:com.example.app", which ACTION_DELETE uses to pick the app to remove.
                Uri packageUri = Uri.parse("package:" + mEntity.getApplicationInfo().packageName);
                intent.setAction(Intent.ACTION_DELETE);
                intent.setData(packageUri);
                startActivityForResult(intent, DELETE_APP_REQUEST);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("requestCode:" + requestCode);
        System.out.println("resultCode:" + resultCode);
        switch (requestCode) {
            case DELETE_APP_REQUEST:
                if (Common.isInstalled(MD5ResultActivity.this, mEntity.getApplicationInfo().packageName)) {
                    System.out.println("删除失败------>");
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                } else {
                    //卸载成功
                    System.out.println("删除成功------>");
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
        }
    }

    /**
     * One list row: the engine name and the text that engine reported.
     */
    class AntivirusData {
        String name;
        String result;
    }

    public class ItemMd5ResultAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private Context mContext;
        private List<AntivirusData> mList;

        public ItemMd5ResultAdapter(Context context,
                                    List<AntivirusData> list) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
            mList = list;
        }

        public int getCount() {
            return mList.size();
        }

        public AntivirusData getItem(int position) {
            return mList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled convertView already carries its ViewHolder in the tag. Only a new view is
         * inflated and tagged, and every position is then refilled from its own row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.item_md5_result, parent, false);
                ViewHolder viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            }
            initializeViews(getItem(position), (ViewHolder) view.getTag());
            return view;
        }

        protected class ViewHolder {
            private TextView tvName;
            private TextView tvResult;

            public ViewHolder(View view) {
                tvName = (TextView) view.findViewById(R.id.tv_name);
                tvResult = (TextView) view.findViewById(R.id.tv_result);
            }
        }

        /**
         * String concatenation turns null into the text "null". For example, a null result shows
         * "null" in red, because only the exact string "safe" is drawn black.
         */
        private void initializeViews(final AntivirusData data, ViewHolder holder) {
            holder.tvName.setText("" + data.name);
            holder.tvResult.setText("" + data.result);
            if ("safe".equals(data.result)) {
                holder.tvResult.setTextColor(getResources().getColor(R.color.text_black));
            } else {
                holder.tvResult.setTextColor(getResources().getColor(R.color.red));
            }
        }
    }
}
