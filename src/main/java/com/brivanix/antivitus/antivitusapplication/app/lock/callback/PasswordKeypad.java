package com.brivanix.antivitus.antivitusapplication.app.lock.callback;

import com.brivanix.antivitus.antivitusapplication.app.lock.listener.OnValidatePasswordListener;

/**
 * A keypad (pattern or PIN) that hands a finished entry to an OnValidatePasswordListener.
 */
public interface PasswordKeypad {
    void setOnValidatePasswordListener(OnValidatePasswordListener listener);

    void setTactileFeedbackEnabled(boolean enabled);

    void clear();

    void shakeAnimation();
}
