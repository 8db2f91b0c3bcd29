/*
 * Single-method listener handed the entered security answer as a String.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.listener;

public interface OnValidateSecurityAnswerListener {
    void onValidateSecurityAnswer(String answer);
}
