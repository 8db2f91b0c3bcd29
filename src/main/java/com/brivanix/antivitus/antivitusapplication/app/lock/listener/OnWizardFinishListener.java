/*
 * Called with a Fragment when the wizard finishes; StartUp extends this.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.listener;

import android.support.v4.app.Fragment;

public interface OnWizardFinishListener {
    void onWizardFinish(Fragment fragment);
}
