/*
 * Single-method callback, setStep, that is handed a step number.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.callback;

public interface WizardStepCallback {
    void setStep(int step);
}
