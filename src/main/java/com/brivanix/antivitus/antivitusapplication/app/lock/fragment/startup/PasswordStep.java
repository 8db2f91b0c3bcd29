package com.brivanix.antivitus.antivitusapplication.app.lock.fragment.startup;

/**
 * A wizard step that ends with a confirmed password.
 */
public interface PasswordStep extends WizardStep {
    String getPasswrod();
}
