/*
 * Abstract callback for an asynchronous operation's lifecycle: start, progress, success and
 * finish; error and cancel default to doing nothing.
 */
package com.bellebex.youyi.threelib.callback;

/**
 * desc ：回调信息
 */
public abstract class ResultCallback<T> {
    public abstract void onStart();

    public abstract void onProgress(long bytesWritten, long contentLength);

    public abstract void onSuccess(T response);

    public void onError(Throwable e){}

    public abstract void onFinish();

    public void onCancel(){}
}
