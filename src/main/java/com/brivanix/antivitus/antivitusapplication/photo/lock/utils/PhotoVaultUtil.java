package com.brivanix.antivitus.antivitusapplication.photo.lock.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The photo vault on disk. A locked photo is moved, unchanged, into a hidden folder on the
 * external storage (the photos' own file system, so a rename moves it) under a name made from its
 * original path, and its row is taken out of the media store, so galleries no longer list it.
 * Unlocking moves it back to that path and adds the row again.
 */
public class PhotoVaultUtil {

    private static final String VAULT_FOLDER = ".photo_vault";
    /** Keeps media scanners out of the vault folder. */
    private static final String NO_MEDIA = ".nomedia";
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /** How many of the newest gallery photos the recent list offers. */
    private static final int RECENT_COUNT = 100;

    /**
     * Vault file name for a photo: its full path in URL-safe Base64, so the name holds no '/' and
     * {@link #decryptFilePath} gives the path back.
     */
    public static String encryptFilePath(String srcPath) {
        return Base64.encodeToString(srcPath.getBytes(UTF_8), BASE64_FLAGS);
    }

    /**
     * The original path of a vault file name, or null when the name was not made by
     * {@link #encryptFilePath}.
     */
    public static String decryptFilePath(String fileName) {
        try {
            String path = new String(Base64.decode(fileName, BASE64_FLAGS), UTF_8);
            return path.startsWith("/") ? path : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static File createPhotoVaultFolder(Context context) {
        File folder = new File(Environment.getExternalStorageDirectory(), VAULT_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File noMedia = new File(folder, NO_MEDIA);
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return folder;
    }

    /**
     * Paths of the files in the vault, most recently modified first.
     */
    public static List<String> getEncryptedFiles(Context context) {
        ArrayList<String> res = new ArrayList<>();
        File[] files = createPhotoVaultFolder(context).listFiles();
        if (files == null) {
            return res;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                long t1 = f1.lastModified();
                long t2 = f2.lastModified();
                return t1 == t2 ? f1.getName().compareTo(f2.getName()) : (t1 > t2 ? -1 : 1);
            }
        });
        for (File file : files) {
            if (file.isFile() && !file.getName().startsWith(".")) {
                res.add(file.getAbsolutePath());
            }
        }
        return res;
    }

    /**
     * Deletes the given vault files and returns the paths actually deleted.
     */
    public static List<String> deleteEncryptedFiles(List<String> paths) {
        List<String> res = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            if (file.isFile() && file.delete()) {
                res.add(path);
            }
        }
        return res;
    }

    /**
     * Moves the given vault files back to the paths their names hold and adds them to the media
     * store again. Returns the vault paths restored; a file whose original path is taken again
     * stays in the vault.
     */
    public static List<String> unlockFiles(Context context, List<String> paths) {
        List<String> res = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            String originalPath = decryptFilePath(file.getName());
            if (originalPath == null || !file.isFile()) {
                continue;
            }
            File dstFile = new File(originalPath);
            if (dstFile.exists()) {
                continue;
            }
            File parent = dstFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (file.renameTo(dstFile)) {
                res.add(path);
                addToMediaStore(context, dstFile);
            }
        }
        return res;
    }

    /**
     * Moves the given photos into the vault and removes their media store rows. Returns the source
     * paths locked.
     */
    public static List<String> lockFiles(Context context, List<String> srcPaths) {
        List<String> res = new ArrayList<>();
        File photoVaultFolder = createPhotoVaultFolder(context);
        for (String picPath : srcPaths) {
            File srcFile = new File(picPath);
            File dstFile = new File(photoVaultFolder, encryptFilePath(picPath));
            if (srcFile.exists() && srcFile.renameTo(dstFile)) {
                res.add(picPath);
                context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media.DATA + "=?", new String[]{picPath});
            }
        }
        return res;
    }

    /**
     * The newest photos of the gallery, newest first.
     */
    public static List<String> getRecentFiles(Context context) {
        return queryGalleryFiles(context, RECENT_COUNT);
    }

    /**
     * Every photo of the gallery that is still on disk, newest first.
     */
    public static ArrayList<String> getGalleryFiles(Context context) {
        return queryGalleryFiles(context, Integer.MAX_VALUE);
    }

    private static ArrayList<String> queryGalleryFiles(Context context, int max) {
        ArrayList<String> res = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " desc");
        if (cursor == null) {
            return res;
        }
        try {
            while (res.size() < max && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    res.add(path);
                }
            }
        } finally {
            cursor.close();
        }
        return res;
    }

    private static void addToMediaStore(Context context, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
        try {
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
