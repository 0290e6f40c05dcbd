/*
 * Stand-in for AndServer's View: what a handler returns. A rest view's output is written back
 * through the message converter.
 */
package com.yanzhenjie.andserver.framework.view;

public abstract class View {

    public abstract boolean rest();

    public abstract Object output();
}
