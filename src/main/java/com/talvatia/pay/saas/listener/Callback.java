package com.talvatia.pay.saas.listener;

/**
 * A one-shot answer: success, a message, and the result.
 */
public interface Callback<T> {
    void onCallback(boolean success, String msg, T t);
}
