/*
 * Drives the photo vault with Robolectric as a user would: photos go into a registered media
 * store, each screen is built from the intent the previous one started, and each test taps tiles,
 * buttons and toolbar items. It then checks grid counts, files on disk, media rows and the
 * original paths decoded from vault file names. The helpers find the two tab fragments in the
 * vault's fragment manager and wait on each grid's count, because the grids fill from background
 * tasks. holdTasks routes AsyncTasks into the held list, so a test can run a task's work and then
 * call idle, which is when its result reaches a grid.
 */
package com.brivanix.antivitus.antivitusapplication.photo.lock;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.antivitus.antivitusapplication.R;
import com.brivanix.antivitus.antivitusapplication.photo.lock.activity.ImageGalleryActivity;
import com.brivanix.antivitus.antivitusapplication.photo.lock.activity.ListImageActivity;
import com.brivanix.antivitus.antivitusapplication.photo.lock.activity.PhotoVaultActivity;
import com.brivanix.antivitus.antivitusapplication.photo.lock.activity.ShowImageActivity;
import com.brivanix.antivitus.antivitusapplication.photo.lock.adapter.GalleryAdapter;
import com.brivanix.antivitus.antivitusapplication.photo.lock.adapter.RecentAdapter;
import com.brivanix.antivitus.antivitusapplication.photo.lock.fragment.HomeFragment;
import com.brivanix.antivitus.antivitusapplication.photo.lock.fragment.RecentFragment;
import com.brivanix.antivitus.antivitusapplication.photo.lock.utils.PhotoVaultUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.brivanix.antivitus.antivitusapplication.photo.lock.PhotoTestSupport.addPhoto;
import static com.brivanix.antivitus.antivitusapplication.photo.lock.PhotoTestSupport.count;
import static com.brivanix.antivitus.antivitusapplication.photo.lock.PhotoTestSupport.idle;
import static com.brivanix.antivitus.antivitusapplication.photo.lock.PhotoTestSupport.mediaPaths;
import static com.brivanix.antivitus.antivitusapplication.photo.lock.PhotoTestSupport.now;
import static com.brivanix.antivitus.antivitusapplication.photo.lock.PhotoTestSupport.tile;
import static com.brivanix.antivitus.antivitusapplication.photo.lock.PhotoTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The vault screen, its two tabs, the gallery picker and the viewer, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class PhotoVaultJobsTest {

    /**
     * The Robolectric application, passed as the context to PhotoVaultUtil and to the support
     * helpers.
     */
    private Application app;
    /**
     * Kept so a test can drive the vault's lifecycle itself, as unlockFinishesAfterTheVaultCloses
     * does when it destroys the vault while a task is held.
     */
    private ActivityController<PhotoVaultActivity> vaultController;
    private PhotoVaultActivity vault;
    /** The app's AsyncTasks, held once holdTasks() is called; a test runs each one's work itself. */
    private final List<Runnable> held = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Called before any test adds a photo or opens a screen that reads media.
        PhotoTestSupport.registerMediaStore();
    }

    /**
     * setup() takes the vault through create, start and resume, but the tab fragments and their
     * views may not exist yet. The wait requires both fragments and both views to be non-null,
     * because grid() and waitForCount dereference getView() and would throw otherwise.
     */
    private void openVault() throws Exception {
        vaultController = Robolectric.buildActivity(PhotoVaultActivity.class).setup();
        vault = vaultController.get();
        waitFor("both tabs", new Callable<Boolean>() {
            public Boolean call() {
                return home() != null && recent() != null && home().getView() != null && recent().getView() != null;
            }
        });
    }

    /**
     * Returns the first attached fragment of the given type, or null while none is attached; that
     * null keeps openVault's condition false until the tabs exist.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : vault.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private HomeFragment home() {
        return fragment(HomeFragment.class);
    }

    private RecentFragment recent() {
        return fragment(RecentFragment.class);
    }

    /**
     * Both tabs put their grid under the same child_grid id, so one lookup serves either fragment,
     * but the fragment's view must already exist.
     */
    private RecyclerView grid(Fragment f) {
        return (RecyclerView) f.getView().findViewById(R.id.child_grid);
    }

    private void waitForCount(final Fragment f, final int n) throws Exception {
        // The wait is named after the fragment class and the count, e.g. "RecentFragment showing
        // 3".
        waitFor(f.getClass().getSimpleName() + " showing " + n, new Callable<Boolean>() {
            public Boolean call() {
                return count(grid(f)) == n;
            }
        });
    }

    /**
     * Paths of the vault files, in the same order the vault passes to the viewer as its entities
     * extra, as viewerDeletesAndUnlocks asserts.
     */
    private List<String> vaultFiles() {
        return PhotoVaultUtil.getEncryptedFiles(app);
    }

    /**
     * A vault file's name encodes where the photo came from, so only the bare name is decoded, not
     * the folder. Tests use this to check where an unlock puts a file back and that a delete
     * leaves nothing there.
     */
    private static String originalOf(String vaultPath) {
        return PhotoVaultUtil.decryptFilePath(new File(vaultPath).getName());
    }

    /**
     * From here on an executed AsyncTask only adds its background Runnable to held. The test runs
     * each with held.remove(0).run(), in the order the tasks were started, and the result shows at
     * the next idle. Each test calls this only after its grids have loaded, so the first loads are
     * not held.
     */
    private void holdTasks() {
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    private void editMode() {
        ((Toolbar) vault.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_edit, 0);
    }

    /**
     * Presses the positive button of the most recent dialog, which must be a support AlertDialog,
     * then idles so that what the click posts to the main thread runs before the test goes on.
     */
    private void confirmLatestDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PhotoTestSupport.idle();
    }

    @Test
    public void lockFromRecentTab() throws Exception {
        // Ages of 30, 20 and 10 seconds fix the order: the recent tab lists newest first, so it
        // shows c, b, a.
        final String a = addPhoto(app, "DCIM/Camera/a.png", now() - 30);
        String b = addPhoto(app, "DCIM/Camera/b.png", now() - 20);
        String c = addPhoto(app, "Pictures/c.png", now() - 10);
        openVault();
        assertEquals(0, ((ViewPager) vault.findViewById(R.id.view_pager)).getCurrentItem());
        waitForCount(recent(), 3);
        RecyclerView recentGrid = grid(recent());
        assertEquals(Arrays.asList(c, b, a), ((RecentAdapter) recentGrid.getAdapter()).getList());

        // Tiles 0 and 2 are c and a. The selection checkbox sits in the tile's parent, shown for a
        // selected tile and invisible for b.
        tile(recentGrid, 0).performClick();
        tile(recentGrid, 2).performClick();
        assertEquals(View.VISIBLE, ((View) tile(recentGrid, 2).getParent()).findViewById(R.id.child_checkbox).getVisibility());
        assertEquals(View.INVISIBLE, ((View) tile(recentGrid, 1).getParent()).findViewById(R.id.child_checkbox).getVisibility());
        recent().getView().findViewById(R.id.lock).performClick();

        // After the lock only b is left in the recent grid, on disk and in the media store, while
        // the vault tab reaches 2 and its decoded names include a and c; containsAll is used
        // because vault order is not checked here.
        waitForCount(recent(), 1);
        assertFalse(new File(a).exists());
        assertFalse(new File(c).exists());
        assertEquals(Arrays.asList(b), mediaPaths(app));
        // The vault tab reloads through the activity's handler.
        waitForCount(home(), 2);
        List<String> originals = new ArrayList<>();
        for (String path : vaultFiles()) {
            originals.add(originalOf(path));
        }
        assertTrue(originals.containsAll(Arrays.asList(a, c)));
    }

    @Test
    public void lockFromGalleryFolder() throws Exception {
        // Camera holds a and b and Screenshots holds s, so the gallery lists two folders, with
        // Camera first and a count of 2.
        String a = addPhoto(app, "DCIM/Camera/a.png", now() - 30);
        String b = addPhoto(app, "DCIM/Camera/b.png", now() - 20);
        String s = addPhoto(app, "Pictures/Screenshots/s.png", now() - 40);
        openVault();
        home().getView().findViewById(R.id.add).performClick();
        // Robolectric records started activities without launching them, so each next screen is
        // built by hand from the captured intent.
        Intent galleryIntent = shadowOf(vault).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());

        final ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, galleryIntent).setup().get();
        final ListView folders = (ListView) gallery.findViewById(R.id.folder_list);
        waitFor("two folders", new Callable<Boolean>() {
            public Boolean call() {
                return folders.getAdapter().getCount() == 2;
            }
        });
        // A row is built fresh from the adapter and handed to performItemClick with position 0.
        View row = folders.getAdapter().getView(0, null, folders);
        assertEquals("Camera", ((TextView) row.findViewById(R.id.folder_name)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.folder_count)).getText().toString());
        folders.performItemClick(row, 0, 0);

        Intent listIntent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ListImageActivity.class.getName(), listIntent.getComponent().getClassName());
        assertEquals("Camera", listIntent.getStringExtra("toolbar_name"));
        assertEquals(2, listIntent.getIntExtra("toolbar_count", 0));
        // The folder's paths come newest first, b before a, and the list's title shows the name
        // and count as Camera (2).
        assertEquals(Arrays.asList(b, a), listIntent.getStringArrayListExtra("data"));

        final ListImageActivity list = Robolectric.buildActivity(ListImageActivity.class, listIntent).setup().get();
        final Toolbar toolbar = (Toolbar) list.findViewById(R.id.toolbar);
        assertEquals("Camera (2)", toolbar.getTitle().toString());
        list.findViewById(R.id.select_all).performClick();
        list.findViewById(R.id.lock).performClick();
        // The title counts down to zero once both photos are locked, the list sets RESULT_OK, and
        // only s is left in the media store.
        waitFor("the folder emptied", new Callable<Boolean>() {
            public Boolean call() {
                return "Camera (0)".equals(toolbar.getTitle().toString());
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(Arrays.asList(s), mediaPaths(app));
        assertFalse(new File(a).exists());
        assertEquals(2, vaultFiles().size());

        // Results are handed back by hand. The gallery reloads down to the Screenshots folder and
        // sets RESULT_OK itself, then the vault reloads its tab to show the two locked photos.
        shadowOf(gallery).receiveResult(listIntent, Activity.RESULT_OK, null);
        waitFor("one folder left", new Callable<Boolean>() {
            public Boolean call() {
                return folders.getAdapter().getCount() == 1;
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());

        shadowOf(vault).receiveResult(galleryIntent, Activity.RESULT_OK, null);
        waitForCount(home(), 2);
    }

    @Test
    public void viewerDeletesAndUnlocks() throws Exception {
        String a = addPhoto(app, "DCIM/Camera/a.png", now() - 30);
        String b = addPhoto(app, "DCIM/Camera/b.png", now() - 20);
        // Locking through PhotoVaultUtil before the vault opens leaves the media store empty, so
        // the vault tab starts at 2 and the recent tab at 0.
        PhotoVaultUtil.lockFiles(app, Arrays.asList(a, b));
        openVault();
        waitForCount(home(), 2);
        waitForCount(recent(), 0);

        tile(grid(home()), 0).performClick();
        Intent show = shadowOf(vault).getNextStartedActivity();
        // The viewer gets the tapped vault path and the whole vault list, and its title is
        // position over total: 1/2 for the first of two.
        final String first = show.getStringExtra("entity");
        assertEquals(vaultFiles(), show.getStringArrayListExtra("entities"));
        ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class, show).setup().get();
        assertEquals("1/2", ((Toolbar) viewer.findViewById(R.id.toolbar)).getTitle().toString());
        // Unlock finishes the viewer with a result naming the action and the vault path. The vault
        // acts on it only when receiveResult delivers it; it then restores the original, lists it
        // in the media store and shows it in the recent tab.
        viewer.findViewById(R.id.unlock).performClick();
        assertTrue(viewer.isFinishing());
        Intent result = shadowOf(viewer).getResultIntent();
        assertEquals("unlock", result.getStringExtra("action"));
        assertEquals(first, result.getStringExtra("data"));

        shadowOf(vault).receiveResult(show, Activity.RESULT_OK, result);
        waitForCount(home(), 1);
        String restored = originalOf(first);
        assertTrue(new File(restored).isFile());
        assertEquals(Arrays.asList(restored), mediaPaths(app));
        waitForCount(recent(), 1);

        // The one tile left is the second photo. Its delete needs the dialog confirmed, after
        // which neither the vault file nor a file at its original path exists and the vault is
        // empty.
        tile(grid(home()), 0).performClick();
        show = shadowOf(vault).getNextStartedActivity();
        String second = show.getStringExtra("entity");
        viewer = Robolectric.buildActivity(ShowImageActivity.class, show).setup().get();
        viewer.findViewById(R.id.delete).performClick();
        confirmLatestDialog();
        result = shadowOf(viewer).getResultIntent();
        assertEquals("delete", result.getStringExtra("action"));
        shadowOf(vault).receiveResult(show, Activity.RESULT_OK, result);
        waitForCount(home(), 0);
        assertFalse(new File(second).exists());
        assertFalse(new File(originalOf(second)).exists());
        assertTrue(vaultFiles().isEmpty());
    }

    @Test
    public void editModeDeletesAndUnlocks() throws Exception {
        String a = addPhoto(app, "DCIM/Camera/a.png", now() - 30);
        String b = addPhoto(app, "DCIM/Camera/b.png", now() - 20);
        String c = addPhoto(app, "DCIM/Camera/c.png", now() - 10);
        PhotoVaultUtil.lockFiles(app, Arrays.asList(a, b, c));
        openVault();
        waitForCount(home(), 3);
        final View homeView = home().getView();
        Toolbar toolbar = (Toolbar) vault.findViewById(R.id.toolbar);

        // Edit mode shows the edit menu and hides the add button. The test takes tile 0 to show
        // the first vault file, so that file is the one expected to be deleted.
        toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
        assertEquals(View.VISIBLE, homeView.findViewById(R.id.toolbar_menu_container).getVisibility());
        assertEquals(View.INVISIBLE, homeView.findViewById(R.id.add).getVisibility());
        View firstTile = tile(grid(home()), 0);
        String deleted = vaultFiles().get(0);
        firstTile.performClick();
        assertTrue(firstTile.isSelected());
        homeView.findViewById(R.id.delete).performClick();
        confirmLatestDialog();
        waitForCount(home(), 2);
        // After the delete the screen returns to browse mode, which shows as the add button
        // becoming visible again.
        waitFor("browse mode again", new Callable<Boolean>() {
            public Boolean call() {
                return homeView.findViewById(R.id.add).getVisibility() == View.VISIBLE;
            }
        });
        assertFalse(new File(deleted).exists());
        assertFalse(new File(originalOf(deleted)).exists());

        // The remaining vault paths are read before unlocking, because afterwards the vault is
        // empty and only these names give the original paths to check.
        List<String> left = vaultFiles();
        toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
        homeView.findViewById(R.id.select_all).performClick();
        homeView.findViewById(R.id.unlock).performClick();
        confirmLatestDialog();
        waitForCount(home(), 0);
        for (String path : left) {
            assertTrue(new File(originalOf(path)).isFile());
            assertTrue(mediaPaths(app).contains(originalOf(path)));
        }
        waitForCount(recent(), 2);
    }

    @Test
    public void lockTappedAgainWhileRunningMovesOnlyTheSelection() throws Exception {
        String a = addPhoto(app, "DCIM/Camera/a.png", now() - 30);
        String b = addPhoto(app, "DCIM/Camera/b.png", now() - 20);
        // The list opens straight from a data extra holding a and b, and only a's image is tapped,
        // so a is the whole selection.
        Intent intent = new Intent(app, ListImageActivity.class).putStringArrayListExtra("data", new ArrayList<>(Arrays.asList(a, b)));
        ActivityController<ListImageActivity> list = Robolectric.buildActivity(ListImageActivity.class, intent).setup();
        GridView grid = (GridView) list.get().findViewById(R.id.child_grid);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.child_image).performClick();
        // Both lock taps run while tasks are held, so two tasks queue: one from before the pause
        // and one from after resume. Running both must move a and leave b on disk.
        holdTasks();
        list.get().findViewById(R.id.lock).performClick();
        // Left and back while it runs: the dialog is gone, the selection stays, and lock is tapped again.
        list.pause().stop().restart().resume();
        list.get().findViewById(R.id.lock).performClick();
        held.remove(0).run();
        idle();
        held.remove(0).run();
        idle();
        assertFalse(new File(a).exists());
        assertTrue(new File(b).isFile());
    }

    @Test
    public void gridsChangeWhenTheirTaskResultArrives() throws Exception {
        String a = addPhoto(app, "DCIM/Camera/a.png", now() - 30);
        addPhoto(app, "DCIM/Camera/b.png", now() - 20);
        addPhoto(app, "DCIM/Camera/c.png", now() - 10);
        PhotoVaultUtil.lockFiles(app, Arrays.asList(a));
        openVault();
        waitForCount(home(), 1);
        waitForCount(recent(), 2);
        // Held from here, so the lock's work and the vault tab's reload can each be run and
        // delivered separately.
        holdTasks();
        // A grid changes when its task's result arrives on the main thread, not while the work runs.
        tile(grid(recent()), 0).performClick();
        recent().getView().findViewById(R.id.lock).performClick();
        // Worked through: recent goes from 2 to 1 and home from 1 to 2 only at each idle, never
        // when the held work itself runs.
        held.remove(0).run();
        assertEquals(2, count(grid(recent())));
        idle();
        assertEquals(1, count(grid(recent())));
        held.remove(0).run(); // the vault tab's reload that the lock asked for
        assertEquals(1, count(grid(home())));
        idle();
        assertEquals(2, count(grid(home())));

        // A tile moved by items added in front selects its own item.
        editMode();
        View first = tile(grid(home()), 0);
        GalleryAdapter adapter = (GalleryAdapter) grid(home()).getAdapter();
        // Before the add the clicked tile shows position 0. With one item added in front its item
        // sits at 1, so the selection is [1], not [0].
        adapter.addDataRange(Arrays.asList(a));
        first.performClick();
        assertEquals(Arrays.asList(1), adapter.getSelectItems());
    }

    @Test
    public void unlockFinishesAfterTheVaultCloses() throws Exception {
        String a = addPhoto(app, "DCIM/Camera/a.png", now() - 30);
        PhotoVaultUtil.lockFiles(app, Arrays.asList(a));
        openVault();
        waitForCount(home(), 1);
        // Holding tasks keeps the unlock from running until after the vault is destroyed. The file
        // must still reach its original path once the held work runs and idle delivers the result.
        holdTasks();
        editMode();
        tile(grid(home()), 0).performClick();
        home().getView().findViewById(R.id.unlock).performClick();
        confirmLatestDialog();
        vaultController.pause().stop().destroy();
        held.remove(0).run();
        idle();
        assertTrue(new File(a).isFile());
    }
}
