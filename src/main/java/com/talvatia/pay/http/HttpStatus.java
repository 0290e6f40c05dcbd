package com.talvatia.pay.http;

/**
 * The outcome of a cloud request: success, the answer's data, its message and code.
 */
public class HttpStatus<T> {
    public boolean success;
    public T obj;
    public String msg;
    public String code;
}
