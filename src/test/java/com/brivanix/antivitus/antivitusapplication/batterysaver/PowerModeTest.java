/*
 * Robolectric tests of the three power-saving mode screens. Each screen opens with a "Mode" extra,
 * and pressing OK or Cancel must finish it with RESULT_OK, echo the extra and set result flags 1
 * for OK and 0 for Cancel. setUp puts Wi-Fi, Bluetooth, ringer, brightness and screen timeout into
 * a known all-on state. That lets assertUntouched prove Cancel changed nothing, and lets the OK
 * cases assert each changed setting. Each test runs Cancel before OK because OK alters the shared
 * device state that assertUntouched compares against.
 */
package com.brivanix.antivitus.antivitusapplication.batterysaver;

import static com.brivanix.antivitus.antivitusapplication.batterysaver.BatteryTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.CheckBox;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.batterysaver.activity.BT_Advance_Customized_Mode;
import com.brivanix.antivitus.antivitusapplication.batterysaver.activity.BT_Sleep_Mode;
import com.brivanix.antivitus.antivitusapplication.batterysaver.activity.BT_Super_Power_Saving_Mode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 8, job 4: what each power mode's OK changes, and that Cancel changes nothing. */
@RunWith(RobolectricTestRunner.class)
public class PowerModeTest {
    /**
     * Handles to the shadowed device services, filled in setUp; the screens under test act on the
     * same system state these read.
     */
    private ContentResolver resolver;
    private WifiManager wifi;
    private BluetoothAdapter bluetooth;
    private AudioManager audio;

    @Before
    public void setUp() {
        resolver = app().getContentResolver();
        wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Under Robolectric this is a shadowed adapter whose state can be set directly below.
        bluetooth = BluetoothAdapter.getDefaultAdapter();
        audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Everything on and bright, as before a saving mode.
        wifi.setWifiEnabled(true);
        // Sets only the state the shadow reports; Bluetooth starts on before every mode.
        shadowOf(bluetooth).setState(BluetoothAdapter.STATE_ON);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // 255 is the top of the system brightness range, and 600000 ms is ten minutes, a timeout
        // no mode sets.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 255);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 600000);
    }

    /**
     * Builds the mode screen with the "Mode" extra it echoes back; setup() takes it to resumed so
     * its buttons can be clicked.
     */
    private static <T extends Activity> T open(Class<T> mode, String extra) {
        Intent intent = new Intent(app(), mode).putExtra("Mode", extra);
        return Robolectric.buildActivity(mode, intent).setup().get();
    }

    /** Presses the button; the result is RESULT_OK with the "Mode" extra and the flags given. */
    private static void press(Activity a, int button, String extra, int flags) {
        a.findViewById(button).performClick();
        // One click must close the screen at once.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(extra, result.getStringExtra("Mode"));
        // Equality, not a mask: OK results carry exactly 1 and Cancel exactly 0, with no other
        // bits.
        assertEquals(flags, result.getFlags());
    }

    /**
     * Compares every setting with what setUp wrote; getInt throws SettingNotFoundException if a
     * setting was never written.
     */
    private void assertUntouched() throws Exception {
        assertTrue(wifi.isWifiEnabled());
        assertEquals(BluetoothAdapter.STATE_ON, bluetooth.getState());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(255, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(600000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void superPowerSaving() throws Exception {
        // Cancel goes first, while the state is still as setUp left it.
        press(open(BT_Super_Power_Saving_Mode.class, "Super_Power_Saving_Mode"), R.id.btnsavingmodecancel,
                "Super_Power_Saving_Mode", 0);
        assertUntouched();

        BT_Super_Power_Saving_Mode a = open(BT_Super_Power_Saving_Mode.class, "Super_Power_Saving_Mode");
        press(a, R.id.btnsavingmodeok, "Super_Power_Saving_Mode", 1);
        assertFalse(wifi.isWifiEnabled());
        assertEquals(BluetoothAdapter.STATE_OFF, bluetooth.getState());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // 63 matches the window's 0.25 fraction of 255 (63.75) taken down to a whole number; the
        // mode is expected to set both the system value and the current window.
        assertEquals(63, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(0.25f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        // 30000 ms, a thirty-second screen timeout.
        assertEquals(30000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void sleep() throws Exception {
        press(open(BT_Sleep_Mode.class, "Sleep_Mode"), R.id.btnsleepmodecancel, "Sleep_Mode", 0);
        assertUntouched();

        BT_Sleep_Mode a = open(BT_Sleep_Mode.class, "Sleep_Mode");
        press(a, R.id.btnsleepmodeok, "Sleep_Mode", 1);
        assertFalse(wifi.isWifiEnabled());
        assertEquals(BluetoothAdapter.STATE_OFF, bluetooth.getState());
        // Sleep goes further than super saving: silent rather than vibrate, 25 (0.10 × 255 = 25.5)
        // and a 15-second timeout.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(25, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(0.10f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(15000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void customizedAppliesWhatIsTicked() throws Exception {
        // Wi-Fi is unticked before Cancel to show that Cancel ignores the boxes and leaves even
        // ticked settings alone.
        BT_Advance_Customized_Mode cancelled = open(BT_Advance_Customized_Mode.class, "Advance_Customized_Mode");
        ((CheckBox) cancelled.findViewById(R.id.cb_custom_wifi)).setChecked(false);
        press(cancelled, R.id.btncustomizedcancel, "Advance_Customized_Mode", 0);
        assertUntouched();

        BT_Advance_Customized_Mode a = open(BT_Advance_Customized_Mode.class, "Advance_Customized_Mode");
        // Everything is ticked at first.
        assertTrue(((CheckBox) a.findViewById(R.id.cb_custom_wifi)).isChecked());
        ((CheckBox) a.findViewById(R.id.cb_custom_wifi)).setChecked(false);
        ((CheckBox) a.findViewById(R.id.cb_custom_timeout)).setChecked(false);
        // Only Wi-Fi and timeout are unticked, so they keep setUp's values. Bluetooth, ringer and
        // brightness change as in super power saving (vibrate, 63).
        press(a, R.id.btncustomizedok, "Advance_Customized_Mode", 1);
        assertTrue(wifi.isWifiEnabled());
        assertEquals(600000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(BluetoothAdapter.STATE_OFF, bluetooth.getState());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(63, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
    }
}
