package com.brivanix.antivitus.antivitusapplication.antivirus;

import com.brivanix.antivitus.antivitusapplication.antivirus.entity.VirusResponse;
import com.brivanix.antivitus.antivitusapplication.antivirus.utils.ParseResponseForGson;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Response;

/**
 * This is the callback type for lookups that produce a VirusResponse.
 */
public abstract class MD5ResultCallBack extends Callback<VirusResponse> {

    /**
     * The whole body is read as one string and handed to the Gson parser.
     */
    @Override
    public VirusResponse parseNetworkResponse(Response response, int id) throws IOException {
        return ParseResponseForGson.parseVirusResponseForGson(response.body().string());
    }
}
