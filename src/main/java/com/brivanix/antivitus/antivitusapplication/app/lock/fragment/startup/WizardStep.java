package com.brivanix.antivitus.antivitusapplication.app.lock.fragment.startup;

import android.support.annotation.StringRes;

/**
 * A step of the first-time set-up wizard, with the title shown while it is up.
 */
public interface WizardStep {
    void setTile(@StringRes int resId);

    int getTitle();
}
