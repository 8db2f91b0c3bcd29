/*
 * Single-method callback for a wrong security answer, carrying no data.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.callback;

public interface WrongSecurityAnswerCallback {
    void onWrongSecurityAnswer();
}
