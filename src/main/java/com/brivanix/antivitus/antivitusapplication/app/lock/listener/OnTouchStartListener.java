/*
 * Single-method listener called when a touch starts; carries no data.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.listener;

public interface OnTouchStartListener {
    void onTouchStart();
}
