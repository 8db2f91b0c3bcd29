/*
 * Tests BatteryMainActivity under Robolectric. open() posts a sticky battery broadcast before
 * building the activity, so the screen reads a known reading as it starts, and each later
 * stickyBattery call, followed by idle(), delivers a new reading to the receiver the activity has
 * registered. The text and icon helpers read the displayed strings and the drawable resource IDs.
 * Each quick toggle is checked by clicking its row and then comparing the system state, set and
 * read through shadows, against the icon shown.
 */
package com.brivanix.antivitus.antivitusapplication.batterysaver;

import static com.brivanix.antivitus.antivitusapplication.batterysaver.BatteryTestSupport.app;
import static com.brivanix.antivitus.antivitusapplication.batterysaver.BatteryTestSupport.batteryUsagePage;
import static com.brivanix.antivitus.antivitusapplication.batterysaver.BatteryTestSupport.drawableOf;
import static com.brivanix.antivitus.antivitusapplication.batterysaver.BatteryTestSupport.stickyBattery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.batterysaver.activity.BatteryMainActivity;
import com.brivanix.antivitus.antivitusapplication.batterysaver.activity.BatterySettingActivity;
import com.brivanix.antivitus.antivitusapplication.batterysaver.service.BatteryService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 8, jobs 1 and 2: the battery dashboard and its eight quick toggles. */
@RunWith(RobolectricTestRunner.class)
public class BatteryMainActivityTest {
    /**
     * Shared by the tests for writing and reading the system and global settings the toggles use.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = app().getContentResolver();
        // Makes an activity resolve for ACTION_POWER_USAGE_SUMMARY; with it in place, the first
        // test checks that no "Not Support!" toast appears.
        batteryUsagePage();
        // A phone has these set; the host starts without them.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 25);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 15000);
    }

    private BatteryMainActivity open(int level) {
        // Scale 100 makes the level the percentage; a temperature of 250 tenths is 25.0 °C, which
        // shows as 77.0℉.
        stickyBattery(level, 100, BatteryManager.BATTERY_HEALTH_GOOD, 250, 0);
        return Robolectric.buildActivity(BatteryMainActivity.class).setup().get();
    }

    private static String text(BatteryMainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icon(BatteryMainActivity a, int id) {
        // Compares by the resource ID the drawable was inflated from, so the tests name icons by
        // R.drawable constants.
        return drawableOf((ImageView) a.findViewById(id));
    }

    private static void click(BatteryMainActivity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void idle() {
        // Runs the queued main-looper work, including broadcast delivery, before the asserts that
        // follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dashboardShowsTheReadingAndFollowsEachBroadcast() {
        BatteryMainActivity a = open(45);

        assertEquals("45%", text(a, R.id.progress_text));
        assertEquals(R.drawable.battery_60, icon(a, R.id.iv_battery));
        assertEquals("77.0℉", text(a, R.id.lbltemperature));
        assertEquals("Good", text(a, R.id.lblhealth));
        // The estimates scale with the level: standby reads 135 h at 45% and 270 h at 90%, i.e. 3
        // h per percent.
        assertEquals("135 h", text(a, R.id.txtstandby));
        assertEquals("9 h", text(a, R.id.txtphone));
        assertEquals("4 h", text(a, R.id.txtNetwork));
        assertEquals("22 h", text(a, R.id.txtMusic));
        assertEquals("5 h", text(a, R.id.txtVideo));
        assertFalse(ShadowToast.showedToast("Not Support!"));
        // Opening the screen starts the battery service.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(BatteryService.class.getName(), service.getComponent().getClassName());

        // 400 tenths is 40.0 °C, i.e. 40 × 9 / 5 + 32 = 104.0℉; plugged into AC, so the status is
        // charging.
        stickyBattery(90, 100, BatteryManager.BATTERY_HEALTH_OVERHEAT, 400, BatteryManager.BATTERY_PLUGGED_AC);
        idle();
        assertEquals("90%", text(a, R.id.progress_text));
        // 90% falls in the 81–100 band.
        assertEquals(R.drawable.battery_100, icon(a, R.id.iv_battery));
        assertEquals("104.0℉", text(a, R.id.lbltemperature));
        assertEquals("Over Heat", text(a, R.id.lblhealth));
        assertEquals("270 h", text(a, R.id.txtstandby));

        // The toolbar menu opens the battery settings.
        shadowOf(a).clickMenuItem(R.id.action_setting);
        assertEquals(BatterySettingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void iconBandsFahrenheitAndHourEstimates() {
        BatteryMainActivity a = open(50);
        // Each band is given by both of its ends, so an off-by-one at 20, 40, 60 or 80 shows up as
        // the wrong icon.
        int[][] bands = {{1, R.drawable.battery_20}, {20, R.drawable.battery_20}, {21, R.drawable.battery_40},
                {40, R.drawable.battery_40}, {41, R.drawable.battery_60}, {60, R.drawable.battery_60},
                {61, R.drawable.battery_80}, {80, R.drawable.battery_80}, {81, R.drawable.battery_100},
                {100, R.drawable.battery_100}};
        for (int[] band : bands) {
            stickyBattery(band[0], 100, BatteryManager.BATTERY_HEALTH_GOOD, 250, 0);
            idle();
            assertEquals(band[0] + "%", text(a, R.id.progress_text));
            assertEquals("level " + band[0], band[1], icon(a, R.id.iv_battery));
        }

        // Tenths of a degree Celsius to Fahrenheit.
        int[] tenths = {0, -100, 375};
        String[] fahrenheit = {"32.0℉", "14.0℉", "99.5℉"};
        for (int i = 0; i < tenths.length; i++) {
            stickyBattery(50, 100, BatteryManager.BATTERY_HEALTH_COLD, tenths[i], 0);
            idle();
            assertEquals(fahrenheit[i], text(a, R.id.lbltemperature));
        }
        assertEquals("Cold", text(a, R.id.lblhealth));

        // Full-charge hours times the level, rounded down.
        stickyBattery(33, 100, BatteryManager.BATTERY_HEALTH_GOOD, 250, 0);
        idle();
        // 33% of 300 h is 99 h; phone 6.6 h shows as 6 and video 3.96 h shows as 3, so the
        // fraction is dropped, not rounded.
        assertEquals("99 h", text(a, R.id.txtstandby));
        assertEquals("6 h", text(a, R.id.txtphone));
        assertEquals("3 h", text(a, R.id.txtNetwork));
        assertEquals("16 h", text(a, R.id.txtMusic));
        assertEquals("3 h", text(a, R.id.txtVideo));

        // The percent follows the scale.
        stickyBattery(90, 200, BatteryManager.BATTERY_HEALTH_GOOD, 250, 0);
        idle();
        // 90 out of a scale of 200 is 45%, so the percent is level × 100 / scale.
        assertEquals("45%", text(a, R.id.progress_text));
        // The icon follows the computed percent, not the raw level of 90.
        assertEquals(R.drawable.battery_60, icon(a, R.id.iv_battery));
    }

    @Test
    public void wifiBluetoothAndDataToggles() {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi on and Bluetooth off are set before open(), so the icons the activity first draws
        // come from the real state.
        wifi.setWifiEnabled(true);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setState(BluetoothAdapter.STATE_OFF);
        BatteryMainActivity a = open(50);
        // In these asserts the underscored name is the "on" icon, e.g. wifi_36 on and wifi36 off.
        assertEquals(R.drawable.wifi_36, icon(a, R.id.imgbtnwifi));
        assertEquals(R.drawable.bluetooh36, icon(a, R.id.imgbtnbluetooth));

        // Each click flips the adapter state and redraws the icon in the same call, with no idle
        // needed.
        click(a, R.id.llwifi);
        assertFalse(wifi.isWifiEnabled());
        assertEquals(R.drawable.wifi36, icon(a, R.id.imgbtnwifi));
        click(a, R.id.llwifi);
        assertTrue(wifi.isWifiEnabled());
        assertEquals(R.drawable.wifi_36, icon(a, R.id.imgbtnwifi));

        click(a, R.id.llbluetooth);
        assertEquals(BluetoothAdapter.STATE_ON, bluetooth.getState());
        assertEquals(R.drawable.bluetooh_36, icon(a, R.id.imgbtnbluetooth));
        click(a, R.id.llbluetooth);
        assertEquals(BluetoothAdapter.STATE_OFF, bluetooth.getState());
        assertEquals(R.drawable.bluetooh36, icon(a, R.id.imgbtnbluetooth));

        // Mobile data can't be switched by an app on this host: the switch fails and the icon
        // keeps showing the real state.
        assertEquals(R.drawable.data36, icon(a, R.id.imgbtnData));
        click(a, R.id.llData);
        assertEquals(R.drawable.data36, icon(a, R.id.imgbtnData));
    }

    @Test
    public void gpsAndFlightModeOpenTheirSettingsAndRedrawOnChange() {
        LocationManager location = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // GPS and airplane mode are both on before open(), so both icons start in their "on" form.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Settings.Global.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 1);
        BatteryMainActivity a = open(50);
        assertEquals(R.drawable.gps_36, icon(a, R.id.imgbtngps));
        assertEquals(R.drawable.flight_36, icon(a, R.id.imgbtnFlightmode));

        // These two rows do not switch anything themselves; they only open the system settings
        // page.
        click(a, R.id.llgps);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        click(a, R.id.llFlightmode);
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // What the user changes there comes back as broadcasts.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The state changes on its own first, and the broadcast that follows is what makes the
        // activity redraw after idle().
        app().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        Settings.Global.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 0);
        app().sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        idle();
        assertEquals(R.drawable.gps36, icon(a, R.id.imgbtngps));
        assertEquals(R.drawable.flight36, icon(a, R.id.imgbtnFlightmode));
    }

    @Test
    public void brightnessAndTimeoutStepThroughTheirValues() throws Exception {
        BatteryMainActivity a = open(50);
        // Brightness 25 from setUp selects the first of the brightness icons.
        assertEquals(R.drawable.brightness_1_36, icon(a, R.id.imgbtnbrightness));
        click(a, R.id.llbrightness);
        // Each click stores the next system value and sets the window's own brightness to a
        // fraction: 63 with 0.25, then 127 with 0.5.
        assertEquals(63, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(0.25f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(R.drawable.brightness_2_36, icon(a, R.id.imgbtnbrightness));
        click(a, R.id.llbrightness);
        assertEquals(127, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(0.5f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(R.drawable.brightness_3_36, icon(a, R.id.imgbtnbrightness));

        // 15000 ms from setUp is the starting point of the cycle.
        assertEquals(R.drawable.timeout_15s36, icon(a, R.id.imgbtnTimeout));
        // Six clicks visit 30 s, 1 min, 2 min, 10 min and 30 min, then wrap back to 15 s, ending
        // where they started.
        int[] millis = {30000, 60000, 120000, 600000, 1800000, 15000};
        int[] icons = {R.drawable.timeout_30s_36, R.drawable.timeout_1m_36, R.drawable.timeout_2m_36,
                R.drawable.timeout_10m_36, R.drawable.timeout_30m_36, R.drawable.timeout_15s36};
        for (int i = 0; i < millis.length; i++) {
            click(a, R.id.llTimeout);
            assertEquals(millis[i], Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
            assertEquals(icons[i], icon(a, R.id.imgbtnTimeout));
        }
    }

    @Test
    public void soundAsksForDoNotDisturbAccessThenCyclesTheRinger() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        BatteryMainActivity a = open(50);
        assertEquals(R.drawable.sound_3_32, icon(a, R.id.imgbtnSound));

        // Without Do Not Disturb access, the click only opens the access settings page and leaves
        // the ringer untouched.
        click(a, R.id.llSound);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Once access is granted, the clicks cycle normal → silent → vibrate → normal.
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        int[] modes = {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL};
        int[] icons = {R.drawable.silent_32, R.drawable.vibrate_32, R.drawable.sound_3_32};
        for (int i = 0; i < modes.length; i++) {
            click(a, R.id.llSound);
            assertEquals(modes[i], audio.getRingerMode());
            assertEquals(icons[i], icon(a, R.id.imgbtnSound));
            // The default −1 matches no ringer mode, so a missing "sound_mode" write fails the
            // check.
            assertEquals(modes[i], PreferenceManager.getDefaultSharedPreferences(app()).getInt("sound_mode", -1));
        }
    }
}
