/*
 * Receives the Rx download result and byte progress for one task. It updates the task's status and
 * byte counts and forwards events to the task's callback. The callback is held weakly, so once it
 * has been collected the events are skipped while the task state still changes.
 */
package com.bellebex.youyi.threelib.download;

import com.bellebex.youyi.threelib.callback.ResultCallback;
import com.bellebex.youyi.threelib.progress.ProgressListener;

import rx.Subscriber;

import java.lang.ref.WeakReference;

public class DownloadSubscriber<T> extends Subscriber<T> implements ProgressListener {
    private WeakReference<ResultCallback> listenerRef;
    private ApkDownloadTask info;

    public DownloadSubscriber(ApkDownloadTask task) {
        this.listenerRef = new WeakReference<>(task.getListener());
        info = task;
    }


    @Override
    public void onStart() {
        if (listenerRef.get() != null) {
            listenerRef.get().onStart();
        }
        info.setStatus(DownloadStatus.START);
    }

    @Override
    public void onCompleted() {
        if (listenerRef.get() != null) {
            listenerRef.get().onFinish();
        }
        info.setStatus(DownloadStatus.FINISH);

    }

    @Override
    public void onError(Throwable e) {
        // stopDownload marks the task STOP and calls onCancel first. The status then ends as
        // ERROR.
        DownloadManager.getInstance().stopDownload(info);
        if (listenerRef.get() != null) {
            listenerRef.get().onError(e);
        }
        info.setStatus(DownloadStatus.ERROR);

    }

    @Override
    public void onNext(T t) {
        if (listenerRef.get() != null) {
            listenerRef.get().onSuccess(t);
        }
    }

    @Override
    public void update(long downloadedLength, long totalLength, boolean done) {
        // A resumed request reports only the remaining size, so the missing part is added back.
        // With a stored total of 10000, a reported total of 6000 and 1500 bytes read, the
        // downloaded length becomes 5500.
        if (info.getTotalLength() > totalLength) {//已经下载过一部分了
            downloadedLength += (info.getTotalLength() - totalLength);//加上之前已下载的长度
        } else {//第一次下载
            info.setTotalLength(totalLength);
        }

        info.setDownloadedLength(downloadedLength);


        if (listenerRef.get() != null) {
            // Progress arrives off the main thread and is posted to it. A task marked PAUSE or
            // STOP reports nothing.
            rx.Observable.just(Long.valueOf(downloadedLength)).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Long>() {
                @Override
                public void call(Long progress) {
                    if (info.getStatus() == DownloadStatus.PAUSE || info.getStatus() == DownloadStatus.STOP) {
                        return;
                    }
                    info.setStatus(DownloadStatus.DOWN);
                    listenerRef.get().onProgress(progress, info.getTotalLength());
                }
            });
        }
    }
}
