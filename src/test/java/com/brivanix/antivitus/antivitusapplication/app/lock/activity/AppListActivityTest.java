/*
 * Robolectric tests that drive AppListActivity, PackageAddDialogActivity and the app's own lock
 * request through a shadow package manager and the shadow application's queues of started
 * activities and services. install makes a package look launchable. rows waits for the list to
 * fill and then lays it out, so its labels can be read and its rows tapped. nextStarted and
 * nextShowLock pull matching intents off those queues. The password stored in setUp counts as
 * finished set-up, and the new-app dialog and lock-screen tests rely on it.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.activity;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brivanix.antivitus.antivitusapplication.AntiVirusApplication;
import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.antivirus.PackageAddedReceiver;
import com.brivanix.antivitus.antivitusapplication.app.lock.service.DetectorService;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.AppLockerPreference;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.LockScreenUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing apps to lock, the new-app dialog, and the app's own locked screens. */
@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {
    private Application app;
    private AppLockerPreference pref;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The preference object is shared app-wide, so each value stored here stays set until a
        // test changes it.
        pref = AppLockerPreference.getInstance(app);
        // With a number password stored, the new-app dialog is offered and "1234" unlocks the lock
        // screen; one test clears it to check the not-yet-set-up case.
        pref.saveNumberPassword("1234");
    }

    /**
     * Registers the package and also a launcher activity for it; the label is set on both infos,
     * so the row shows it whichever one is read.
     */
    private void install(String pkg, String label) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        info.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = info;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = info;
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = activity;
        // Matching ACTION_MAIN with CATEGORY_LAUNCHER makes the package answer a launcher query,
        // which is how it becomes a row.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolveInfo);
    }

    /** Labels of the rows on screen, once the app list has loaded (waits up to 3 s). */
    private List<String> rows(AppListActivity activity, int expected) throws InterruptedException {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.app_list);
        // Polls at most 150 times at 20 ms (about 3 s), idling the main looper each time so
        // results posted by the background load get applied; it stops once the adapter holds the
        // expected count. On timeout it goes on quietly, so the label assertion is the one that
        // fails.
        for (int i = 0; i < 150 && (list.getAdapter().getItemCount() != expected); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A RecyclerView has no child views until it is measured and laid out; 480 by 1600 pixels
        // gives room for the few rows these tests create.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<String> labels = new ArrayList<>();
        // Children are read in on-screen order, so the returned list is the order the user sees.
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.app_label)).getText().toString());
        }
        return labels;
    }

    /**
     * The index is a child view index, so rows must have laid the list out first.
     */
    private void tapRow(AppListActivity activity, int index) {
        ((RecyclerView) activity.findViewById(R.id.app_list)).getChildAt(index).performClick();
    }

    /**
     * Consumes the queue: started activities of other classes before the match are dropped, and a
     * later call won't see them. Returns null once the queue is empty.
     */
    private Intent nextStarted(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Also consumes the queue of started services, skipping any intent whose SHOW_LOCK_SCREEN
     * extra is missing or false.
     */
    private Intent nextShowLock() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getBooleanExtra(DetectorService.SHOW_LOCK_SCREEN, false)) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void listsLauncherAppsLockedFirst_tapTogglesLock_searchFilters_settingsOpen() throws Exception {
        install("com.example.zeta", "Zeta");
        install("com.example.alpha", "Alpha");
        install("com.example.mail", "Mail");
        // Zeta is locked before the screen opens, and the expected order puts it above the
        // unlocked Alpha and Mail.
        pref.saveApplicationList(new String[]{"com.example.zeta"});
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        assertEquals(Arrays.asList("Zeta", "Alpha", "Mail"), rows(activity, 3));

        // Tapping the unlocked Alpha appends it after zeta in the stored list. Tapping index 0
        // next removes Zeta, which shows the first tap did not move Alpha into the first row.
        tapRow(activity, 1);
        assertEquals(Arrays.asList("com.example.zeta", "com.example.alpha"), Arrays.asList(pref.getApplicationList()));
        tapRow(activity, 0);
        assertEquals(Arrays.asList("com.example.alpha"), Arrays.asList(pref.getApplicationList()));

        // Idles so pending main-thread work runs before the toolbar's menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // The upper-case query "AL" still matches "Alpha" and not "Mail", so the filter ignores
        // case.
        search.setQuery("AL", false);
        assertEquals(Arrays.asList("Alpha"), rows(activity, 1));
        // A query of a single space brings back all three rows, as if no filter were set.
        search.setQuery(" ", false);
        assertEquals(3, rows(activity, 3).size());

        shadowOf(activity).clickMenuItem(R.id.action_setting);
        assertNotNull(nextStarted(UserPreferenceActivity.class));
    }

    @Test
    public void rowReboundToACachedIconKeepsItWhenTheEarlierLoadEnds() throws Exception {
        install("com.example.alpha", "Alpha");
        install("com.example.beta", "Beta");
        // Alpha gets an icon in the package manager, so its load has a drawable to return.
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.alpha", new ColorDrawable(1));
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.app_list);
        rows(activity, 2);
        AppListActivity.AppListAdapter adapter = (AppListActivity.AppListAdapter) list.getAdapter();
        // A holder of its own, outside the list's layout, so only the test binds it.
        AppListActivity.AppListAdapter.AppItemViewHolder row = adapter.onCreateViewHolder(list, 0);
        // With the cache empty, binding Alpha has to start an asynchronous load, and the task is
        // kept as the image view's tag.
        adapter.getIconCache().evictAll();
        adapter.onBindViewHolder(row, 0); // Alpha: its icon loads
        AsyncTask<?, ?, ?> load = (AsyncTask<?, ?, ?>) row.iconImageView.getTag();
        Drawable beta = new ColorDrawable(2);
        // Putting Beta in the cache makes the rebind take the cached path and set the icon at
        // once.
        adapter.getIconCache().put("com.example.beta", beta);
        adapter.onBindViewHolder(row, 1); // scrolled: Beta, from the cache
        // Waits up to about 3 s for Alpha's load to finish; when it ends, it must not replace
        // Beta's icon on the reused row.
        for (int i = 0; i < 150 && load.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(AsyncTask.Status.FINISHED, load.getStatus());
        assertEquals(beta, row.iconImageView.getDrawable());
    }

    @Test
    public void listReloadsOnTheNextStartOnlyAfterTheRefreshBroadcast() throws Exception {
        install("com.example.alpha", "Alpha");
        ActivityController<AppListActivity> controller = Robolectric.buildActivity(AppListActivity.class).setup();
        assertEquals(Arrays.asList("Alpha"), rows(controller.get(), 1));
        install("com.example.beta", "Beta");
        // A full stop-and-restart cycle alone does not reload the list, so Beta, installed after
        // the first load, stays hidden.
        controller.pause().stop().restart().start().resume();
        assertEquals(Arrays.asList("Alpha"), rows(controller.get(), 1));

        // The action is "AppListActivity" plus NEED_REFRESH, sent locally; after the idle, the
        // next start reloads.
        android.support.v4.content.LocalBroadcastManager.getInstance(app)
                .sendBroadcast(new Intent("AppListActivity" + AppListActivity.NEED_REFRESH));
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().restart().start().resume();
        assertEquals(Arrays.asList("Alpha", "Beta"), rows(controller.get(), 2));
    }

    @Test
    public void newAppDialog_okLocksTheAppAndRefreshesTheList() throws Exception {
        install("com.example.alpha", "Alpha");
        ActivityController<AppListActivity> list = Robolectric.buildActivity(AppListActivity.class).setup();
        assertEquals(Arrays.asList("Alpha"), rows(list.get(), 1));

        install("com.example.chat", "Chat");
        // The receiver is called directly with a package: URI; with a password set, it starts the
        // dialog offering to lock Chat.
        new PackageAddedReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chat")));
        Intent offer = nextStarted(PackageAddDialogActivity.class);
        assertNotNull(offer);
        PackageAddDialogActivity dialog = Robolectric.buildActivity(PackageAddDialogActivity.class, offer).setup().get();
        // The title uses the installed app's label.
        assertEquals("Lock Chat?", ((TextView) dialog.findViewById(R.id.lock_dlg_title)).getText().toString());
        dialog.findViewById(R.id.dlg_ok).performClick();
        assertTrue(dialog.isFinishing());
        assertTrue(pref.containLockedApp("com.example.chat"));

        // No refresh broadcast is sent by the test itself, so the reload after this restart comes
        // from the OK path; Chat, now locked, is listed first.
        shadowOf(Looper.getMainLooper()).idle();
        list.pause().stop().restart().start().resume();
        assertEquals(Arrays.asList("Chat", "Alpha"), rows(list.get(), 2));

        // Offered again once locked, it closes at once.
        PackageAddDialogActivity again = Robolectric.buildActivity(PackageAddDialogActivity.class, offer).setup().get();
        // Reusing the same offer once Chat is locked, the dialog finishes during setup and never
        // sets its layout, so the title view is absent.
        assertTrue(again.isFinishing());
        assertNull(again.findViewById(R.id.lock_dlg_title));
    }

    @Test
    public void newAppDialog_notOfferedBeforeSetUp_cancelLeavesTheAppUnlocked() {
        // A null password means set-up is not finished, and the receiver then offers nothing.
        pref.saveNumberPassword(null);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chat"));
        new PackageAddedReceiver().onReceive(app, added);
        assertNull(nextStarted(PackageAddDialogActivity.class));

        pref.saveNumberPassword("1234");
        new PackageAddedReceiver().onReceive(app, added);
        PackageAddDialogActivity dialog = Robolectric.buildActivity(PackageAddDialogActivity.class,
                nextStarted(PackageAddDialogActivity.class)).setup().get();
        // Chat was never installed in this test, so no label is found and the generic title is
        // shown.
        assertEquals("Lock New App?", ((TextView) dialog.findViewById(R.id.lock_dlg_title)).getText().toString());
        dialog.findViewById(R.id.dlg_cancel).performClick();
        assertTrue(dialog.isFinishing());
        assertFalse(pref.containLockedApp("com.example.chat"));
    }

    @Test
    public void lockedScreenAsksForThePasswordWhenComingBackAfterTheAppWasLeft() {
        // The cast works because the application under test is AntiVirusApplication.
        AntiVirusApplication application = (AntiVirusApplication) app;
        // As the set-up wizard does before opening it: no password asked this time.
        application.setIsNeedOpenLockScreen(false);
        ActivityController<AppListActivity> screen = Robolectric.buildActivity(AppListActivity.class).setup();
        assertNull(nextShowLock());

        // Another screen of the app in front and back again: no password.
        screen.pause();
        // The settings screen is created before this screen stops, as the system orders a switch
        // between screens of one app, so the app never looks left and no lock is requested.
        ActivityController<UserPreferenceActivity> settings = Robolectric.buildActivity(UserPreferenceActivity.class).setup();
        screen.stop();
        settings.pause();
        screen.restart().start().resume();
        settings.stop().destroy();
        assertNull(nextShowLock());

        // The user leaves the app and comes back.
        screen.pause().stop().restart().start().resume();
        // This time nothing else of the app starts before this screen stops, so coming back asks
        // DetectorService to show the lock screen, naming this package and activity.
        Intent show = nextShowLock();
        assertNotNull(show);
        assertEquals(app.getPackageName(), show.getStringExtra(LockScreenUtils.BlockedPackageName));
        assertEquals(AppListActivity.class.getName(), show.getStringExtra(LockScreenUtils.BlockedActivityName));
        // (Robolectric's restart() runs onStart too, so the request may have come twice.)
        shadowOf(app).clearStartedServices();

        // The lock service puts up the lock screen; the right password lets the screen stay.
        ServiceController<DetectorService> service = Robolectric.buildService(DetectorService.class, show).create().startCommand(0, 1);
        // Handling that request, the service starts LockScreenActivity here.
        Intent lock = nextStarted(LockScreenActivity.class);
        screen.pause();
        ActivityController<LockScreenActivity> lockScreen = Robolectric.buildActivity(LockScreenActivity.class, lock).setup();
        screen.stop();
        // "1234" is the number password from setUp; the idle lets the result take effect, and the
        // lock screen finishes.
        lockScreen.get().onValidatePassword("1234");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lockScreen.get().isFinishing());
        lockScreen.pause();
        screen.restart().start().resume();
        lockScreen.stop().destroy();
        service.destroy();
        // Coming back from the lock screen counts as staying in the app, so no new lock request
        // follows.
        assertNull(nextShowLock());
        assertFalse(screen.get().isFinishing());

        // Back on the lock overlay closes the app's locked screens.
        application.killLockActivity();
        // The lock screen is gone, yet killLockActivity still finishes this screen, since it is
        // one of the app's locked screens.
        assertTrue(screen.get().isFinishing());
    }
}
