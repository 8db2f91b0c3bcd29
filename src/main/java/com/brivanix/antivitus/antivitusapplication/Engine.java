package com.brivanix.antivitus.antivitusapplication;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The app's switch server: answers "1" when the ad banner is to be shown.
 */
public interface Engine {
    @GET("switch")
    Call<String> getSwitch();
}
