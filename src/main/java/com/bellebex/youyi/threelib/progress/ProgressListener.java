package com.bellebex.youyi.threelib.progress;

public interface ProgressListener {

    /**
     * Use this method to update progress.
     *
     * @param bytesRead     已读取的字节数
     * @param contentLength body总长度
     * @param done          是否已读完所有字节
     */
    void update(long bytesRead, long contentLength, boolean done);
}
