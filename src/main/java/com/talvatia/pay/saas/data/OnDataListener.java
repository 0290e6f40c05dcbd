/*
 * Receives the HttpStatus outcome of a data request through callBack.
 */
package com.talvatia.pay.saas.data;

import com.talvatia.pay.http.HttpStatus;

public interface OnDataListener<T> {
    void callBack(HttpStatus<T> httpStatus);
}
