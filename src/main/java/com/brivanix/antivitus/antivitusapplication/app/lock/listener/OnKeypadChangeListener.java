/*
 * Single-method listener handed a Fragment when the keypad changes.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.listener;

import android.support.v4.app.Fragment;

public interface OnKeypadChangeListener {
    void onKeypadChange(Fragment fragment);
}
