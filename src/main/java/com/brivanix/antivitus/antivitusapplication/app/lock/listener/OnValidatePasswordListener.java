/*
 * Receives a keypad's finished entry, as a String, for checking.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.listener;

public interface OnValidatePasswordListener {
    void onValidatePassword(String password);
}
