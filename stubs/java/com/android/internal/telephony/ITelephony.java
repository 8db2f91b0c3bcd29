package com.android.internal.telephony;

/**
 * Compile-time stand-in for the platform's hidden telephony interface of the same name.
 * It declares only the member CallHelper calls. Old platforms had {@code endCall()}; the API 35
 * class the app compiles against lacks it. At run time the phone's own class is used, so where
 * the platform has no such method the call throws NoSuchMethodError, which CallHelper catches.
 */
public interface ITelephony {

    /**
     * Ends the current call; true when a call was ended.
     */
    boolean endCall();
}
