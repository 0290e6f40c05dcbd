package com.talvatia.pay.saas.keyboard;

public interface OnKeyboardListener {
    /**
     * The typed text, "" when nothing was typed.
     */
    void onKeyboardConfirm(String input);
}
