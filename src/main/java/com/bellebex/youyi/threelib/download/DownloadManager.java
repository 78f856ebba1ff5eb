/*
 * Runs resumable file downloads through Retrofit and RxJava, with one process-wide instance from
 * getInstance. startDownload builds or reuses a Retrofit service per task and requests the file
 * from the task's saved offset. It writes the body into a memory-mapped file on an IO thread and
 * hands the task to a DownloadSubscriber on the main thread. Subscribers are kept by URL so
 * stopDownload can unsubscribe them, and tasks seen before are kept in a set so a restart reuses
 * their service. stopAll stops every known task and then forgets both collections.
 */
package com.bellebex.youyi.threelib.download;

import com.bellebex.youyi.threelib.progress.ProgressInterceptor;
import com.bellebex.youyi.threelib.error.ApiException;
import com.bellebex.youyi.threelib.error.RetryPolicy;
import com.bellebex.youyi.threelib.ipservice.IpService;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class DownloadManager {
    /**
     * volatile lets the double-checked lock publish a fully built instance to other threads.
     */
    private static volatile DownloadManager instance;

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 下载任务集合
     */
    private Set<ApkDownloadTask> downloadInfos = new HashSet<>();

    /**
     * Holds one subscriber per URL. Starting the same URL again replaces the entry, so
     * stopDownload then reaches only the latest subscriber.
     */
    private HashMap<String, DownloadSubscriber> subscribers = new HashMap<>();

    public void startDownload(final ApkDownloadTask task) {
        if (task == null) {
            return;
        }

        DownloadSubscriber subscriber = new DownloadSubscriber(task);
        subscribers.put(task.getUrl(), subscriber);
        IpService service;
        // Membership uses ApkDownloadTask's identity equality, so only the same task object counts
        // as already seen.
        if (downloadInfos.contains(task)) {
            //已添加保存有断点信息的info时，获取关联Info的retrofit，保持断点数据的统一
            service = task.getApi();
        } else {
            // The interceptor reports byte progress to the subscriber created for this first
            // start.
            ProgressInterceptor interceptor = new ProgressInterceptor(subscriber);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(task.getTimeout(), TimeUnit.SECONDS);
            builder.addInterceptor(interceptor);
            OkHttpClient client = builder.build();
            Retrofit retrofit = new Retrofit.Builder()
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(task.getBaseUrl())
                    .build();
            service = retrofit.create(IpService.class);
            task.setApi(service);
            downloadInfos.add(task);
        }

        // The Range header asks for the file from the saved offset; 4000 bytes saved gives
        // "bytes=4000-".
        service.downloadFile("bytes=" + task.getDownloadedLength() + "-", task.getUrl())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .retryWhen(new RetryPolicy())
                .map(new Func1() {
                    @Override
                    public Object call(Object body) {
                        // map runs on the IO thread chosen by subscribeOn, so the file write stays
                        // off the main thread.
                        return saveAndReturn((ResponseBody) body);
                    }

                    public ApkDownloadTask saveAndReturn(ResponseBody body) {
                        try {
                            writeResponseBody(body, new File(task.getFilePath()), task);
                        } catch (IOException e) {
                            // An IOException is rethrown as ApiException, which ends the stream
                            // through the subscriber's onError.
                            throw new ApiException(e.getMessage());
                        }
                        return task;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void stopDownload(ApkDownloadTask info) {
        if (info == null) {
            return;
        }
        info.setStatus(DownloadStatus.STOP);
        // Expects the task to have a listener, which hears the cancel before the subscription
        // ends.
        info.getListener().onCancel();
        if (subscribers.containsKey(info.getUrl())) {
            DownloadSubscriber subscriber = subscribers.get(info.getUrl());
            subscriber.unsubscribe();
            subscribers.remove(info.getUrl());
        }
    }

    public void stopAll() {
        // stopDownload does not modify downloadInfos, so the loop runs over an unchanged set.
        // Clearing afterwards means any later start builds a fresh service.
        for (ApkDownloadTask task : downloadInfos) {
            stopDownload(task);
        }
        subscribers.clear();
        downloadInfos.clear();
    }

    /**
     * 将响应体从已下载位置起写入文件
     */
    public void writeResponseBody(ResponseBody body, File file, ApkDownloadTask info) throws IOException {
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();

        long allLength;
        // On a first download the size comes from the response. On a resume the stored full size
        // is used.
        if (info.getTotalLength() == 0) {
            allLength = body.contentLength();
        } else {
            allLength = info.getTotalLength();
        }
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rwd");
        FileChannel FileChannelOut = randomAccessFile.getChannel();
        // Maps only the part still missing: with a total of 10000 and 4000 downloaded, it maps
        // 6000 bytes starting at offset 4000. FileChannel.map grows a shorter file so that it
        // covers the region.
        MappedByteBuffer mappedByteBufferOut = FileChannelOut.map(FileChannel.MapMode.READ_WRITE, info.getDownloadedLength(), allLength - info.getDownloadedLength());

        byte[] fileReader = new byte[8192];
        int read;
        // Chunks of up to 8192 bytes are copied into the mapping in arrival order.
        while ((read = body.byteStream().read(fileReader)) != -1) {
            mappedByteBufferOut.put(fileReader, 0, read);
        }
        body.byteStream().close();
        if (FileChannelOut != null) {
            FileChannelOut.close();
        }
        if (randomAccessFile != null) {
            randomAccessFile.close();
        }
    }
}
