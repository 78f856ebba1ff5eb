// Stand-in for the TakePhoto library (com.jph.takephoto, not served by a registry): only the members
// LFBaseTakePhotoActivity calls.
package com.jph.takephoto.model;

import java.lang.reflect.Method;

/** A TakePhoto call held back until its permissions are granted. */
public class InvokeParam {
    private final Object target;
    private final Method method;
    private final Object[] args;

    public InvokeParam(Object target, Method method, Object[] args) {
        this.target = target;
        this.method = method;
        this.args = args;
    }

    public Method getMethod() {
        return method;
    }

    public Object getTarget() {
        return target;
    }

    public Object[] getArgs() {
        return args;
    }
}
