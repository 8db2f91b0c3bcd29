/*
 * Maintains a zip of a recommendation page in the app cache, unpacks it next to itself and opens
 * RecommendActivity on the extracted html page. onCreate derives the request URL, the zip path and
 * the html path. On the first start with no zip, onStartCommand seeds it from the bundled
 * index.zip asset. onHandleIntent then dispatches the two actions started by downloadButNotDisplay
 * and display. Downloads and extraction run on a static two-thread pool through downloadAndUnzip,
 * which is synchronized on the service instance.
 */
package com.brivanix.antivitus.antivitusapplication.recommend;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AsyncDownloadService extends IntentService{
    /**
     * Static, so tasks keep running after the IntentService stops itself once onHandleIntent
     * returns.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final String URL_PATTERN = "https://recommend.example/index.zip?hl=%s&geo=%s&id=%s&nt=%s";
    private static final String ACTION_DISPLAY = "ACTION_DISPLAY";
    private static final String ACTION_DOWNLOAND_UNZIP = "ACTION_DOWNLOAND_UNZIP";

    /**
     * Set once in onCreate; mZipFile and mIndexFile are derived from it and shared by every pool
     * task.
     */
    private URL mUrl;
    private File mZipFile;
    private File mIndexFile;

    private static final String FOLDER = "/recommend";

    public AsyncDownloadService() {
        super(AsyncDownloadService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mUrl = createUrl();
        mZipFile = getZipFile(mUrl);
        mIndexFile = getIndexFile(mZipFile);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Runs synchronously on the main thread before the intent is queued; once the zip exists
        // in the cache, later starts skip the seeding.
        if (null != mZipFile && !mZipFile.exists()) {
            copyDefault();
            unzip();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Both actions only hand work to EXECUTOR, so this returns at once; any other action
            // is ignored.
            switch (intent.getAction()) {
                case ACTION_DOWNLOAND_UNZIP:
                    downloadAndUnzipAsync();
                    break;
                case ACTION_DISPLAY:
                    displayAndDownload();
                    break;
            }
        }
    }

    private void unzip() {
        if (null == mZipFile || !mZipFile.exists()) return;

        Log.d("互推插件", "开始解压");

        ZipInputStream in = null;
        try{
            final int bufferSize = 1024;
            final byte[] buffer = new byte[bufferSize];
            in = new ZipInputStream(new BufferedInputStream(new FileInputStream(mZipFile)));
            // The trailing separator keeps a sibling folder whose name merely begins with the same
            // letters from passing the prefix check.
            final String rootPath = mZipFile.getParentFile().getCanonicalPath() + File.separator;
            for(ZipEntry entry; (entry = in.getNextEntry()) != null;){
                File file = new File(mZipFile.getParentFile(), entry.getName());
                // Skip entries that would be extracted outside the target folder
                if (!file.getCanonicalPath().startsWith(rootPath)) continue;
                File dir = entry.isDirectory() ? file : file.getParentFile();
                // A directory that is missing and can't be created aborts the whole extraction
                // through the outer catch.
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            dir.getAbsolutePath());
                if (entry.isDirectory()) continue;
                FileOutputStream out = new FileOutputStream(file);
                try {
                    for(int count; (count = in.read(buffer)) != -1; )
                        out.write(buffer, 0, count);
                }catch (Exception e){
                    // Rethrown so the outer catch handles it; the finally block still closes the
                    // partly written file.
                    throw e;
                }finally {
                    out.close();
                }
            }
            Log.d("互推插件", "解压成功");
        } catch (Exception e) {
            // Any failure removes the html page, so displayAndDownload won't open a partly
            // extracted copy until a later extraction writes it again.
            mIndexFile.delete();
            e.printStackTrace();
            Log.d("互推插件", "解压失败");
        } finally {
            if(in != null) try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private URL createUrl() {
        // For a device set to en_US with a US SIM on Wi-Fi, the query carries hl=en_US, geo=US,
        // the package name as id and nt=WIFI; with no active network, nt is empty.
        final String locale = Locale.getDefault().toString();
        final String geo = ((TelephonyManager)
                getSystemService(TELEPHONY_SERVICE)).getSimCountryIso().toUpperCase();
        final NetworkInfo activeInfo = ((ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final String networkType = activeInfo != null ? activeInfo.getTypeName() : "";
        final String id = getPackageName();
        final String httpUrl = String.format(URL_PATTERN, locale, geo, id, networkType);
        // Stays null when the formatted string is not a valid URL.
        URL url = null;
        try {
            url = new URL(httpUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    private File getZipFile(URL url) {
        File dir = new File(getCacheDir(), FOLDER);
        if (!dir.exists()) dir.mkdir();

        // The last path segment keeps its leading slash, which File resolves under dir, so a path
        // of /index.zip becomes recommend/index.zip inside the cache directory.
        final String fileUrl = url.getPath();
        final String fileName = fileUrl.substring(fileUrl.lastIndexOf("/"));
        return new File(dir, fileName);
    }

    private File getIndexFile(File zipFile) {
        // Every ".zip" in the path becomes ".html", so .../recommend/index.zip maps to
        // .../recommend/index.html.
        return new File(zipFile.getPath().replace(".zip", ".html"));
    }

    private void download() {
        Log.d("互推插件", "开始下载");

        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            connection = (HttpURLConnection) mUrl.openConnection();
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setUseCaches(false);
            // Only a 200 response writes the zip, truncating the old one. Other codes leave the
            // cached zip as it is and reach the success log.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = connection.getInputStream();
                out = new FileOutputStream(mZipFile);
                byte buffer[] = new byte[1024];
                int len = 0;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            Log.d("互推插件", "下载成功");
        } catch (IOException e) {
            // A failed transfer deletes the zip, so the following unzip returns at once and the
            // files extracted earlier stay in place.
            mZipFile.delete();
            e.printStackTrace();
            Log.d("互推插件", "下载失败");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private synchronized void downloadAndUnzip() {
        // unzip returns at once when there is no zip to extract. One download runs at a time,
        // since both pool threads write the same zip and folder.
        download();
        unzip();
    }

    private void downloadAndUnzipAsync() {
        EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                downloadAndUnzip();
            }
        });
    }

    private void displayAndDownload() {
        // With a cached page, it is shown at once and refreshed in the background for the next
        // display; without one, the page is shown only if the download and extraction produce it.
        if (mIndexFile.exists()) {
            RecommendActivity.startRecommendActivity(this, getIndexUri());
            downloadAndUnzipAsync();
        } else {
            EXECUTOR.submit(new Runnable() {
                @Override
                public void run() {
                    downloadAndUnzip();
                    if (mIndexFile.exists()) {
                        RecommendActivity.startRecommendActivity(AsyncDownloadService.this,
                                getIndexUri());
                    }
                }
            });
        }
    }

    private String getIndexUri() {
        // A file URI with the package name appended as an id query parameter.
        return Uri.fromFile(mIndexFile).toString() + "?id=" + getPackageName();
    }

    /**
     * Starts the service to refresh the cached page without opening it.
     */
    public static void downloadButNotDisplay(Context context) {
        Intent intent = new Intent(context, AsyncDownloadService.class);
        intent.setAction(ACTION_DOWNLOAND_UNZIP);
        context.startService(intent);
    }

    public static void display(Context context) {
        Intent intent = new Intent(context, AsyncDownloadService.class);
        intent.setAction(ACTION_DISPLAY);
        context.startService(intent);
    }

    /**
     * Copies the bundled asset over mZipFile; errors are printed, and whatever was already written
     * is left in place.
     */
    private void copyDefault() {
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            is = getAssets().open("index.zip");
            fos = new FileOutputStream(mZipFile);
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
