/*
 * Stand-in for AndServer's TypeWrapper: an anonymous subclass keeps its type argument at run time.
 */
package com.yanzhenjie.andserver.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class TypeWrapper<T> {

    public Type getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
