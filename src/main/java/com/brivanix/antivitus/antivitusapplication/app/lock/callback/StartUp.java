package com.brivanix.antivitus.antivitusapplication.app.lock.callback;

import com.brivanix.antivitus.antivitusapplication.app.lock.fragment.startup.WizardStep;
import com.brivanix.antivitus.antivitusapplication.app.lock.listener.OnWizardFinishListener;

/**
 * The first-time set-up wizard: each step reports itself when it is done.
 */
public interface StartUp extends OnWizardFinishListener {
    void onStepFinish(WizardStep step);
}
