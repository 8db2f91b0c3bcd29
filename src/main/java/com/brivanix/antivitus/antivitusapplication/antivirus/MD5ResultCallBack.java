package com.brivanix.antivitus.antivitusapplication.antivirus;

import com.brivanix.antivitus.antivitusapplication.antivirus.entity.VirusResponse;
import com.zhy.http.okhttp.callback.Callback;

/**
 * This is the callback type for lookups that produce a VirusResponse.
 */
public abstract class MD5ResultCallBack extends Callback<VirusResponse> {
}
