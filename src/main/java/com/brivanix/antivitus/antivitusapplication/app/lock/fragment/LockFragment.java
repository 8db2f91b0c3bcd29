package com.brivanix.antivitus.antivitusapplication.app.lock.fragment;

import android.support.v4.app.Fragment;

/**
 * A keypad fragment of the lock screens (pattern or PIN).
 */
public abstract class LockFragment extends Fragment {
    /** Shows the keypad in white on a transparent background, for dark lock screens. */
    public abstract void setWhiteTheme();
}
