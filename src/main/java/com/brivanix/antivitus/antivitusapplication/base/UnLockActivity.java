package com.brivanix.antivitus.antivitusapplication.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens that are shown without asking for the app-lock password.
 */
public class UnLockActivity extends AppCompatActivity {
}
