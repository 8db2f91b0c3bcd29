/*
 * Extends the keypad contract with setInStealthMode, for pattern keypads only.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.callback;

/**
 * A pattern keypad.
 */
public interface PatternKeypad extends PasswordKeypad {
    void setInStealthMode(boolean inStealthMode);
}
