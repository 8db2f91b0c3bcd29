/*
 * Checks PhotoVaultUtil directly, with no screen: that a vault name decodes back to its path, and
 * that lock, unlock and delete each return only the files they actually handled when an input is
 * missing or its target is taken.
 */
package com.brivanix.antivitus.antivitusapplication.photo.lock;

import android.app.Application;

import com.brivanix.antivitus.antivitusapplication.photo.lock.utils.PhotoVaultUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.brivanix.antivitus.antivitusapplication.photo.lock.PhotoTestSupport.addPhoto;
import static com.brivanix.antivitus.antivitusapplication.photo.lock.PhotoTestSupport.mediaPaths;
import static com.brivanix.antivitus.antivitusapplication.photo.lock.PhotoTestSupport.now;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The vault's rules: names that give the path back, and what a missing file does to each move. */
@RunWith(RobolectricTestRunner.class)
public class PhotoVaultUtilTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PhotoTestSupport.registerMediaStore();
    }

    @Test
    public void vaultNameGivesThePathBack() {
        // The path mixes spaces, a date, non-ASCII letters and a plus sign. The encoded name must
        // be a single file name that is not a dot-name, and decoding a name the codec did not make
        // gives null.
        String path = "/storage/emulated/0/DCIM/Camera/IMG 2017-05-01 照片+1.jpg";
        String name = PhotoVaultUtil.encryptFilePath(path);
        assertFalse(name.contains("/"));
        assertFalse(name.startsWith("."));
        assertEquals(path, PhotoVaultUtil.decryptFilePath(name));
        assertNull(PhotoVaultUtil.decryptFilePath("IMG_0001.jpg"));
    }

    @Test
    public void missingFilesAreLeftOutOfEachResult() throws Exception {
        String kept = addPhoto(app, "DCIM/Camera/kept.png", now() - 10);
        // gone is deleted from disk but keeps its media row, so lock moves only kept and the media
        // store is left holding gone.
        String gone = addPhoto(app, "DCIM/Camera/gone.png", now());
        assertTrue(new File(gone).delete());

        // Lock: only the photo on disk moves; the missing one keeps its media row.
        List<String> locked = PhotoVaultUtil.lockFiles(app, Arrays.asList(gone, kept));
        assertEquals(Collections.singletonList(kept), locked);
        assertEquals(Collections.singletonList(gone), mediaPaths(app));
        List<String> vault = PhotoVaultUtil.getEncryptedFiles(app);
        assertEquals(1, vault.size());
        String vaultFile = vault.get(0);

        // Unlock: a vault file that is not there, or whose original place is taken, stays out.
        String missing = new File(new File(vaultFile).getParent(), PhotoVaultUtil.encryptFilePath(gone)).getPath();
        assertTrue(PhotoVaultUtil.unlockFiles(app, Collections.singletonList(missing)).isEmpty());
        assertTrue(new File(kept).createNewFile());
        assertTrue(PhotoVaultUtil.unlockFiles(app, Collections.singletonList(vaultFile)).isEmpty());
        assertTrue(new File(vaultFile).isFile());
        assertTrue(new File(kept).delete());
        assertEquals(Collections.singletonList(vaultFile), PhotoVaultUtil.unlockFiles(app, Arrays.asList(missing, vaultFile)));
        assertTrue(new File(kept).isFile());
        assertTrue(mediaPaths(app).contains(kept));

        // Delete: only files that were there are reported.
        locked = PhotoVaultUtil.lockFiles(app, Collections.singletonList(kept));
        vaultFile = PhotoVaultUtil.getEncryptedFiles(app).get(0);
        // kept is locked again. Delete returns only the vault file that existed, and deleting it a
        // second time returns an empty list.
        assertEquals(Collections.singletonList(vaultFile), PhotoVaultUtil.deleteEncryptedFiles(Arrays.asList(missing, vaultFile)));
        assertFalse(new File(vaultFile).exists());
        assertTrue(PhotoVaultUtil.deleteEncryptedFiles(Collections.singletonList(vaultFile)).isEmpty());
    }
}
