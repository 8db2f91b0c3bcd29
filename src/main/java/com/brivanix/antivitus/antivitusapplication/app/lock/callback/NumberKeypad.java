/*
 * Extends the keypad contract with a switch that shuffles digit keys.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.callback;

/**
 * A PIN keypad.
 */
public interface NumberKeypad extends PasswordKeypad {
    void shuffleKeyNumber(boolean shuffle);
}
