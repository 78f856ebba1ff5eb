/*
 * Holds one download's settings and progress: target URL and file path, the Retrofit service built
 * for it, byte counts for resuming, status and callback, plus version and description text. The
 * constructor derives baseUrl from the URL. DownloadManager reads the counts to resume, and
 * DownloadSubscriber updates the counts and status as bytes arrive. The class keeps Object's
 * identity equality, so DownloadManager's task set matches only the same instance.
 */
package com.bellebex.youyi.threelib.download;

import com.bellebex.youyi.threelib.callback.ResultCallback;
import com.bellebex.youyi.threelib.ipservice.IpService;

public class ApkDownloadTask {
    /**
     * 下载地址
     */
    private String url;
    private String filePath;
    /**
     * 下载地址的base Url
     */
    private String baseUrl;
    /**
     * 连接超时（秒）
     */
    private int timeout = 6;
    /**
     * Full file size. It is 0 until the first progress report, and while it is 0 writeResponseBody
     * takes the size from the response instead.
     */
    private long totalLength;
    /**
     * Bytes already written. DownloadManager uses this as the start of the Range header and as the
     * file offset for writing.
     */
    private long downloadedLength;
    /**
     * 下载进度监听回调
     */
    private ResultCallback listener;
    private String tag;
    private IpService api;
    /**
     * 下载状态
     */
    private DownloadStatus status;
    private String name;
    /**
     * 版本号
     */
    private String version;
    /**
     * 更新说明
     */
    private String description;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public DownloadStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    /**
     * DownloadManager reads this as the connect timeout in seconds. There is no setter, so it
     * stays at 6.
     */
    public int getTimeout() {
        return timeout;
    }


    public ResultCallback getListener() {
        return listener;
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public IpService getApi() {
        return api;
    }

    public void setApi(IpService api) {
        this.api = api;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getDownloadedLength() {
        return downloadedLength;
    }

    public void setDownloadedLength(long downloadedLength) {
        this.downloadedLength = downloadedLength;
    }

    public ApkDownloadTask(String url) {
        setUrl(url);
        setBaseUrl(extractBaseUrl(url));
    }


    protected String extractBaseUrl(String url) {
        String protocol = "";
        int index_protocol = url.indexOf("://");
        if (index_protocol != -1) {
            int offset = index_protocol + "://".length();
            protocol = url.substring(0, offset);
            url = url.substring(offset);
        }

        int index_file = url.indexOf("/");
        if (index_file != -1) {
            index_file = index_file + 1;
            url = url.substring(0, index_file);
        }
        return protocol + url;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
