/*
 * Finds, reads and sorts lock-screen theme resources on disk. A theme id first picks a folder. Ids
 * above 300 are looked up in a hidden folder on external storage, in a subfolder whose name ends
 * in "_theme_<id>". Other ids use the app's private "theme" folder. Inside, a "theme_<id>" folder
 * holds conf.json and the images that getThemeConf and getImageDrawable read. Other methods scan
 * the external folder for an icon jpg and a zip per theme to build ThemeEntity objects, parse ids
 * from folder names, and map ids to pattern or number themes and to installed theme package names.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.uitls;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.brivanix.antivitus.antivitusapplication.app.lock.entity.ThemeEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeUtil {

    public static final String THEME = "theme";
    public static final String CONF_JSON = "conf.json";
    /**
     * Computed once when the class loads, so it keeps the external storage root from that moment.
     */
    public static final String BASE_LOCAL_THEME_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.LiteAppLockTheme";
    public static final String LOCAL_CHILD_FILE_NAME_KEY = "theme_";
    /**
     * The number-theme key comes first and the pattern-theme key second; either suits the
     * folder-name key of getThemeEntityFormLocal, which matches with contains.
     */
    public static final String[] LOCAL_PARENT_FILE_NAME_KEY = {"num_theme_", "pattern_theme_"};
    public static final int DEFAULT_NUMBER_ID = 1;
    public static final int DEFAULT_PATTERN_ID = 0;
    public static final String THEME_ID = "themeId";

    /**
     * Holds a normal and a selected background drawable; createThemeImageStateInfo fills both
     * fields.
     */
    public static class ThemeImageStateInfo {
        public Drawable defaultBg;
        public Drawable selectedBg;
    }

    /**
     * extract zip name form url
     */
    public static String extractZipFileShortNameFromUrl(String url) {
        // For "a/b/theme_305.zip" the result is "theme_305.zip"; a url with no slash, or with its
        // only slash at index 0 such as "/x.zip", returns null.
        if (TextUtils.isEmpty(url) || !url.endsWith(".zip")) return null;
        int pos = url.lastIndexOf('/');
        if (pos > 0) {
            return url.substring(pos + 1);
        }

        return null;
    }

    /**
     * return theme root folder;
     */
    public static File getThemeFolder(Context context) {
        // Lives under the app's internal files directory; the result of mkdir is not checked, so
        // callers still test exists().
        File themeFolder = new File(context.getFilesDir(), "theme");
        if (!themeFolder.exists()) {
            themeFolder.mkdir();
        }
        return themeFolder;
    }

    /**
     * return theme id folder
     */
    public static File getThemeIdFolder(Context context, final int themeId) {
        // If the local base folder is missing or not a directory, rootThemeFile stays null, and
        // new File(null, name) yields the relative path "theme_<id>", which callers then reject
        // through exists().
        File rootThemeFile = null;
        if (isLocalTheme(themeId)) {
            File file = new File(BASE_LOCAL_THEME_DIR);
            if (file.exists() && file.isDirectory()) {
                // listFiles gives no guaranteed order, so when several folders match, the one
                // taken as the first is not fixed.
                File[] listFiles = file.listFiles(new FileFilter() {

                    @Override
                    public boolean accept(File pathname) {
                        String name = pathname.getName();
                        return name.endsWith("_theme_" + themeId);
                    }
                });
                if (listFiles != null && listFiles.length > 0) {
                    rootThemeFile = listFiles[0];
                } else {
                    return null;
                }
            }
        } else {
            rootThemeFile = getThemeFolder(context);
        }

        // For id 305 this gives "<base>/<prefix>_theme_305/theme_305"; for id 250 it gives
        // "<files>/theme/theme_250".
        return new File(rootThemeFile, String.format("%s_%d", THEME, themeId));
    }

    /**
     * Cuts the name at its first dot, so "theme_305.zip" maps to a "theme_305" folder beside it,
     * which is created if needed; a name with no dot makes substring throw.
     */
    public static File getThemeIdFolder(File icon) {
        String name = icon.getName();
        String parent = name.substring(0, name.indexOf('.'));
        File parentFile = icon.getParentFile();
        File file = new File(parentFile, parent);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * return theme conf json
     */
    public static String getThemeConf(Context context, int themeId) {

        try {
            // Returns null when the folder or conf.json is missing or reading fails; otherwise
            // each line is followed by "\n", so an empty file gives "".
            File themeIdFolder = getThemeIdFolder(context, themeId);
            if (themeIdFolder == null || !themeIdFolder.exists()) {
                return null;
            }
            //
            // read json
            //
            File themeConf = new File(themeIdFolder, CONF_JSON);
            if (themeConf.exists()) {
                InputStream instream = new FileInputStream(themeConf);
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line;
                StringBuilder builder = new StringBuilder();
                while ((line = buffreader.readLine()) != null) {
                    builder.append(line);
                    builder.append("\n");
                }
                instream.close();
                return builder.toString();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    public static Drawable getImageDrawable(Context context, int themeId, String fileName) {
        // createFromPath gives null when the file cannot be decoded, and both exceptions and
        // OutOfMemoryError are caught, so any failed or oversized image yields null.
        File themeIdFolder = getThemeIdFolder(context, themeId);
        if (themeIdFolder == null || !themeIdFolder.exists()) {
            return null;
        }
        File image = new File(themeIdFolder, fileName);
        Drawable drawable = null;
        try {
            drawable = BitmapDrawable.createFromPath(image.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return drawable;
    }

    public static boolean isThemeConfExist(Context context, int themeId) {
        // Applies the same folder checks as getThemeConf without reading the file.
        File themeIdFolder = getThemeIdFolder(context, themeId);
        if (themeIdFolder == null || !themeIdFolder.exists()) return false;
        File conf = new File(themeIdFolder, CONF_JSON);
        return conf.exists();
    }

    public static boolean isPatternTheme(String conf) {
        try {
            // Malformed JSON or a missing or non-integer "themeId" throws JSONException and ends
            // in false.
            JSONObject json = new JSONObject(conf);
            return isPatternTheme(json.getInt(THEME_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * ThemeId == 0 is the default pattern theme, ThemeId == 1 the default number theme.
     * Below 200 the rest are number themes; from 200 on the hundreds alternate:
     * 200-299, 400-499, 600-699, 800-899 and 1000+ are pattern themes,
     * 300-399, 500-599, 700-799 and 900-999 are number themes.
     */
    public static boolean isPatternTheme(int themeId) {
        // Examples: 250 gives true, 350 false, 950 false, 1200 true; negative ids fall under the
        // below-200 rule and give false.
        if (themeId == DEFAULT_PATTERN_ID) return true;
        if (themeId == DEFAULT_NUMBER_ID) return false;
        if (themeId < 200) return false;
        if (themeId < 300) return true;
        if (themeId < 400) return false;
        if (themeId < 500) return true;
        if (themeId < 600) return false;
        if (themeId < 700) return true;
        if (themeId < 800) return false;
        if (themeId < 900) return true;
        if (themeId < 1000) return false;
        return true;
    }

    public static ThemeImageStateInfo createThemeImageStateInfo(Drawable defBg, Drawable selectedBg) {
        ThemeImageStateInfo ret = new ThemeImageStateInfo();
        ret.defaultBg = defBg;
        ret.selectedBg = selectedBg;
        return ret;
    }

    public static boolean isLocalTheme(int themeId) {
        // Strictly greater, so 300 itself is treated as non-local and resolved in the internal
        // folder.
        return themeId > 300;
    }

    public static boolean isLocalThemeExits(final int themeId) {
        // Only the first folder whose name ends in "_theme_<id>" is checked.
        if (themeId < 300) return false;
        File file = new File(BASE_LOCAL_THEME_DIR);
        if (!file.exists()) {
            return false;
        }
        File[] themeArr = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.getName().endsWith("_theme_" + themeId)) {
                    return true;
                }
                return false;
            }
        });
        if (themeArr == null || themeArr.length == 0) return false;
        file = themeArr[0];
        if (!file.isDirectory()) {
            return false;
        }
        File[] themes = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // The trailing underscore in the prefix stops id 30 from matching files of theme
                // 305.
                if (pathname.getName().startsWith("theme_" + themeId + "_")) {
                    return true;
                }
                return false;
            }
        });
        // Fewer than two matching entries rule the theme out before any names are compared.
        if (themes == null || themes.length < 2) return false;

        // the theme exists once both its icon and its zip are present
        int count = 0;
        // count builds up across entries, and the method returns as soon as two wanted names have
        // been counted.
        for (File theme : themes) {
            if (theme.getName().equals("theme_" + themeId + "_icon.jpg")) {
                count++;
            }
            if (theme.getName().equals("theme_" + themeId + ".zip")) {
                count++;
            }
            if (count == 2) return true;
        }
        return false;
    }

    public static boolean isThemeApkInstall(int id, Context ctx) {
        // map the theme id to the id used in the theme apk's package name
        if (id <= 312) {
            id = id % 100 + 99;
        }
        else if (id <= 499) {
            id = id % 100 - 1;
        }
        else if (id <= 599) {

        }
        else if (id <= 699) {
            id -= 100;
        }
        else if(id <= 799) {

        }
        else if(id <= 899) {
            id -= 100;
        }
        else if(id <= 999) {

        }
        else if(id <= 1099) {
            id -= 100;
        }
        else {
            id = 0;
        }
        String pkgName = "com.brivanix.localtheme" + id + ".applocktheme";
        // The package name is compared case-insensitively against every installed package.
        List<PackageInfo> packageInfos = ctx.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            if (packageInfos.get(i).packageName.equalsIgnoreCase(pkgName))
                return true;
        }
        return false;
    }

    public static ThemeEntity getThemeEntity(final int themeId) {
        // One entity is reused across folders, but count restarts for each folder, so only a
        // folder that has both files itself returns.
        ThemeEntity ret = new ThemeEntity();

        File localDir = new File(ThemeUtil.BASE_LOCAL_THEME_DIR);
        if (!localDir.exists()) {
            return null;
        }
        File[] themeDirArr = localDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (!pathname.isDirectory()) return false;
                String name = pathname.getName();
                return name.endsWith("_theme_" + themeId);
            }
        });

        // Null when the base folder is missing, cannot be listed, or no matching folder holds both
        // an icon and a zip.
        if (themeDirArr == null) return null;
        for (File themeDir : themeDirArr) {
            File[] listFiles = themeDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (!pathname.isFile()) return false;
                    return pathname.getName().startsWith("theme_" + themeId);
                }
            });
            ret.setThemeId(themeId);
            int count = 0;
            for (File file : listFiles) {
                if (!file.isFile()) continue;
                if (file.getName().endsWith("_icon.jpg")) {
                    ++count;
                    ret.setIconUrl(file.getAbsolutePath());
                }
                if (file.getName().endsWith(".zip")) {
                    ++count;
                    ret.setZipUrl(file.getAbsolutePath());
                }
                if (count == 2) return ret;
            }
        }

        return null;
    }

    /**
     * @param numOrPatternFileName key contained in the names of the theme folders
     * @param extraKey             key contained in the names of the theme files
     * @return themes that have both an icon and a zip, or null if the theme folders can't be listed
     */
    public static List<ThemeEntity> getThemeEntityFormLocal(
            final String numOrPatternFileName, final String extraKey) {
        // A missing base folder gives an empty list, unlike a listing failure, which gives null.
        List<ThemeEntity> ret = new ArrayList<>();
        File localDir = new File(ThemeUtil.BASE_LOCAL_THEME_DIR);
        if (!localDir.exists()) {
            return ret;
        }
        File[] listFiles = localDir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory()
                        && pathname.getName().contains(numOrPatternFileName);
            }
        });
        if (listFiles == null) return null;
        for (File file : listFiles) {
            // For a folder named "num_theme_305" this gives 305; with no digit part of three or
            // more characters the entity gets id -1.
            int themeId = getThemeId(file.getName());

            File[] files = file.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile()
                            && pathname.getName().contains(extraKey);
                }

            });
            ThemeEntity themeEntity = new ThemeEntity();
            themeEntity.setThemeId(themeId);
            // When several files match, the last icon and the last zip seen overwrite earlier
            // ones.
            for (File item : files) {
                if (item.isFile()) {
                    if (item.getName().endsWith("_icon.jpg")) {
                        themeEntity.setIconUrl(item.getAbsolutePath());
                    }
                    if (item.getName().endsWith(".zip")) {
                        themeEntity.setZipUrl(item.getAbsolutePath());
                    }
                }
            }
            // Themes lacking either file are left out of the list.
            if (!TextUtils.isEmpty(themeEntity.getIconUrl()) && !TextUtils.isEmpty(themeEntity.getZipUrl())) {
                ret.add(themeEntity);
            }
        }
        return ret;
    }

    public static int getThemeId(String name) {
        // Returns the first underscore-separated part made only of digits and at least three
        // characters long: "theme_1" gives -1, "num_theme_305" gives 305, and a digit run too long
        // for int makes parseInt throw.
        String[] split = name.split("_");
        for (String itemStr : split) {
            boolean matches = Pattern.compile("[0-9]*").matcher(itemStr).matches();
            if (matches && itemStr.length() >= 3) {
                return Integer.parseInt(itemStr);
            }
        }
        return -1;
    }
}
