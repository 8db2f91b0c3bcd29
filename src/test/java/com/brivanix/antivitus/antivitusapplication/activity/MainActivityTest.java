/*
 * Robolectric tests of the main screen. Each test starts MainActivity, drives its tiles, toolbar
 * menus, smart-charge offer and back key, and checks the intents, services, toasts, dialogs and
 * stored preferences that result. setUp starts a scan server and points the app at it through the
 * antivirus.server property; tearDown clears the property and stops the server. Every test except
 * smartChargeIsOfferedOnceUntilDismissed first stores cancel_smart_charge_dialog as true, so the
 * delayed smart-charge offer does not appear.
 */
package com.brivanix.antivitus.antivitusapplication.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionMenuView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.antivirus.activity.MD5Activity;
import com.brivanix.antivitus.antivitusapplication.app.lock.activity.AppListActivity;
import com.brivanix.antivitus.antivitusapplication.app.lock.activity.StartUpWizardActivity;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.AppLockerPreference;
import com.brivanix.antivitus.antivitusapplication.batterysaver.activity.BatteryMainActivity;
import com.brivanix.antivitus.antivitusapplication.clean.memory.activity.CleanMemoryActivity;
import com.brivanix.antivitus.antivitusapplication.photo.lock.activity.PhotoVaultActivity;
import com.brivanix.antivitus.antivitusapplication.recommend.AsyncDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import scanserver.ScanServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * prefs is the application's default shared preferences; the tests read and write the
     * smart-charge flags there, and the activity's behaviour follows them.
     */
    private Application app;
    private SharedPreferences prefs;

    private ScanServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // the scan tile's screen asks the local scan server
        server = ScanServer.start(0, ScanServer.defaultSignatures());
        System.setProperty("antivirus.server", server.address());
    }

    @After
    public void tearDown() {
        System.clearProperty("antivirus.server");
        server.stop();
    }

    /**
     * setup() runs create, start and resume and makes the window visible, so views and menus exist
     * when this returns.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The smart-charge item belongs to the ActionMenuView in the layout, not to the options menu,
     * and must be looked up again for each started activity.
     */
    private MenuItem smartChargeItem(MainActivity activity) {
        return ((ActionMenuView) activity.findViewById(R.id.action_menu_view)).getMenu().findItem(R.id.smart_charge);
    }

    /** Follows the tile's intent and opens that screen. */
    private Intent clickAndOpen(MainActivity activity, int viewId, Class<?> expected) {
        activity.findViewById(viewId).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only what this
        // click started; a click that starts nothing gives null, and the next line then throws a
        // NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building the target from the same intent checks that the screen can start with exactly
        // those extras.
        assertNotNull(Robolectric.buildActivity((Class) expected, intent).setup().get());
        return intent;
    }

    @Test
    public void startShowsTilesAndMenusAndStartsServices() {
        // no smart-charge offer in this test
        prefs.edit().putBoolean("cancel_smart_charge_dialog", true).commit();
        MainActivity activity = start();
        assertEquals(app.getString(R.string.main_clean), ((TextView) activity.findViewById(R.id.tv_clean)).getText().toString());
        assertEquals(app.getString(R.string.main_app_lock), ((TextView) activity.findViewById(R.id.tv_app_lock)).getText().toString());
        assertEquals(app.getString(R.string.main_private_image), ((TextView) activity.findViewById(R.id.tv_private_image)).getText().toString());
        assertEquals(app.getString(R.string.main_battery_management), ((TextView) activity.findViewById(R.id.tv_battery_management)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_stay_big_round).getVisibility());
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.main_privacy));
        Menu actions = ((ActionMenuView) activity.findViewById(R.id.action_menu_view)).getMenu();
        // Five items: feedback, rating, version, privacy policy and smart charge, each exercised
        // by actionMenuItemsDoTheirJobs.
        assertEquals(5, actions.size());
        // Only checks that some service was started during start-up, not which one.
        assertNotNull(shadowOf(app).getNextStartedService());
        // the switch request fails here, so no banner is shown
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // Advancing the clock one second gives the request time to fail; the banner container must
        // still have no children after that.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adcontent)).getChildCount());
    }

    @Test
    public void tilesOpenTheirScreens() {
        prefs.edit().putBoolean("cancel_smart_charge_dialog", true).commit();
        MainActivity activity = start();

        clickAndOpen(activity, R.id.iv_stay_big_round, MD5Activity.class);
        clickAndOpen(activity, R.id.rl_clean, CleanMemoryActivity.class);
        clickAndOpen(activity, R.id.rl_battery_management, BatteryMainActivity.class);
        // app lock and private images go through the set-up wizard until it is done
        assertEquals("applock", clickAndOpen(activity, R.id.rl_app_lock, StartUpWizardActivity.class).getStringExtra("from"));
        assertEquals("imagelock", clickAndOpen(activity, R.id.rl_private_image, StartUpWizardActivity.class).getStringExtra("from"));
        // Saving a number password is enough for both tiles to skip the wizard from now on.
        AppLockerPreference.getInstance(app).saveNumberPassword("1234");
        clickAndOpen(activity, R.id.rl_app_lock, AppListActivity.class);
        clickAndOpen(activity, R.id.rl_private_image, PhotoVaultActivity.class);

        // The click may start other services too, so the loop drains the started-service queue
        // until it meets AsyncDownloadService; if the queue runs out, service is null and the next
        // assertion fails.
        activity.findViewById(R.id.iv_recommend).performClick();
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
        } while (service != null && !AsyncDownloadService.class.getName().equals(service.getComponent().getClassName()));
        assertNotNull(service);
        assertEquals("ACTION_DISPLAY", service.getAction());

        // no network: a toast instead of the scan
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.iv_stay_big_round).performClick();
        // The earlier clickAndOpen calls emptied the queue, so any intent found here could only
        // come from this click.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toolbarMenuOffersPrivacyTermsAndFeedback() {
        prefs.edit().putBoolean("cancel_smart_charge_dialog", true).commit();
        MainActivity activity = start();
        // Items by position: 0 opens PrivacyActivity with flag p, 1 opens it with flag u, and 2
        // (null here) sends a feedback mail.
        String[] expected = {"p", "u", null};
        for (int index = 0; index < 3; index++) {
            // The menu is opened again on each pass, because choosing an item dismisses it, as the
            // isShowing check below requires.
            shadowOf(activity).clickMenuItem(R.id.main_privacy);
            Dialog menu = ShadowDialog.getLatestDialog();
            assertTrue(menu.isShowing());
            ListView list = findList(menu.getWindow().getDecorView());
            assertEquals(3, list.getAdapter().getCount());
            // The fixed text must appear on a visible TextView and match exactly.
            assertTrue(containsText(menu.getWindow().getDecorView(), "隐私政策&用户协议"));
            // The row view is taken from the adapter, so the click passes a real row together with
            // its position and an id equal to that position.
            list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
            assertFalse(menu.isShowing());
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (expected[index] != null) {
                assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
                assertEquals(expected[index], intent.getStringExtra("flag"));
            } else {
                assertEquals(Intent.ACTION_SENDTO, intent.getAction());
                assertEquals("mailto:feedback@mail.example", intent.getDataString());
            }
        }
    }

    @Test
    public void actionMenuItemsDoTheirJobs() {
        prefs.edit().putBoolean("cancel_smart_charge_dialog", true).commit();
        MainActivity activity = start();
        Menu menu = ((ActionMenuView) activity.findViewById(R.id.action_menu_view)).getMenu();

        // performIdentifierAction runs an item's handler as if it were tapped; flag 0 asks for no
        // special behaviour.
        menu.performIdentifierAction(R.id.feedback, 0);
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:feedback@mail.example", feedback.getDataString());

        menu.performIdentifierAction(R.id.give_us_five_stars, 0);
        assertEquals("http://shouji.baidu.com/software/22099879.html", shadowOf(activity).getNextStartedActivity().getDataString());

        menu.performIdentifierAction(R.id.version, 0);
        assertEquals(app.getString(R.string.current_version, "1.0"), ShadowToast.getTextOfLatestToast());

        menu.performIdentifierAction(R.id.privacy_policy, 0);
        assertEquals("http://policy.example/public/html/playerprivacypolicy.html",
                shadowOf(activity).getNextStartedActivity().getDataString());

        menu.performIdentifierAction(R.id.smart_charge, 0);
        // The smart-charge item shows its offer at once, and the offer's views are found through
        // the activity's own findViewById.
        assertNotNull(activity.findViewById(R.id.tv_open));
    }

    @Test
    public void smartChargeTurnsOnAndOffFromTheDialogs() {
        prefs.edit().putBoolean("cancel_smart_charge_dialog", true).commit();
        MainActivity activity = start();
        MenuItem item = smartChargeItem(activity);
        // off: the item shakes
        assertNotNull(item.getActionView());
        // A non-null animation on the action view is the shake shown while smart charge is off.
        assertNotNull(item.getActionView().getAnimation());

        // While smart charge is off, the action view is the tap target that opens the offer, and
        // tv_open accepts it.
        item.getActionView().performClick();
        activity.findViewById(R.id.tv_open).performClick();
        // Advancing two seconds lets the offer's pending work finish before the flag, the toast
        // and the removed views are checked.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertTrue(prefs.getBoolean("smart_charge", false));
        assertEquals(app.getString(R.string.success_open_smart_charge), ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.tv_open));
        // on: the item stands still
        assertNull(item.getActionView());

        ((ActionMenuView) activity.findViewById(R.id.action_menu_view)).getMenu().performIdentifierAction(R.id.smart_charge, 0);
        // With smart charge on, the action view is null, so the offer was opened through the menu
        // item, and this time it offers tv_close.
        activity.findViewById(R.id.tv_close).performClick();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertFalse(prefs.getBoolean("smart_charge", true));
        assertEquals(app.getString(R.string.success_close_smart_charge), ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.tv_close));
        // Turning it off brings the shaking action view back.
        assertNotNull(item.getActionView());

        // a new start shows the stored state
        prefs.edit().putBoolean("smart_charge", true).commit();
        // The flag is stored before a new start, so the result shows the item reading the stored
        // state at start-up.
        assertNull(smartChargeItem(start()).getActionView());
    }

    @Test
    public void smartChargeIsOfferedOnceUntilDismissed() {
        // The cancel flag is unset here, so the offer appears by itself, but only after a delay:
        // not right after start, yet present after 1.5 seconds.
        MainActivity activity = start();
        assertNull(activity.findViewById(R.id.tv_open));
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertNotNull(activity.findViewById(R.id.tv_open));
        // Tapping the title dismisses the offer and stores the cancel flag, without turning smart
        // charge on.
        activity.findViewById(R.id.tv_title).performClick();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNull(activity.findViewById(R.id.tv_open));
        assertTrue(prefs.getBoolean("cancel_smart_charge_dialog", false));
        assertFalse(prefs.getBoolean("smart_charge", false));

        MainActivity again = start();
        // With the cancel flag stored, no offer appears even three seconds after a new start.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertNull(again.findViewById(R.id.tv_open));
    }

    @Test
    public void backAsksBeforeLeaving() {
        prefs.edit().putBoolean("cancel_smart_charge_dialog", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // Only ACTION_DOWN is sent; instead of finishing, a back press opens a confirmation
        // dialog.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog stay = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(stay.isShowing());
        // The negative button keeps the activity: the dialog closes and the activity does not
        // finish.
        stay.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(stay.isShowing());
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each back press builds a new dialog, so the second one must be a different instance.
        assertTrue(leave != stay && leave.isShowing());
        // The positive button confirms leaving; after idling, the activity is finishing.
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first search that returns the first ListView it meets, or null if the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Matches only a visible TextView with exactly this text; the visibility of its parents is not
     * checked.
     */
    private static boolean containsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                && view.getVisibility() == View.VISIBLE) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (containsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
