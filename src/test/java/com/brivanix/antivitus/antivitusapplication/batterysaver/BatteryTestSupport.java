/*
 * Static helpers shared by the battery tests. stickyBattery posts the battery broadcast that the
 * screens read, both when they start and as later updates, batteryUsagePage makes the
 * usage-summary intent resolvable, and drawableOf turns an ImageView's drawable back into its
 * resource ID.
 */
package com.brivanix.antivitus.antivitusapplication.batterysaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

/** Sets up what a phone gives the battery screens: a battery broadcast and a usage page. */
final class BatteryTestSupport {
    private BatteryTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The sticky ACTION_BATTERY_CHANGED a phone keeps, with the extras the screens read. */
    static void stickyBattery(int level, int scale, int health, int temperature, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, scale);
        intent.putExtra(BatteryManager.EXTRA_HEALTH, health);
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        // The status is derived from plugged: 0 gives discharging, and any plug type gives
        // charging.
        intent.putExtra(BatteryManager.EXTRA_STATUS, plugged == 0
                ? BatteryManager.BATTERY_STATUS_DISCHARGING : BatteryManager.BATTERY_STATUS_CHARGING);
        // Voltage, technology, presence and icon are fixed, because no test varies them.
        intent.putExtra(BatteryManager.EXTRA_VOLTAGE, 3900);
        intent.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        intent.putExtra(BatteryManager.EXTRA_PRESENT, true);
        intent.putExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
        // Being sticky, the intent is returned to anyone who registers for ACTION_BATTERY_CHANGED
        // afterwards, which is how an activity built after this call still gets the reading.
        app().sendStickyBroadcast(intent);
    }

    /** A settings app that shows battery usage, as on a phone. */
    static void batteryUsagePage() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "PowerUsageSummary";
        // Registers the entry with the shadow package manager, so lookups of
        // ACTION_POWER_USAGE_SUMMARY find this settings activity.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_POWER_USAGE_SUMMARY), info);
    }

    static int drawableOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static ComponentName component(Intent intent) {
        // Returns null for a null intent instead of throwing.
        return intent == null ? null : intent.getComponent();
    }
}
