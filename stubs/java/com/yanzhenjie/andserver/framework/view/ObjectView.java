/*
 * Stand-in for AndServer's ObjectView: a View holding a controller's return value.
 */
package com.yanzhenjie.andserver.framework.view;

public class ObjectView extends View {

    private final boolean rest;
    private final Object output;

    public ObjectView(boolean rest, Object output) {
        this.rest = rest;
        this.output = output;
    }

    @Override
    public boolean rest() {
        return rest;
    }

    @Override
    public Object output() {
        return output;
    }
}
