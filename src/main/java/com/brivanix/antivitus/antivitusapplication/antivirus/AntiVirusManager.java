/*
 * Wraps the HTTP calls made through OkHttpUtils: a report lookup for a hash, a file upload for
 * scanning, and a second report lookup for an uploaded file's hash. Each result goes back to the
 * caller's Handler as a Message carrying one of the code constants. Each request method builds its
 * URL through onServer, keeps its RequestCall in a static field, and posts a fail or success code
 * from its callback. The matching cancel method later cancels whatever call that field holds, from
 * a new thread, and posts a cancel code. Because the fields are static, a second request of the
 * same kind replaces the stored reference, so a cancel only reaches the latest one.
 */
package com.brivanix.antivitus.antivitusapplication.antivirus;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.brivanix.antivitus.antivitusapplication.antivirus.entity.MD5Entity;
import com.brivanix.antivitus.antivitusapplication.antivirus.entity.PostFileResponse;
import com.brivanix.antivitus.antivitusapplication.antivirus.entity.VirusResponse;
import com.brivanix.antivitus.antivitusapplication.view.NumberProgressBar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;

import okhttp3.Call;

/**
 * 封装网络请求，并用Handler etc返回结果
 */
public class AntiVirusManager {
    /**
     * Sent as the "apikey" form parameter in every request below.
     */
    public static final String API_KEY = "YOUR_API_KEY";
    /**
     * The scan server is a setting: the system property "antivirus.server" (scheme, host and port)
     * replaces this default address in the URLs below.
     */
    public static final String SCAN_SERVER = "https://x.threatbook.cn";
    public static final String SCAN_MD5_URL = "https://x.threatbook.cn/api/v1/file/report";
    /**
     * Message codes posted by requestApkMd5 and cancelApkMd5; each group of codes below uses its
     * own range, so one Handler can tell the three request kinds apart.
     */
    public static final int SCAN_MD5_FAIL = 100;
    public static final int SCAN_MD5_SUCCESS = 200;
    public static final int SCAN_MD5_CANCEL = 300;

    public static final String SCAN_FILE_URL = "https://x.threatbook.cn/api/v1/file/scan";
    /**
     * Codes for requestPostFileAntivirus, cancelPostFile and cancelPostFileMessage.
     */
    public static final int SCAN_FILE_FAIL_NO_FIND = 410;
    public static final int SCAN_FILE_FAIL = 400;
    public static final int SCAN_FILE_CANCEL = 500;
    public static final int SCAN_FILE_SUCCESS = 600;
    public static final int SCAN_FILE_LOADING = 550;

    /**
     * Codes for requestResultFileAntivirus and cancelResultFile; RESULT_FILE_FAIL_NO_HASH is
     * posted without any network call.
     */
    public static final int RESULT_FILE_FAIL = 700;
    public static final int RESULT_FILE_FAIL_NO_HASH = 710;
    public static final int RESULT_FILE_CANCEL = 800;
    public static final int RESULT_FILE_SUCCESS = 900;
    public static final int RESULT_FILE_LOADING = 850;

    /**
     * Hold the most recent call of each request kind so the cancel methods can reach it; each
     * stays null until that kind of request has been made once.
     */
    private static RequestCall mMD5RequestCall;
    private static RequestCall mPostFileRequestCall;
    private static RequestCall mResultFileRequestCall;

    private Context context;

    /**
     * Keeps the path after the default server prefix and puts the configured server in front of
     * it, e.g. SCAN_MD5_URL becomes the property value plus "/api/v1/file/report". The url must
     * start with SCAN_SERVER, because exactly that many leading characters are dropped.
     */
    static String onServer(String url) {
        return System.getProperty("antivirus.server", SCAN_SERVER) + url.substring(SCAN_SERVER.length());
    }

    /**
     * 请求微步，检测此Md5的病毒
     *
     * @param handler
     * @param entity
     */
    public static void requestApkMd5(Context context, final Handler handler, final MD5Entity entity) {
        // The message is obtained before the request and reused in the callback; its obj is the
        // entity itself, so on success the handler reads the result from the entity rather than
        // from a separate object.
        final Message message = handler.obtainMessage();
        message.obj = entity;
        String md5 = entity.getMD5();
        Log.e("TAG","------------md5"+md5);
        mMD5RequestCall = OkHttpUtils.post().tag(SCAN_MD5_URL).url(onServer(SCAN_MD5_URL))
                .addParams("apikey", API_KEY)
                .addParams("resource", md5)
                .build();
        mMD5RequestCall.execute(new MD5ResultCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                message.what = SCAN_MD5_FAIL;
                handler.sendMessage(message);
                e.printStackTrace();
                Log.e("TAG","------------失败"+e.getMessage());

            }

            @Override
            public void onResponse(VirusResponse response, int id) {
                message.what = SCAN_MD5_SUCCESS;
                // The response is attached to the entity before sending, so it is already there
                // when the handler receives the success code.
                entity.setResponse(response);
                handler.sendMessage(message);
                Log.e("TAG","------------成功");

            }
        });

    }

    /**
     * 取消网络请求
     */
    public static void cancelApkMd5(final Handler handler) {
        // Cancellation runs on a new thread, and the cancel code is posted even when no MD5
        // request was ever made.
        new Thread() {
            @Override
            public void run() {
                super.run();

                if (mMD5RequestCall != null) {
                    mMD5RequestCall.cancel();
                }
                handler.sendEmptyMessage(SCAN_MD5_CANCEL);
            }
        }.start();

    }

    /**
     * 提交文件 ，返回MD5，confience code
     *
     * @param handler
     * @param file
     */
    public static void requestPostFileAntivirus(final Handler handler, final File file, final NumberProgressBar progressBar) {
        final int[] total = {0};

        final Message message = handler.obtainMessage();
        // A null or nonexistent file is reported at once as SCAN_FILE_FAIL_NO_FIND, and no upload
        // is started.
        if (file != null && file.exists()) {
            String name = file.getName();
            // Sends a multipart form: the api key plus the file under field "file", using the
            // file's own name.
            mPostFileRequestCall = OkHttpUtils.post().url(onServer(SCAN_FILE_URL))
                    .addParams("apikey", API_KEY)
                    .addFile("file", name, file)
                    .build();

            mPostFileRequestCall.execute(new PostFileResultCallBack() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    System.out.println("AntiVirusManager.requestPostFileAntivirus------错误");

                    message.what = SCAN_FILE_FAIL;
                    handler.sendMessage(message);

                }

                @Override
                public void onResponse(PostFileResponse response, int id) {
                    System.out.println("AntiVirusManager.requestPostFileAntivirus------上传成功");

                    message.what = SCAN_FILE_SUCCESS;
                    // On success obj is replaced by the parsed upload response; on failure obj is
                    // left as obtained.
                    message.obj = response;
                    handler.sendMessage(message);
                }
            });

        } else {
            System.out.println("AntiVirusManager.requestPostFileAntivirus------文件不存在");

            message.what = SCAN_FILE_FAIL_NO_FIND;
            handler.sendMessage(message);
        }

    }


    /***
     * 清空网络文件上传
     *
     * @param handler
     */
    public static void cancelPostFile(final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                super.run();

                if (mPostFileRequestCall != null) {
                    mPostFileRequestCall.cancel();
                }
                handler.sendEmptyMessage(SCAN_FILE_CANCEL);
            }
        }.start();

    }

    /**
     * Same cancellation as cancelPostFile, but the cancel message carries the given md5 in obj, so
     * the handler knows which hash the cancelled upload belonged to.
     */
    public static void cancelPostFileMessage(final Handler handler, final String md5) {
        new Thread() {
            @Override
            public void run() {
                super.run();

                if (mPostFileRequestCall != null) {
                    mPostFileRequestCall.cancel();
                }
                Message message = handler.obtainMessage();
                message.obj = md5;
                message.what = SCAN_FILE_CANCEL;
                handler.sendMessage(message);
            }
        }.start();

    }

    /**
     * @param handler
     * @param md5HashStr 文件MD5,mMD5HashStr
     * @param progressBar 进度条设定
     */
    public static void requestResultFileAntivirus(final Handler handler, final String md5HashStr, final NumberProgressBar progressBar) {
        final Message message = handler.obtainMessage();
        final int[] total = {0};
        // TextUtils.isEmpty treats null and "" alike, so either one ends the method here.
        if (TextUtils.isEmpty(md5HashStr)) {
            message.what = AntiVirusManager.RESULT_FILE_FAIL_NO_HASH;
            handler.sendMessage(message);
            return;
        }
        // Queries the same report endpoint as requestApkMd5, but keeps its own call and code range
        // and hands the parsed response over in obj instead of on an entity.
        mResultFileRequestCall = OkHttpUtils.post().url(onServer(SCAN_MD5_URL))
                .addParams("apikey", API_KEY)
                .addParams("resource", md5HashStr)
                .build();

        mResultFileRequestCall.execute(new MD5ResultCallBack() {

            public void onError(Call call, Exception e, int id) {
                message.what = AntiVirusManager.RESULT_FILE_FAIL;
                handler.sendMessage(message);


            }

            @Override
            public void onResponse(VirusResponse response, int id) {
                System.out.println("response------>" + response);

                message.obj = response;
                message.what = AntiVirusManager.RESULT_FILE_SUCCESS;
                handler.sendMessage(message);
            }
        });

    }


    public static void cancelResultFile(final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                super.run();

                // Unlike the other cancel methods, this one posts the cancel code only when a
                // result request has been made, so calling it first sends nothing.
                if (mResultFileRequestCall != null) {
                    mResultFileRequestCall.cancel();
                    handler.sendEmptyMessage(AntiVirusManager.RESULT_FILE_CANCEL);
                }
            }
        }.start();
    }

}
