package com.brivanix.antivitus.antivitusapplication.batterysaver;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;
import android.provider.Settings;
import android.app.ActivityManager;
import android.content.Context;
import static org.robolectric.Shadows.shadowOf;

import com.brivanix.antivitus.antivitusapplication.batterysaver.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TmpShotTest {
    private void shot(Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/battery-shot-" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void shots() throws Exception {
        BatteryTestSupport.batteryUsagePage();
        Settings.System.putInt(BatteryTestSupport.app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 63);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4000; memory.availMem = 1000;
        shadowOf((ActivityManager) BatteryTestSupport.app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        BatteryTestSupport.stickyBattery(45, 100, BatteryManager.BATTERY_HEALTH_GOOD, 250, 0);
        shot(Robolectric.buildActivity(BatteryMainActivity.class).setup().get(), "main");
        shot(Robolectric.buildActivity(BatterySettingActivity.class).setup().get(), "setting");
        shot(Robolectric.buildActivity(BT_Super_Power_Saving_Mode.class).setup().get(), "super");
        shot(Robolectric.buildActivity(BT_Sleep_Mode.class).setup().get(), "sleep");
        shot(Robolectric.buildActivity(BT_Advance_Customized_Mode.class).setup().get(), "custom");
        shot(Robolectric.buildActivity(ScreenActivity.class).setup().get(), "screen");
    }
}
