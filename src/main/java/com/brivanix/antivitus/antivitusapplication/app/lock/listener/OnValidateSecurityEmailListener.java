/*
 * Single-method listener handed the entered security email as a String.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.listener;

public interface OnValidateSecurityEmailListener {
    void onValidateSecurityEmail(String email);
}
