/*
 * Small stand-in for okhttputils' RequestCall (the library is not served by any registry): sends the
 * built POST with okhttp3 (url-encoded form, or multipart when it carries files) and can cancel it.
 */
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Builds the okhttp3 request only when execute is called, enqueues it on the shared client and
 * posts every outcome to the main thread; unlike the library, it calls no onBefore, onAfter or
 * inProgress hooks, only parseNetworkResponse, onResponse and onError.
 */
public class RequestCall {
    private final String url;
    private final Object tag;
    private final Map<String, String> params;
    private final List<PostFormBuilder.FileInput> files;
    /**
     * Every callback gets id 0, because this stub's builder has no id setter; 0 is also the
     * library's default id.
     */
    private final int id = 0;
    private volatile Call call;
    private static Handler sMainHandler;

    public RequestCall(String url, Object tag, Map<String, String> params, List<PostFormBuilder.FileInput> files) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.files = files;
    }

    private RequestBody body() {
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            multipart.addFormDataPart(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        for (PostFormBuilder.FileInput input : files) {
            String type = URLConnection.guessContentTypeFromName(input.filename);
            multipart.addFormDataPart(input.key, input.filename,
                    RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), input.file));
        }
        return multipart.build();
    }

    public void execute(final Callback callback) {
        final Call newCall;
        try {
            newCall = OkHttpUtils.getOkHttpClient().newCall(new Request.Builder().url(url).tag(tag).post(body()).build());
        } catch (final IllegalArgumentException e) {
            // A malformed url fails like a request that could not be sent.
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null, e, id);
                }
            });
            return;
        }
        call = newCall;
        newCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliverError(callback, c, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (c.isCanceled()) {
                        deliverError(callback, c, new IOException("Canceled!"));
                    } else if (!response.isSuccessful()) {
                        deliverError(callback, c, new IOException("request failed , reponse's code is : " + response.code()));
                    } else {
                        final Object result = callback.parseNetworkResponse(response, id);
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(result, id);
                            }
                        });
                    }
                } catch (Exception e) {
                    deliverError(callback, c, e);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private void deliverError(final Callback callback, final Call c, final Exception e) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(c, e, id);
            }
        });
    }

    /** Every result is handed to the callback on the main thread, as the library does. */
    private static void runOnMain(Runnable runnable) {
        synchronized (RequestCall.class) {
            if (sMainHandler == null) {
                sMainHandler = new Handler(Looper.getMainLooper());
            }
        }
        sMainHandler.post(runnable);
    }

    public void cancel() {
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }
}
