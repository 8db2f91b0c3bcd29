/*
 * Small stand-in for okhttputils' OkHttpUtils (the library is not served by any registry): the entry
 * point of form POSTs, sent by one shared okhttp3 client, with results handed to the main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static OkHttpClient sClient;
    private static Handler sMainHandler;

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }

    /** Runs the callback on the main thread, as the library delivers every result. */
    public static synchronized void runOnMain(Runnable runnable) {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        sMainHandler.post(runnable);
    }
}
