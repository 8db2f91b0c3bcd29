/*
 * Parses an upload response by reading the whole body as one string and passing it to
 * ParseResponseForGson; requestPostFileAntivirus subclasses it with its own onError and
 * onResponse.
 */
package com.brivanix.antivitus.antivitusapplication.antivirus;

import com.brivanix.antivitus.antivitusapplication.antivirus.entity.PostFileResponse;
import com.brivanix.antivitus.antivitusapplication.antivirus.utils.ParseResponseForGson;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Response;

public abstract class PostFileResultCallBack extends Callback<PostFileResponse> {

    @Override
    public PostFileResponse parseNetworkResponse(Response response, int id) throws IOException {
        return ParseResponseForGson.parsePostFileResponseForGson(response.body().string());
    }
}
