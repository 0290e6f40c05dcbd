package com.talvatia.pay.device.bean;

/**
 * Holds one value that a step replaces (the bytes of a print job).
 */
public class ValueBean<T> {
    private T t;

    public T getT() {
        return t;
    }

    public void setT(T t) {
        this.t = t;
    }
}
