/*
 * Shows the device's launcher apps in a searchable list where tapping a row toggles whether that
 * app is locked, and stores the locked package names through AppLockerPreference. onStart runs
 * LoadAppInfoTask when a refresh is pending; the task queries launcher activities, marks the
 * stored locked ones, puts locked apps before unlocked ones and hands the list to the adapter. The
 * adapter loads icons off the main thread into an LRU cache and, on API 21 and later, asks for
 * usage access before a toggle when that settings screen exists. A local broadcast whose action is
 * the class name plus NEED_REFRESH marks the list for reload on the next start.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LruCache;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.AppLockerPreference;
import com.brivanix.antivitus.antivitusapplication.app.lock.view.DividerItemDecoration;
import com.brivanix.antivitus.antivitusapplication.base.LockActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppListActivity extends LockActivity {

    /**
     * Shown while the list loads; cleared by onStop or by LoadAppInfoTask when the load finishes.
     */
    private ProgressDialog mLoadingDialog;
    private RecyclerView mAppListRecyclerView;
    /**
     * The full loaded list: search filters copy from it and saveToPreference reads lock flags from
     * it, so it is null until the first load completes.
     */
    private List<AppItem> mAppItems;
    private static final String TAG = "MainActivity";
    /**
     * Set at creation and by the refresh broadcast, cleared once onStart starts a load.
     */
    private boolean mNeedRefresh;
    public static final String NEED_REFRESH = ".need_refresh";
    private BroadcastReceiver mRefreshReceiver;
    /**
     * Keeps onStart from launching a second load; set from the task's background thread and
     * cleared in its onPostExecute.
     */
    private boolean mIsAsyncTaskExecuting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);

        // init toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.applock_main_title_apps);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Makes the first onStart load the list.
        mNeedRefresh = true;
        // init recycler view
        mAppListRecyclerView = (RecyclerView) findViewById(R.id.app_list);
        mAppListRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mAppListRecyclerView.setLayoutManager(layoutManager);
        RecyclerView.Adapter adapter = new AppListAdapter(this);
        mAppListRecyclerView.setAdapter(adapter);
        mAppListRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.dividerline));

        // The action is the simple class name plus NEED_REFRESH, e.g.
        // AppListActivity.need_refresh; senders must build the same string.
        final String className = AppListActivity.class.getSimpleName();
        mRefreshReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals(className + NEED_REFRESH)) {
                    mNeedRefresh = true;
                }

            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(className + NEED_REFRESH);
        // Registered for the activity's whole life and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRefreshReceiver, intentFilter);

    }

    /**
     * Rebuilds the whole stored list from the current lock flags, so each toggle saves every
     * locked package name, not only the one that changed.
     */
    private void saveToPreference() {
        List<String> list = new ArrayList<>();
        for (AppItem appItem : mAppItems) {
            if (appItem.isLocked) {
                // add to preference here
                list.add(appItem.packageName);
            }
        }
        AppLockerPreference.getInstance(this).saveApplicationList(list.toArray(new String[]{}));
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Loads only when the preference reports start-up finished, a refresh is pending and no
        // load is running.
        if (AppLockerPreference.getInstance(this).isFinishStartUp() && mNeedRefresh && !mIsAsyncTaskExecuting) {
            mLoadingDialog = ProgressDialog.show(this, getResources().getString(R.string.applock_progress_dlg_title),
                    getResources().getString(R.string.applock_progress_dlg_content));
            // The thread pool executor runs the task in parallel instead of queueing it behind
            // other AsyncTasks on the default serial executor.
            new LoadAppInfoTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Cleared at once, so a later onStart loads again only after another refresh
            // broadcast.
            mNeedRefresh = false;
        }
    }

    @Override
    protected void onStop() {
        // Dismissed when the activity stops; the task's onPostExecute then finds the field null
        // and skips its own dismiss.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mRefreshReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRefreshReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_lock_activtiy_main, menu);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Before the first load finishes there is nothing to filter, but the event is
                // still reported as handled.
                if(mAppItems != null) {
                    // Matching is a case-insensitive substring test on the label, e.g. "cam"
                    // matches "Camera"; an empty or all-space query restores the full list object
                    // itself.
                    String search = newText.trim().toLowerCase();
                    RecyclerView.Adapter adapter = mAppListRecyclerView.getAdapter();
                    if(search.isEmpty()) {
                        ((AppListAdapter)adapter).setAppList(mAppItems);
                    } else {
                        // The filtered list holds the same AppItem objects, so a toggle in
                        // filtered view updates mAppItems and saveToPreference sees it.
                        List<AppItem> adpaterData = new ArrayList<>();
                        for (AppItem appItem : mAppItems) {
                            if(appItem.label.toLowerCase().contains(search)) {
                                adpaterData.add(appItem);
                            }
                        }
                        ((AppListAdapter) adapter).setAppList(adpaterData);
                    }
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_setting) {
            startActivity(new Intent(this, UserPreferenceActivity.class));
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onTrimMemory(int level) {
        // At TRIM_MEMORY_RUNNING_LOW or any higher level every cached icon is dropped; icons
        // reload on their next bind.
        if(level >= TRIM_MEMORY_RUNNING_LOW) {
            AppListAdapter adapter = ((AppListAdapter)mAppListRecyclerView.getAdapter());
            adapter.getIconCache().evictAll();
        }
        super.onTrimMemory(level);
    }

    /**
     * Sorted by label with String.compareTo, which is case-sensitive, so labels starting with an
     * uppercase letter come before lowercase ones.
     */
    public static class AppItem implements Comparable<AppItem>{
        public String packageName;
        public String name;
        public String label;
        public Drawable icon;
        /**
         * True when the package is in the stored locked list; flipped by the adapter when the row
         * is tapped.
         */
        public boolean isLocked;

        @Override
        public int compareTo(AppItem another) {
            return this.label.compareTo(another.label);
        }
    }



    /**
     * Binds AppItems to rows, caches icons by package name and handles row taps, which either
     * toggle the lock or ask for usage access.
     */
    public static class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppItemViewHolder> implements View.OnClickListener {
        private List<AppItem> mAppList;
        private AppListActivity mActivity;
        private LruCache<String, Drawable> mIconCache;


        public AppListAdapter(AppListActivity activity) {
            mActivity = activity;
            // The limit is a quarter of the VM's max heap in kilobytes; since sizeOf is not
            // overridden, LruCache counts each icon as 1, so e.g. a 256 MB heap gives 262144 / 4 =
            // 65536 entries.
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            int cacheSize = maxMemory / 4;
            mIconCache = new LruCache<>(cacheSize);
        }


        /**
         * Keeps the given list by reference; callers call notifyDataSetChanged afterwards.
         */
        public void setAppList(List<AppItem> list) {
            mAppList = list;
        }

        public List<AppItem> getAppList() { return mAppList; }

        public LruCache<String, Drawable> getIconCache() {
            return  mIconCache;
        }

        public static class AppItemViewHolder extends RecyclerView.ViewHolder {
            public ImageView iconImageView;
            public TextView labelTextView;
            public ImageView lockStateImageView;
            public LinearLayout appLayout;
            /**
             * Cast from the row's context, so rows must be inflated from a parent inside an
             * AppListActivity.
             */
            public AppListActivity mAppListActivity;

            public AppItemViewHolder(View itemView) {
                super(itemView);
                mAppListActivity = ((AppListActivity) itemView.getContext());
                appLayout = (LinearLayout) itemView.findViewById(R.id.app_layout);
                iconImageView = (ImageView) itemView.findViewById(R.id.app_icon);
                labelTextView = (TextView) itemView.findViewById(R.id.app_label);
                lockStateImageView = (ImageView) itemView.findViewById(R.id.app_lock_state);
            }
        }

        @Override
        public AppListAdapter.AppItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.app_item_layout, parent, false);
            return new AppItemViewHolder(v);
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(final AppListAdapter.AppItemViewHolder holder, int position) {
            final AppItem item = mAppList.get(position);
            // Icons are cached by package name, so every row of one package shares one drawable.
            final Drawable icon = mIconCache.get(item.packageName);
            final Resources resources = holder.iconImageView.getResources();
            // The icon view's tag holds its pending load; cancelling it on every rebind, a cached
            // icon included, keeps a recycled row from receiving the previous app's icon, since a
            // cancelled task never reaches onPostExecute.
            AsyncTask<String, Void, Drawable> asyncTask = (AsyncTask<String, Void, Drawable>) holder.iconImageView.getTag();
            if(asyncTask != null) {
                asyncTask.cancel(true);
            }
            if(icon != null) {
                holder.iconImageView.setImageDrawable(icon);

            } else {
                // Placeholder until the background load finishes; an OutOfMemoryError here is
                // logged and the view keeps whatever image it had.
                try{
                    holder.iconImageView.setImageResource(R.drawable.lock_white);
                } catch (java.lang.OutOfMemoryError e) {
                    e.printStackTrace();
                }
                asyncTask = new AsyncTask<String, Void, Drawable>() {
                    @Override
                    protected Drawable doInBackground(String... params)
                    {
                        if (params.length > 0) {
                            String packageName = params[0];
                            PackageManager packageManager = mActivity.getPackageManager();
                            try {
                                Drawable drawable = packageManager.getApplicationIcon(packageName);
                                // Only bitmap icons wider or taller than 168 pixels are scaled,
                                // always to 168 by 168 whatever their aspect ratio, e.g. 192x144
                                // becomes 168x168; other drawables and smaller bitmaps are
                                // returned as loaded.
                                if(drawable instanceof BitmapDrawable) {
                                    Bitmap srcBitmap = ((BitmapDrawable) drawable).getBitmap();
                                    int iconWidth = 168;
                                    int iconHeight = 168;
                                    if(srcBitmap.getWidth() > iconWidth || srcBitmap.getHeight() > iconHeight) {
                                        srcBitmap = Bitmap.createScaledBitmap(srcBitmap, iconWidth, iconHeight, true);

                                        return new BitmapDrawable(resources, srcBitmap);
                                    }
                                }
                                return drawable;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            } catch (java.lang.OutOfMemoryError e) {
                                e.printStackTrace();
                            } catch (java.lang.IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Drawable drawable) {
                        // Null results are not cached, so the next bind of that package tries
                        // again.
                        if(drawable != null ) {
                            if(item.packageName.equals("cn.csdn.activity")) {
                                Log.d("", "");
                            }
                            holder.iconImageView.setImageDrawable(drawable);
                            mIconCache.put(item.packageName, drawable);
                        }
                    }
                };
                // The tag lets the next bind of this view find and cancel this task.
                holder.iconImageView.setTag(asyncTask);
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.packageName);
            }

            holder.labelTextView.setText(item.label);
            holder.lockStateImageView.setImageResource(item.isLocked ? R.drawable.ic_lock: R.drawable.ic_lock_open);
            // Before Lollipop the lock icon is tinted in code: accent color when locked, gray when
            // not.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Context context = holder.lockStateImageView.getContext();
                if(item.isLocked) {
                    holder.lockStateImageView.setColorFilter(context.getResources().getColor(R.color.applock_colorAccent), PorterDuff.Mode.SRC_ATOP);
                } else {
                    holder.lockStateImageView.setColorFilter(context.getResources().getColor(R.color.applock_startupWizardUnselectGray), PorterDuff.Mode.SRC_ATOP);
                }
            }
            // The row's tag carries its AppItem so the shared onClick knows which app was tapped.
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(this);
            holder.appLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return mAppList != null ? mAppList.size() : 0;
        }

        @Override
        public void onClick(View v) {
            // v is the whole row, so the lock icon is looked up inside it.
            ImageView lockStateView = (ImageView) v.findViewById(R.id.app_lock_state);

            AppItem appItem = (AppItem) v.getTag();
            boolean isGrant = isGrant();
            if(appItem != null) {
                // On API 21+ without usage access, where a usage access settings screen exists,
                // the tap only opens the explanation dialog and the lock stays as it was;
                // otherwise, including devices with no such screen, the lock flips, animates and
                // the locked list is saved.
                if(Build.VERSION.SDK_INT >= 21 && !isGrant
                        && isIntentExisting(mActivity, Settings.ACTION_USAGE_ACCESS_SETTINGS)) {
                    if(isIntentExisting(mActivity, Settings.ACTION_USAGE_ACCESS_SETTINGS)) {
                        initDialog().show();
                    }
                } else {
                    appItem.isLocked = !appItem.isLocked;
                    showLockAnimation(lockStateView, appItem.isLocked);
                    mActivity.saveToPreference();
                }
            }
        }

        /**
         * Spins the view one full turn about its centre in 200 ms and swaps the icon only when the
         * spin ends, so the new state shows after the rotation.
         */
        public void showLockAnimation(final View view, final boolean isLock) {
            RotateAnimation animation = new RotateAnimation(0, 360, view.getWidth()/2, view.getHeight()/2);
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(view instanceof ImageView) {
                        ((ImageView) view).setImageResource(isLock ? R.drawable.ic_lock: R.drawable.ic_lock_open);
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            if(isLock) {
                                ((ImageView)view).setColorFilter(view.getContext().getResources().getColor(R.color.applock_colorAccent), PorterDuff.Mode.SRC_ATOP);
                            } else {
                                ((ImageView)view).setColorFilter(view.getContext().getResources().getColor(R.color.applock_startupWizardUnselectGray), PorterDuff.Mode.SRC_ATOP);
                            }
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(animation);
        }

        /**
         * Below API 21 there is no usage access check, so access counts as granted.
         */
        public boolean isGrant() {
            if(Build.VERSION.SDK_INT < 21) {
                return true;
            } else {
                return usageAccessGranted(mActivity);
            }
        }

        private Dialog initDialog() {
            final Dialog dialog = new Dialog(mActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so it closes only through its two buttons.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_last_step);
            dialog.findViewById(R.id.dlg_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.dlg_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before API 23 no overlay grant is checked, so the guide overlay is always
                    // tried; from API 23 it is shown only when overlay permission is held,
                    // otherwise only the settings screen opens.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        openPermissionSettingWithOverlay(v);
                    } else if (Settings.canDrawOverlays(v.getContext())) {
                        openPermissionSettingWithOverlay(v);
                    } else {
                        openPermissionSetting();
                    }
                    dialog.dismiss();
                }
            });
            return dialog;
        }

        /**
         * Opens usage access settings, then shows the guide overlay 500 ms later, after the
         * settings screen has been started.
         */
        private void openPermissionSettingWithOverlay(View view) {
            openPermissionSetting();
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showOverlay();
                }
            }, 500);
        }

        private void openPermissionSetting() {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            try {
                mActivity.startActivity(intent);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        private void showOverlay() {
            // A full-screen, translucent system alert window, held to portrait and centered, drawn
            // over the app in front.
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT);
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            params.gravity = Gravity.CENTER;
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view =  inflater.inflate(R.layout.dialog_enable_usage_access, null);
            final WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
            wm.addView(view, params);
            // Dismiss handlers are attached only 500 ms after the view is attached; until then
            // taps do not remove it.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(final View v) {
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    wm.removeView(view);
                                }
                            });
                            view.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // Besides a click, a cancelled touch gesture also removes the
                                    // overlay.
                                    if(event.getAction() == MotionEvent.ACTION_CANCEL) {
                                        wm.removeView(view);
                                        return true;
                                    }
                                    return false;
                                }
                            });
                        }
                    }, 500);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {

                }
            });
        }

        /**
         * True when at least one activity resolves the action; used to skip the usage access
         * prompt on devices without that settings screen.
         */
        public boolean isIntentExisting(Context context, String action) {
            final PackageManager packageManager = context.getPackageManager();
            final Intent intent = new Intent(action);
            @SuppressLint("InlinedApi") List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return list.size() > 0;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public static boolean usageAccessGranted(Context context) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOpNoThrow returns a mode instead of throwing; only MODE_ALLOWED counts, so
            // default or ignored modes read as not granted.
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), context.getPackageName());
            return (mode == AppOpsManager.MODE_ALLOWED);
        }


    }

    /**
     * Builds the app list off the main thread and installs it in the adapter when done; it holds a
     * reference to the activity for the task's whole run.
     */
    public static class LoadAppInfoTask extends AsyncTask<Void, Void, List<AppItem>> {

        private AppListActivity mAppListActivity;


        public LoadAppInfoTask(AppListActivity activity) {
            mAppListActivity = activity;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("LoadAppInfoTask.onPreExecute");
        }

        @Override
        protected List<AppItem> doInBackground(Void... params) {
            System.out.println("LoadAppInfoTask.doInBackground");
            mAppListActivity.mIsAsyncTaskExecuting = true;
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Only launcher-category activities are listed; a package with several launcher
            // activities appears once per activity.
            List<ResolveInfo> resolveInfoList = mAppListActivity.getPackageManager().queryIntentActivities(intent, 0);
            String[] appList = AppLockerPreference.getInstance( mAppListActivity).getApplicationList();
            // A set gives constant-time lookups while marking each launcher entry as locked or
            // not.
            Set<String> lockedAppSet = new HashSet<>(appList.length);
            Collections.addAll(lockedAppSet, appList);
            String myName = mAppListActivity.getPackageName();
            ArrayList<AppItem> lockedItems = new ArrayList<>(lockedAppSet.size());
            // The unlocked list's starting capacity is launcher entries minus stored locked names,
            // e.g. 40 - 5 = 35; when more names are stored than entries exist it falls back to the
            // default, since ArrayList rejects a negative capacity.
            ArrayList<AppItem> unlockItems = resolveInfoList.size() - lockedAppSet.size() < 0 ?
                    new ArrayList<AppItem>() :
                    new ArrayList<AppItem>(resolveInfoList.size() - lockedAppSet.size());
            for (ResolveInfo resolveInfo : resolveInfoList) {
                // This app itself is left out, so it never appears in the list to lock.
                if (!myName.equals(resolveInfo.activityInfo.packageName)) {
                    AppItem appItem = new AppItem();
                    appItem.packageName = resolveInfo.activityInfo.packageName;
                    appItem.name = resolveInfo.activityInfo.name;
                    appItem.label = resolveInfo.activityInfo.loadLabel(mAppListActivity.getPackageManager()).toString();
                    appItem.isLocked = lockedAppSet.contains(appItem.packageName);
                    if(appItem.isLocked) {
                        lockedItems.add(appItem);
                    } else {
                        unlockItems.add(appItem);
                    }

                }
            }
            // Each group is sorted by label on its own, then locked apps are placed ahead of
            // unlocked ones.
            Collections.sort(lockedItems);
            Collections.sort(unlockItems);
            ArrayList<AppItem> appItems = new ArrayList<>(resolveInfoList.size());
            appItems.addAll(lockedItems);
            appItems.addAll(unlockItems);

            return appItems;
        }

        @Override
        protected void onPostExecute(List<AppItem> appItems) {
            System.out.println("LoadAppInfoTask.onPostExecute");
            // Cleared first so a later onStart can load again.
            mAppListActivity.mIsAsyncTaskExecuting = false;
            super.onPostExecute(appItems);
            // The adapter gets the full list, so any search filter typed during the load is not
            // reapplied.
            mAppListActivity.mAppItems = appItems;
            RecyclerView.Adapter adapter = mAppListActivity.mAppListRecyclerView.getAdapter();
            ((AppListAdapter)adapter).setAppList(appItems);
            adapter.notifyDataSetChanged();
            // The dialog may already be gone if onStop ran first.
            if (mAppListActivity.mLoadingDialog != null && mAppListActivity.mLoadingDialog.isShowing()) {
                try{
                    mAppListActivity.mLoadingDialog.dismiss();
                    mAppListActivity.mLoadingDialog = null;
                    System.out.println("is End.....");
                }catch (IllegalArgumentException e ){
                    e.printStackTrace();
                }
            }
        }
    }
}
