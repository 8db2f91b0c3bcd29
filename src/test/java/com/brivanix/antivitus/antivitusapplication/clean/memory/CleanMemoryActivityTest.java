/*
 * Runs CleanMemoryActivity against a shadow ActivityManager that reports fixed memory figures and
 * five running processes. setUp installs three labelled packages, so list rows show names, and
 * gives the processes mixed importance. The single test waits for the loading view to hide and
 * checks the listed apps and the memory gauge. It then keeps one row, swaps in a larger
 * free-memory figure and presses clean up. Finally it checks the ended package, the rows left, the
 * message and the gauge after it settles.
 */
package com.brivanix.antivitus.antivitusapplication.clean.memory;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.clean.memory.activity.CleanMemoryActivity;
import com.brivanix.antivitus.antivitusapplication.clean.memory.view.WaveView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CleanMemoryActivityTest {

    private Application app;
    private ShadowActivityManager shadowAm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow is kept so the test can later swap the memory info and read which package was
        // ended.
        shadowAm = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 4000 MB total with 1000 MB free, so 75 % is in use.
        memoryInfo.totalMem = 4000L * 1024 * 1024;
        memoryInfo.availMem = 1000L * 1024 * 1024;
        shadowAm.setMemoryInfo(memoryInfo);

        // The label comes from nonLocalizedLabel, and that label is the text the rows show.
        install("com.example.music", "Music Player");
        install("com.example.news", "News Reader");
        install("com.example.camera", "Camera");
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(process("com.example.music", 101, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED));
        processes.add(process("com.example.news", 102, ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE));
        // a second process of the same app counts as the same row
        processes.add(process("com.example.news", 103, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED));
        // what the user sees and the app itself are not listed
        processes.add(process("com.example.camera", 104, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
        processes.add(process(app.getPackageName(), 105, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
        // Five processes in all: one cached, two for the same app, and two foreground.
        shadowAm.setProcesses(processes);
    }

    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Each process names its own package as its only package, which ties it to an installed app
     * and that app's label.
     */
    private static ActivityManager.RunningAppProcessInfo process(String packageName, int pid, int importance) {
        ActivityManager.RunningAppProcessInfo info =
                new ActivityManager.RunningAppProcessInfo(packageName, pid, new String[]{packageName});
        info.importance = importance;
        return info;
    }

    /**
     * Builds each row through the adapter with no recycled view, so rows can be read whether or
     * not the list was laid out.
     */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.tv_process_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void listsBackgroundAppsAndEndsTheCheckedOnes() throws Exception {
        CleanMemoryActivity activity = Robolectric.buildActivity(CleanMemoryActivity.class).setup().get();
        View loading = activity.findViewById(R.id.rl_process_loading);
        ListView list = (ListView) activity.findViewById(R.id.lv_process);
        long end = System.currentTimeMillis() + 5000;
        // For up to five seconds, sleeps in real time and drains the main looper in turn, so work
        // finishing on other threads can post its result.
        while (loading.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.GONE, loading.getVisibility());
        List<String> names = rows(list);
        // Of the five processes, only the cached one and the two that share a package remain,
        // giving two rows.
        assertEquals(2, names.size());
        assertTrue(names.containsAll(Arrays.asList("Music Player", "News Reader")));

        // used memory rises to 75 % and the water follows
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // (4000 − 1000) / 4000 = 75; the two-second advance lets the rising value settle.
        assertEquals("75", ((TextView) activity.findViewById(R.id.tv_memory)).getText().toString());
        assertEquals(0.75f, ((WaveView) activity.findViewById(R.id.wv)).getWaterLevelRatio(), 0.001f);
        // The view sv_ad is still hidden at this point.
        assertEquals(View.GONE, activity.findViewById(R.id.sv_ad).getVisibility());

        // keep the news reader, end the music player
        int keep = names.indexOf("News Reader");
        // Passes the row's own view, position and id, as a real click would; afterwards the
        // clean-up label counts only one app.
        list.performItemClick(list.getAdapter().getView(keep, null, list), keep, keep);
        TextView cleanUp = (TextView) activity.findViewById(R.id.tv_clean_up);
        assertEquals(app.getString(R.string.clean_memory_clean_up, 1), cleanUp.getText().toString());
        ActivityManager.MemoryInfo after = new ActivityManager.MemoryInfo();
        after.totalMem = 4000L * 1024 * 1024;
        after.availMem = 2000L * 1024 * 1024;
        // Free memory doubles to 2000 MB before the click, so the gauge should fall to 50.
        shadowAm.setMemoryInfo(after);
        cleanUp.performClick();

        // getBackgroundPackage holds the last package passed to killBackgroundProcesses.
        assertEquals("com.example.music", shadowAm.getBackgroundPackage());
        assertEquals(Arrays.asList("News Reader"), rows(list));
        assertTrue(((TextView) activity.findViewById(R.id.tv_memory_message)).getText().toString()
                .startsWith("1 apps ended"));
        // Clean up is disabled once the chosen apps have been ended.
        assertFalse(cleanUp.isEnabled());
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // (4000 − 2000) / 4000 = 50 once the gauge has settled again.
        assertEquals("50", ((TextView) activity.findViewById(R.id.tv_memory)).getText().toString());
    }
}
