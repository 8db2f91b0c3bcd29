package com.brivanix.antivitus.antivitusapplication.app.lock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import com.brivanix.antivitus.antivitusapplication.app.lock.activity.LockScreenActivity;
import com.brivanix.antivitus.antivitusapplication.app.lock.activity.StartUpWizardActivity;
import com.brivanix.antivitus.antivitusapplication.app.lock.uitls.AppLockerPreference;
import com.brivanix.antivitus.antivitusapplication.app.lock.view.LockScreenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpShotLockpartsTest {
    static void shot(View v, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        FileOutputStream out = new FileOutputStream("/tmp/lockparts-" + name + ".png");
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void shots() throws Exception {
        AppLockerPreference.getInstance(RuntimeEnvironment.getApplication()).saveGesturePassword("1235");
        AppLockerPreference.getInstance(RuntimeEnvironment.getApplication()).saveNumberPassword("2580");
        StartUpWizardActivity w = Robolectric.buildActivity(StartUpWizardActivity.class, new Intent().putExtra("from", "applock")).setup().get();
        LockInput.idle();
        LockInput.draw((com.brivanix.antivitus.antivitusapplication.app.lock.view.LockPatternView) w.findViewById(com.brivanix.antivitus.antivitusapplication.R.id.password_view), 1, 2, 3, 5);
        shot(w.getWindow().getDecorView(), "wizard");
        LockScreenActivity a = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        LockInput.idle();
        shot(a.getWindow().getDecorView(), "activity");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("default_keypad_type", 0).putString("security_email", "a@b.cd").commit();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LockScreenView v = new LockScreenView(RuntimeEnvironment.getApplication());
        host.setContentView(v);
        LockInput.idle();
        LockInput.type(((android.widget.LinearLayout) v.findViewById(com.brivanix.antivitus.antivitusapplication.R.id.container)).getChildAt(0), "25");
        shot(v, "overlay");
    }
}
