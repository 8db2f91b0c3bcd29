package com.brivanix.antivitus.antivitusapplication.app.lock.uitls;

/**
 * Told by DetectorService's monitor thread which activity is in front; decides whether to lock it.
 */
public interface ActivityStartingListener {

    void onActivityStarting(String pkgName, String activityName);

    /**
     * Releases the receivers the listener registered.
     */
    void unRegistReceiver();

    /**
     * Forgets every package allowed for the relock timeout, so each is locked again.
     */
    void clearRelockTimeout();
}
