package com.pelritra.library.alipaykeypad;

import java.util.ArrayList;

/**
 * Events of the pay-password keypad.
 */
public interface PasswordCallback {
    /** The entered password, decrypted. */
    void onPasswordConfirmed(String password);

    /** The entered digits, each encrypted on its own, in entry order. */
    void onPasswordItemsConfirmed(ArrayList<String> items);

    void onForgetPassword();

    void onPasswordCorrectly();
}
