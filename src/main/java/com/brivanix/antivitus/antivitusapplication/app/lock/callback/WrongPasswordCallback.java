/*
 * Single-method callback for a wrong password; it carries no data.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.callback;

public interface WrongPasswordCallback {
    void onWrongPassword();
}
