/*
 * Stand-in for AndServer's View: what a handler returns. The stand-in server writes its output
 * back through the message converter.
 */
package com.yanzhenjie.andserver.framework.view;

public abstract class View {

    public abstract Object output();
}
