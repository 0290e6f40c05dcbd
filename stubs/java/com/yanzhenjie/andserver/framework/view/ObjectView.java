/*
 * Stand-in for AndServer's ObjectView: a View holding a controller's return value.
 */
package com.yanzhenjie.andserver.framework.view;

public class ObjectView extends View {

    private final Object output;

    /** rest: the generated handlers pass true; the stand-in server writes every output the same way. */
    public ObjectView(boolean rest, Object output) {
        this.output = output;
    }

    @Override
    public Object output() {
        return output;
    }
}
